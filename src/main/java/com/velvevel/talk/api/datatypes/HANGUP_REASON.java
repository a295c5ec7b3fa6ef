/*
 * Pairs each hangup reason with its engine code, 0 to 5, and builds a code-to-constant map at
 * class load for get.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum HANGUP_REASON {

    HANGUP_SUCCESS(0),
    HANGUP_BUSY(1),
    HANGUP_INVALID_NUMBER(2),
    HANGUP_DECLINE(3),
    HANGUP_FORBIDDEN(4),
    HANGUP_INCOMPATIBLE_CLIENT(5);

    private static final Map<Integer, HANGUP_REASON> lookup = new DefaultHashMap<Integer, HANGUP_REASON>();

    static {
        for (HANGUP_REASON l : EnumSet.allOf(HANGUP_REASON.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private HANGUP_REASON(int value) {
        this.value = value;
    }

    public static HANGUP_REASON get(int value) {
        // E.g. get(3) gives HANGUP_DECLINE; a code with no constant, such as 6, gives null, the
        // DefaultHashMap default.
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
