/*
 * Converts engine integers to PRIVACY_ITEM_STANZAS_FLAGS constants and back, through a map the
 * static block fills once at class load.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum PRIVACY_ITEM_STANZAS_FLAGS {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, PRIVACY_ITEM_STANZAS_FLAGS> lookup = new DefaultHashMap<Integer, PRIVACY_ITEM_STANZAS_FLAGS>();

    static {
        for (PRIVACY_ITEM_STANZAS_FLAGS l : EnumSet.allOf(PRIVACY_ITEM_STANZAS_FLAGS.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private PRIVACY_ITEM_STANZAS_FLAGS(int value) {
        this.value = value;
    }

    public static PRIVACY_ITEM_STANZAS_FLAGS get(int value) {
        // The value must match a constant exactly; with none declared, every value, including any
        // combination of flags, answers null.
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
