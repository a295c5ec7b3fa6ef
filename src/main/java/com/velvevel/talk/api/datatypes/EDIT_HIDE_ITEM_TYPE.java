/*
 * Edit and hide item kinds with int codes 0 to 3, and a static map that turns a code back into its
 * constant.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum EDIT_HIDE_ITEM_TYPE {

    EDIT_HIDE_ITEM_NONE(0),
    EDIT_HIDE_ITEM_EDIT(1),
    EDIT_HIDE_ITEM_HIDE(2),
    EDIT_HIDE_ITEM_CONVERSATION_HIDE(3);

    /**
     * Built with no argument, like the map in DEVICE_ID_TYPE.
     */
    private static final Map<Integer, EDIT_HIDE_ITEM_TYPE> lookup = new DefaultHashMap<Integer, EDIT_HIDE_ITEM_TYPE>();

    static {
        for (EDIT_HIDE_ITEM_TYPE l : EnumSet.allOf(EDIT_HIDE_ITEM_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private EDIT_HIDE_ITEM_TYPE(int value) {
        this.value = value;
    }

    /**
     * Looks up the constant whose code equals value, for example 3 gives
     * EDIT_HIDE_ITEM_CONVERSATION_HIDE.
     */
    public static EDIT_HIDE_ITEM_TYPE get(int value) {

        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
