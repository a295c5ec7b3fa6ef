/*
 * Bit flags for audio processing options: each constant carries an int mask, and a static map
 * gives reverse lookup from a mask to its constant.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum AUDIO_OPTIONS {
    ECHO_CANCELLATION(1 << 0),
    AUTO_GAIN_CONTROL(1 << 1),
    NOISE_SUPPRESSION(1 << 2),
    HIGHPASS_FILTER(1 << 3),
    /**
     * ALL_AUDIO_OPTIONS is 1|2|4|8 = 15, the union of the four single flags.
     */
    ALL_AUDIO_OPTIONS(ECHO_CANCELLATION.getValue()|AUTO_GAIN_CONTROL.getValue()|NOISE_SUPPRESSION.getValue() | HIGHPASS_FILTER.getValue()),
    /**
     * DEFAULT_AUDIO_OPTIONS also equals 15, so it and ALL_AUDIO_OPTIONS share one key in lookup.
     */
    DEFAULT_AUDIO_OPTIONS(ECHO_CANCELLATION.getValue()|AUTO_GAIN_CONTROL.getValue()|NOISE_SUPPRESSION.getValue() | HIGHPASS_FILTER.getValue());

    private static final Map<Integer, AUDIO_OPTIONS> lookup = new DefaultHashMap<Integer, AUDIO_OPTIONS>();

    static {
        // Fills lookup once at class load, keyed by each constant's value.
        for (AUDIO_OPTIONS l : EnumSet.allOf(AUDIO_OPTIONS.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private AUDIO_OPTIONS(int value) {
        this.value = value;
    }

    public static AUDIO_OPTIONS get(int value) {
        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
