// Stand-in for de.adorsys.android.securestoragelibrary.SecurePreferences (adorsys secure-storage-android; no registry serves it).
// Key/value strings kept in a SharedPreferences file of its own ("SecureStorage"), without the KeyStore encryption.
//
// Like the library's early versions, the static calls take no Context: the library found the application through a
// ContentProvider of its own, which needs a manifest entry. This stand-in asks the framework for the running
// application instead (ActivityThread.currentApplication(), which Robolectric also answers), so neither the app nor
// its manifest has to change. Without an application the calls throw IllegalStateException, which CredentialStore's
// probe takes as "secure storage unavailable" and falls back to plain preferences.
package de.adorsys.android.securestoragelibrary;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class SecurePreferences {
    private static final String PREFS_FILE = "SecureStorage";

    private SecurePreferences() {
    }

    public static void setValue(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static String getStringValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void removeValue(String key) {
        prefs().edit().remove(key).commit();
    }

    public static void clearAllValues() {
        prefs().edit().clear().commit();
    }

    private static SharedPreferences prefs() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IllegalStateException("No application to keep secure values in");
        }
        return application.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
}
