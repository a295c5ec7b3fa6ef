/*
 * Chat state notifications with int codes from 0 to 6, and a static map that turns a code back
 * into its constant.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum CHAT_STATE_NOTIFICATION {

    CHAT_STATE_NONE(0),
    CHAT_STATE_ACTIVE(1),
    CHAT_STATE_COMPOSING(2),
    CHAT_STATE_PAUSE(3),
    CHAT_STATE_INACTIVE(4),
    CHAT_STATE_GONE(5),
    CHAT_STATE_RECORDING(6);

    /**
     * Unlike the map in DEVICE_ID_TYPE, this one is built with CHAT_STATE_NONE passed to the
     * DefaultHashMap constructor.
     */
    private static final Map<Integer, CHAT_STATE_NOTIFICATION> lookup = new DefaultHashMap<Integer, CHAT_STATE_NOTIFICATION>(CHAT_STATE_NONE);

    static {
        for (CHAT_STATE_NOTIFICATION l : EnumSet.allOf(CHAT_STATE_NOTIFICATION.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    CHAT_STATE_NOTIFICATION(int value) {
        this.value = value;
    }

    /**
     * Looks up the constant whose code equals value, for example 2 gives CHAT_STATE_COMPOSING.
     */
    public static CHAT_STATE_NOTIFICATION get(int value) {
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }

}
