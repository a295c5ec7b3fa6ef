/*
 * Maps the engine's SETTING_TYPE integers to constants through a lookup filled once when the class
 * loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum SETTING_TYPE {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, SETTING_TYPE> lookup = new DefaultHashMap<Integer, SETTING_TYPE>();

    static {
        for (SETTING_TYPE l : EnumSet.allOf(SETTING_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private SETTING_TYPE(int value) {
        this.value = value;
    }

    public static SETTING_TYPE get(int value) {
        // With no constants declared, the lookup is empty and every value answers null.
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
