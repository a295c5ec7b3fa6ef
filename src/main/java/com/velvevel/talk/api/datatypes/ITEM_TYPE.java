/*
 * Maps the engine's ITEM_TYPE integers to constants through a lookup built once when the class
 * loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum ITEM_TYPE {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, ITEM_TYPE> lookup = new DefaultHashMap<Integer, ITEM_TYPE>();

    static {
        for (ITEM_TYPE l : EnumSet.allOf(ITEM_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private ITEM_TYPE(int value) {
        this.value = value;
    }

    public static ITEM_TYPE get(int value) {
        // With no constants declared, the lookup is empty and every value answers null.
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
