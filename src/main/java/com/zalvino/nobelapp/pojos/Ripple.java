/*
 * Holds the settings for one ripple ring, with each visual property given as a start value and an
 * end value. The defaults describe a white ring that grows from radius 0 to 1 and fades from alpha
 * 255 to 0 over time offsets 0 to 1, with a constant stroke width of 5. The setters only store
 * values, and nothing here fills the current fields.
 */
package com.zalvino.nobelapp.pojos;

import android.graphics.Color;

public class Ripple {

    public Interpolation mInterpol = Interpolation.NONE;
    public int color = Color.WHITE;
    public float startRadius = 0, endRadius = 1;
    public int startAlpha = 255, endAlpha = 0;
    public int startWidth = 5, endWidth = 5;
    public float startTime = 0, endTime = 1;

    public int currentAlpha, currentRadius;
    public float currentStroke;

    public void setAlpha(int startAlpha, int endAlpha){
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
    }

    public void setColor(int color){
        this.color = color;
    }

    public void setInterpolation(Interpolation interpolation){
        mInterpol = interpolation;
    }

    public void setRadius(float startRadius, float endRadius){
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }

    public void setStrokeWidth(int startWidth, int endWidth){
        this.startWidth = startWidth;
        this.endWidth = endWidth;
    }

    public void setTimeOffset(float startTime, float endTime){
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public enum Interpolation{
        NONE,
        ACCELERATION,
        DECELERATION
    }
}
