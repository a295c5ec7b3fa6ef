/*
 * Device identifier kinds with int codes 0 to 5, and a static map that turns a code back into its
 * constant.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum DEVICE_ID_TYPE {

    DEVICE_ID_NONE(0),
    DEVICE_ID_APNS(1),
    DEVICE_ID_GCM(2),
    DEVICE_ID_PPNS(3),
    DEVICE_ID_PUSHYME(4),
    DEVICE_ID_FCM(5),
    ;

    /**
     * Built with no argument, unlike the maps in CHAT_STATE_NOTIFICATION and CONVERSATION_TYPE.
     */
    private static final Map<Integer, DEVICE_ID_TYPE> lookup = new DefaultHashMap<Integer, DEVICE_ID_TYPE>();

    static {
        for (DEVICE_ID_TYPE l : EnumSet.allOf(DEVICE_ID_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private DEVICE_ID_TYPE(int value) {
        this.value = value;
    }

    /**
     * Looks up the constant whose code equals value, for example 5 gives DEVICE_ID_FCM.
     */
    public static DEVICE_ID_TYPE get(int value) {

        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }

}
