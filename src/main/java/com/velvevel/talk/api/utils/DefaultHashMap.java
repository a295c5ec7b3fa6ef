package com.velvevel.talk.api.utils;

import java.util.HashMap;

/**
 * A HashMap that answers a default value for the keys it does not hold
 * (the datatypes enums use it to map native values to constants).
 */
public class DefaultHashMap<K, V> extends HashMap<K, V> {

    private final V defaultValue;

    public DefaultHashMap() {
        this(null);
    }

    public DefaultHashMap(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public V get(Object key) {
        V value = super.get(key);
        // containsKey tells a stored null from a missing key: put(k, null) makes get(k) return
        // null, not the default.
        if (value == null && !containsKey(key))
            return defaultValue;
        return value;
    }
}
