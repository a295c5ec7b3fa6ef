package com.zalvino.nobelapp;

/**
 * Each array is in ascending order, as obtainStyledAttributes expects. A value's position here is
 * its index in the returned TypedArray.
 */
public final class StyleableIds {
    public static final int[] indicatorAttrs = { 2130968669, 2130968670 };
    public static final int[] buttonAttrs = { 2130968781, 2130968782, 2130968783,
    		2130968784, 2130968786, 2130968787 };
    public static final int[] inputAttrs = { 2130968913, 2130969136, 2130969137, 2130969138 };
    public static final int[] labelAttrs = { 2130969005 };
    public static final int[] flagAttrs = {2130969097, 2130969098};
    public static final int[] phoneAttrs = {2130969175};

    public static final int[] viewAttrs = new int[] { 16842754, 16842766, 16842960,
    		16843014, 16843156, 16843230, 16843231,
    		16843233, 16843234, 16843235,
    		16843236, 16843237, 16843375,
    		2130968589,
    		2130968607,
    		2130968608,
    		2130968618,
    		2130968748,
    		2130968890,
    		2130968891,
    		2130969016,
    		2130969017,
    		2130969042,
    		2130969104,
    		2130969230
    };
}
