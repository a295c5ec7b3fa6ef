/*
 * Maps the engine's PROXY_TYPE integers to constants through a lookup built once when the class
 * loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum PROXY_TYPE {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, PROXY_TYPE> lookup = new DefaultHashMap<Integer, PROXY_TYPE>();

    static {
        for (PROXY_TYPE l : EnumSet.allOf(PROXY_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private PROXY_TYPE(int value) {
        this.value = value;
    }

    public static PROXY_TYPE get(int value) {
        // With no constants declared, every value answers null from the empty DefaultHashMap.
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
