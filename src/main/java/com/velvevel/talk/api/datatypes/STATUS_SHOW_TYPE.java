/*
 * Converts engine integers to STATUS_SHOW_TYPE constants through a map that the static block fills
 * once at class load.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum STATUS_SHOW_TYPE {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, STATUS_SHOW_TYPE> lookup = new DefaultHashMap<Integer, STATUS_SHOW_TYPE>();

    static {
        for (STATUS_SHOW_TYPE l : EnumSet.allOf(STATUS_SHOW_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private STATUS_SHOW_TYPE(int value) {
        this.value = value;
    }

    public static STATUS_SHOW_TYPE get(int value) {
        // Every value answers null, the default of the no-argument DefaultHashMap, since no
        // constants are declared.
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
