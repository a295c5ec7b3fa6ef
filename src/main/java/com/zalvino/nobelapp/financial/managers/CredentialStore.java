package com.zalvino.nobelapp.financial.managers;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.util.PersistentPrefs;
import com.zalvino.nobelapp.util.PreferencesBase;

import de.adorsys.android.securestoragelibrary.SecurePreferences;

import storage.prefs.PreferencesFactory;

/**
 * Holds the user's credentials either in secure storage or, once that has failed, in a plain
 * preferences file. The choice is made once in the constructor and kept for the life of the
 * instance.
 */
public class CredentialStore {

    // region <Internal>

    private static CredentialStore instance;

    private SharedPreferences prefs;
    private boolean useKeychain;

    /**
     * The failure flag is persisted, so once it is set every later launch skips the probe and goes
     * straight to preferences. Values already written to secure storage are not read back from the
     * fallback file.
     */
    private CredentialStore() {
        PreferencesBase preferences = PersistentPrefs.getInstance();
        boolean isKeychainFailed =
                preferences.getBooleanWithDefault("PREF_IS_KEYCHAIN_FAILED", false);

        if (!isKeychainFailed) {
            // secure storage is only used on api 18 and newer
            useKeychain = true;

            if (useKeychain && Build.VERSION.SDK_INT >= 18) {
                // probe secure storage with test writes; only a failure of the second one disables it
                try {
                    SecurePreferences.setValue("key1", "test");
                } catch (Exception e) {
                }

                try {
                    SecurePreferences.setValue("key2", "test");
                } catch (Exception e) {
                    // mark it as failed and fall back to shared preferences
                    useKeychain = false;
                    preferences.setBoolean("PREF_IS_KEYCHAIN_FAILED", true);
                    Crashlytics.logException(e);
                }
            } else {
                useKeychain = false;
            }
        } else {
            useKeychain = false;
        }

        // prefs is only created on the fallback path and stays null otherwise. Every method tests
        // useKeychain before touching it.
        if (!useKeychain) {
            // fall back to shared preferences if secure storage is not available
            prefs = PreferencesFactory.create(
                    NobelAppApplication.getInstance(),
                    "nobel_app_prefs.xml"
            );
        }
    }

    // endregion

    // region <Get Instance>

    public static CredentialStore getInstance() {
        // Created lazily on first use, so the first caller pays for the storage probe and its test
        // writes.
        if (instance == null) {
            synchronized (CredentialStore.class) {
                if (instance == null) {
                    instance = new CredentialStore();
                }
            }
        }
        return instance;
    }

    // endregion

    // region <Clearance>
    public void clear() {
        if (useKeychain) {
            SecurePreferences.clearAllValues();
        } else {
            prefs.edit().clear().apply();
        }
    }

    public void clearToken() {
        remove("TOKEN");
    }
    // endregion

    // region <Get Password>
    public String getPassword() {
        return get("PASSWORD");
    }
    // endregion

    // region <Get PIN>
    public String getPin() {
        return get("PIN");
    }
    // endregion

    // region <Get Token>
    public String getToken() {
        return get("TOKEN");
    }
    // endregion

    // region <Get Username>
    public String getUsername() {
        return get("USERNAME");
    }
    // endregion

    // region <Has PIN Code>
    public boolean isPinMissing() {
        // Both null and empty count as missing, so a PIN stored as "" is treated as absent.
        String pinCode = getPin();
        return TextUtils.isEmpty(pinCode);
    }
    // endregion

    // region <Remove Stored Credential>
    public void remove(String key) {
        // In fallback mode, removing a key that is not stored does nothing.
        if (useKeychain) {
            SecurePreferences.removeValue(key);
        } else if (prefs.contains(key)) {
            prefs.edit().remove(key).apply();
        }
    }
    // endregion

    // region <Get Stored Credential>
    public String get(String key) {
        // Callers always get a String and get "" for an absent key, so they should test for
        // emptiness rather than null.
        if (useKeychain) {
            // get crypted value from keychain
            return SecurePreferences.getStringValue(key, "");
        } else {
            if (prefs.contains(key)) {
                try {
                    // Any read failure is reported and then falls through to the "" result, so a
                    // broken entry looks the same as a missing one.
                    return prefs.getString(key, "");
                } catch (IllegalArgumentException e) {
                    // report together with the affected key
                    Crashlytics.logException(new IllegalArgumentException(
                            e.getMessage() + " key: " + key));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }
        return "";
    }
    // endregion

    // region <Store Credential>
    @SuppressLint("ApplySharedPref")
    public void put(String key, String data) {
        // commit blocks until the value is on disk, so a credential is persisted before put
        // returns. clear and remove use apply and may finish later.
        if (useKeychain) {
            // put crypted value to keychain
            SecurePreferences.setValue(key, data);
        } else {
            // commit writes synchronously
            prefs.edit().putString(key, data).commit();
        }
    }
    // endregion

    // region <Set Password>
    public void setPassword(String password) {
        put("PASSWORD", password);
    }
    // endregion

    // region <Set PIN>
    public void setPin(String pinCode) {
        put("PIN", pinCode);
    }
    // endregion

    // region <Set Token>
    public void setToken(String token) {
        put("TOKEN", token);
    }
    // endregion

    // region <Set Username>
    public void setUsername(String username) {
        put("USERNAME", username);
    }
    // endregion

}
