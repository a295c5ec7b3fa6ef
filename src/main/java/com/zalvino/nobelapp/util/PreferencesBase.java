/*
 * Wraps one SharedPreferences file, supplied by each subclass through getPreferences, with typed
 * getters that fall back to fixed defaults and setters that each save one change. Every write asks
 * for a fresh editor and calls apply, which updates the in-memory values at once and writes to
 * disk in the background.
 */
package com.zalvino.nobelapp.util;

import android.content.SharedPreferences;

/**
 * Base class for multiple preferences with a cleaner interface
 */
public abstract class PreferencesBase {

    /**
     * Called on every read and write, so the subclass decides on each call which file is used.
     */
    protected abstract SharedPreferences getPreferences();

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    public void clearAll() {
        getEditor().clear().apply();
    }

    //bool

    /**
     * Returns false by default
     */
    public boolean getBoolean(String key) {
        return getBooleanWithDefault(key, /*default*/false);
    }

    public boolean getBooleanWithDefault(String key, @SuppressWarnings("SameParameterValue") boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    //long

    /**
     * Returns -1 by default
     */
    public long getLong(String key) {
        return getLongWithDefault(key, /*default*/-1L);
    }

    public long getLongWithDefault(String key, @SuppressWarnings("SameParameterValue") long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    //string

    /**
     * Returns an empty String by default
     */
    public String getString(String key) {
        // An unset key reads as an empty string here, while getStringWithDefault returns null for
        // an unset key if null is passed as the default.
        return getPreferences().getString(key, /*default*/"");
    }

    public String getStringWithDefault(String key, @SuppressWarnings("SameParameterValue") String defValue) {
        return getPreferences().getString(key, defValue);
    }

    //remove and set
    public void remove(String key) {
        getEditor().remove(key).apply();
    }

    public void setBoolean(String key, boolean value) {
        getEditor().putBoolean(key, value).apply();
    }

    public void setLong(String key, long value) {
        getEditor().putLong(key, value).apply();
    }

    public void setString(String key, String value) {
        getEditor().putString(key, value).apply();
    }

}
