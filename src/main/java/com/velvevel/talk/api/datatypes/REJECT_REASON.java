/*
 * Pairs the single reject reason with engine code 0 and maps codes back to it through get.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum REJECT_REASON {

    REJECT_BUSY(0);

    private static final Map<Integer, REJECT_REASON> lookup = new DefaultHashMap<Integer, REJECT_REASON>();

    static {
        for (REJECT_REASON l : EnumSet.allOf(REJECT_REASON.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private REJECT_REASON(int value) {
        this.value = value;
    }

    public static REJECT_REASON get(int value) {
        // get(0) gives REJECT_BUSY; any other code gives null, the DefaultHashMap default.
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
