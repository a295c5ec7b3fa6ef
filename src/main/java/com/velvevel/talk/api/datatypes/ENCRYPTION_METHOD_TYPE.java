/*
 * Encryption method choices with int codes 0 to 9, each naming a cipher and, where given, a key
 * size and block mode; a static map turns a code back into its constant.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum ENCRYPTION_METHOD_TYPE {

    ENCRYPTION_METHOD_NONE(0),
    ENCRYPTION_METHOD_BLOWFISH_CBC(1),
    ENCRYPTION_METHOD_BLOWFISH_ECB(2),
    ENCRYPTION_METHOD_RC4(3),
    ENCRYPTION_METHOD_AES_128_CBC(4),
    ENCRYPTION_METHOD_AES_128_ECB(5),
    ENCRYPTION_METHOD_AES_192_CBC(6),
    ENCRYPTION_METHOD_AES_192_ECB(7),
    ENCRYPTION_METHOD_AES_256_CBC(8),
    ENCRYPTION_METHOD_AES_256_ECB(9);

    /**
     * Built with no argument, like the map in DEVICE_ID_TYPE.
     */
    private static final Map<Integer, ENCRYPTION_METHOD_TYPE> lookup = new DefaultHashMap<Integer, ENCRYPTION_METHOD_TYPE>();

    static {
        // Codes are unique, so each constant gets its own key.
        for (ENCRYPTION_METHOD_TYPE l : EnumSet.allOf(ENCRYPTION_METHOD_TYPE.class))
            lookup.put(l.getValue(), l);
    }

    private final int value;

    private ENCRYPTION_METHOD_TYPE(int value) {
        this.value = value;
    }

    /**
     * Looks up the constant whose code equals value, for example 8 gives
     * ENCRYPTION_METHOD_AES_256_CBC.
     */
    public static ENCRYPTION_METHOD_TYPE get(int value) {

        return lookup.get(value);
    }

    public int getValue() {
        return this.value;
    }
}
