/*
 * Converts engine integers to MESSAGE_TYPE constants through a map that the static block fills
 * once.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum MESSAGE_TYPE {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, MESSAGE_TYPE> lookup = new DefaultHashMap<Integer, MESSAGE_TYPE>();

    static {
        // Done in a static block because the constants are built before lookup exists, and their
        // constructor may not touch it.
        for (MESSAGE_TYPE l : EnumSet.allOf(MESSAGE_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private MESSAGE_TYPE(int value) {
        this.value = value;
    }

    public static MESSAGE_TYPE get(int value) {
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
