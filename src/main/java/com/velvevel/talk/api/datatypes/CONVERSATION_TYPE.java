/*
 * Conversation kinds with int codes 0 to 2, and a static map that turns a code back into its
 * constant.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum CONVERSATION_TYPE {

    CONVERSATION_TYPE_NONE(0),
    CONVERSATION_TYPE_CHAT(1),
    CONVERSATION_TYPE_CONFERENCE(2);


    /**
     * Built with CONVERSATION_TYPE_NONE passed to the DefaultHashMap constructor, as in
     * CHAT_STATE_NOTIFICATION.
     */
    private static final Map<Integer, CONVERSATION_TYPE> lookup = new DefaultHashMap<Integer, CONVERSATION_TYPE>(CONVERSATION_TYPE_NONE);

    static {
        for (CONVERSATION_TYPE l : EnumSet.allOf(CONVERSATION_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private CONVERSATION_TYPE(int value) {
        this.value = value;
    }

    /**
     * Looks up the constant whose code equals value, for example 2 gives
     * CONVERSATION_TYPE_CONFERENCE.
     */
    public static CONVERSATION_TYPE get(int value) {
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }

}
