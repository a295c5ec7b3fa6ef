/*
 * Call session states, each paired with an int code from -1 to 8; a static map turns a code back
 * into its constant, and inProgress groups the states of a call that has been accepted.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum CALL_SESSION_STATE {

    UNKNOWN(-1),
    INITIATE(0),
    RINGING_WITH_MEDIA(1),
    RINGING_WITHOUT_MEDIA(2),
    RECEIVED_ACCEPT(3),
    MEDIA_CONNECTING(4),
    IN_PROGRESS(5),
    ON_HOLD(6),
    RECEIVED_HANGUP(7),
    SENT_HANGUP(8);

    private static final Map<Integer, CALL_SESSION_STATE> lookup = new DefaultHashMap<Integer, CALL_SESSION_STATE>();

    static {
        // Codes are unique, so each constant gets its own key.
        for (CALL_SESSION_STATE l : EnumSet.allOf(CALL_SESSION_STATE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    CALL_SESSION_STATE(int value) {
        this.value = value;
    }

    public static CALL_SESSION_STATE get(int value) {
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Looks up this constant's own code, which maps back to itself, so the result is true for
     * RECEIVED_ACCEPT, MEDIA_CONNECTING, IN_PROGRESS and ON_HOLD (codes 3 to 6) and false for the
     * rest, including UNKNOWN.
     */
    public boolean inProgress() {

        CALL_SESSION_STATE state = CALL_SESSION_STATE.get(value);

        if (state == RECEIVED_ACCEPT ||   state == MEDIA_CONNECTING ||
            state == IN_PROGRESS     ||   state == ON_HOLD ) {
            return true;
        }
        return false;
    }
}
