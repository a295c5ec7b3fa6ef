/*
 * Wraps a context's default SharedPreferences in one-line typed reads and writes. Every read
 * returns the caller's default when the key is absent. Every write and removal goes through
 * apply(), which updates the in-memory values at once and writes to disk asynchronously without
 * reporting failure.
 */
package com.zalvino.nobelapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static helpers for the app's default shared preferences (settings, counters, flags).
 */
public class PrefsUtil {

    private PrefsUtil() {
    }

    /**
     * android.preference.PreferenceManager is deprecated, hence the suppression. The lookup is
     * repeated on each helper call rather than cached here.
     */
    @SuppressWarnings("deprecation")
    public static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue) {
        return getDefaultPrefs(context).getBoolean(key, defValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        getDefaultPrefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * SharedPreferences typed getters throw ClassCastException when the key holds a value of
     * another type. A key must therefore be read with the same type it was written with.
     */
    public static int getIntPref(Context context, String key, int defValue) {
        return getDefaultPrefs(context).getInt(key, defValue);
    }

    public static void putIntPref(Context context, String key, int value) {
        getDefaultPrefs(context).edit().putInt(key, value).apply();
    }

    public static long getLongPref(Context context, String key, long defValue) {
        return getDefaultPrefs(context).getLong(key, defValue);
    }

    public static void putLongPref(Context context, String key, long value) {
        getDefaultPrefs(context).edit().putLong(key, value).apply();
    }

    public static String getStringPref(Context context, String key, String defValue) {
        return getDefaultPrefs(context).getString(key, defValue);
    }

    public static void putStringPref(Context context, String key, String value) {
        getDefaultPrefs(context).edit().putString(key, value).apply();
    }

    public static void removePref(Context context, String key) {
        // Removing a key makes later reads return their defValue.
        getDefaultPrefs(context).edit().remove(key).apply();
    }
}
