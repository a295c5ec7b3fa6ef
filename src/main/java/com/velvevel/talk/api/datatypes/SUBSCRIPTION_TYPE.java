/*
 * Maps the engine's SUBSCRIPTION_TYPE integers to constants through a lookup built once at class
 * load.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum SUBSCRIPTION_TYPE {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, SUBSCRIPTION_TYPE> lookup = new DefaultHashMap<Integer, SUBSCRIPTION_TYPE>();

    static {
        // Runs after lookup is created, because static initializers run in textual order; an enum
        // constructor could not fill it.
        for (SUBSCRIPTION_TYPE l : EnumSet.allOf(SUBSCRIPTION_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private SUBSCRIPTION_TYPE(int value) {
        this.value = value;
    }

    public static SUBSCRIPTION_TYPE get(int value) {
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
