/*
 * Maps the engine's MUC_STATUS_AFFILIATION integers to constants through a lookup filled at class
 * load; getValue gives the integer back.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum MUC_STATUS_AFFILIATION {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, MUC_STATUS_AFFILIATION> lookup = new DefaultHashMap<Integer, MUC_STATUS_AFFILIATION>();

    static {
        for (MUC_STATUS_AFFILIATION l : EnumSet.allOf(MUC_STATUS_AFFILIATION.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private MUC_STATUS_AFFILIATION(int value) {
        this.value = value;
    }

    public static MUC_STATUS_AFFILIATION get(int value) {
        // No constants are declared, so every value answers null, the default of the no-argument
        // DefaultHashMap.
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
