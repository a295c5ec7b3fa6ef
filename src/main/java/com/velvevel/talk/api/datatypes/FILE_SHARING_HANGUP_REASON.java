/*
 * Turns engine integers into FILE_SHARING_HANGUP_REASON constants through a map filled at class
 * load, while getValue gives the integer back.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum FILE_SHARING_HANGUP_REASON {

    ; // the engine's values; none is named on the Java side

    private static final Map<Integer, FILE_SHARING_HANGUP_REASON> lookup = new DefaultHashMap<Integer, FILE_SHARING_HANGUP_REASON>();

    static {
        // Filled here rather than in the constructor, because an enum constructor may not read a
        // non-constant static field such as lookup.
        for (FILE_SHARING_HANGUP_REASON l : EnumSet.allOf(FILE_SHARING_HANGUP_REASON.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private FILE_SHARING_HANGUP_REASON(int value) {
        this.value = value;
    }

    public static FILE_SHARING_HANGUP_REASON get(int value) {
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
