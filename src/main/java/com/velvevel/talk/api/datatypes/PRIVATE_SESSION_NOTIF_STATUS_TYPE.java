/*
 * Turns engine integers into PRIVATE_SESSION_NOTIF_STATUS_TYPE constants through a map filled at
 * class load, while getValue gives the integer back.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum PRIVATE_SESSION_NOTIF_STATUS_TYPE {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, PRIVATE_SESSION_NOTIF_STATUS_TYPE> lookup = new DefaultHashMap<Integer, PRIVATE_SESSION_NOTIF_STATUS_TYPE>();

    static {
        // Filled here and not in the constructor, because an enum constructor may not read a
        // non-constant static field such as lookup.
        for (PRIVATE_SESSION_NOTIF_STATUS_TYPE l : EnumSet.allOf(PRIVATE_SESSION_NOTIF_STATUS_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private PRIVATE_SESSION_NOTIF_STATUS_TYPE(int value) {
        this.value = value;
    }

    public static PRIVATE_SESSION_NOTIF_STATUS_TYPE get(int value) {
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
