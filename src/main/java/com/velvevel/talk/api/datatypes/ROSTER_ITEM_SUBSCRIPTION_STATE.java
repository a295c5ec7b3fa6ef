/*
 * Turns engine integers into ROSTER_ITEM_SUBSCRIPTION_STATE constants through a map filled once at
 * class load; getValue gives the integer back.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum ROSTER_ITEM_SUBSCRIPTION_STATE {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, ROSTER_ITEM_SUBSCRIPTION_STATE> lookup = new DefaultHashMap<Integer, ROSTER_ITEM_SUBSCRIPTION_STATE>();

    static {
        // Done in a static block because the constants are built before lookup exists, and their
        // constructor may not touch it.
        for (ROSTER_ITEM_SUBSCRIPTION_STATE l : EnumSet.allOf(ROSTER_ITEM_SUBSCRIPTION_STATE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private ROSTER_ITEM_SUBSCRIPTION_STATE(int value) {
        this.value = value;
    }

    public static ROSTER_ITEM_SUBSCRIPTION_STATE get(int value) {
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
