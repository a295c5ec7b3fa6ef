/*
 * Maps the engine's FIELD_TYPE integers to constants through a lookup built once at class load;
 * with no constants declared, the lookup stays empty.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum FIELD_TYPE {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, FIELD_TYPE> lookup = new DefaultHashMap<Integer, FIELD_TYPE>();

    static {
        for (FIELD_TYPE l : EnumSet.allOf(FIELD_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private FIELD_TYPE(int value) {
        this.value = value;
    }

    public static FIELD_TYPE get(int value) {
        // Every value answers null, the default of the no-argument DefaultHashMap.
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
