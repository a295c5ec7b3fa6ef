package com.zalvino.nobelapp.util;

/**
 * The app's key-value preferences under the name most callers use. It is the same store as
 * {@link PersistentPrefs} (its twin); the get/put/remove names come from {@link PreferencesBase}.
 */
public class PreferenceManager2 extends PersistentPrefs {

    private static PreferenceManager2 instance;

    /**
     * Created lazily, only once. The second check, inside the class lock, keeps two threads from
     * each creating an instance.
     */
    public static PreferenceManager2 getInstance() {
        if (instance == null) {
            synchronized (PreferenceManager2.class) {
                if (instance == null) {
                    instance = new PreferenceManager2();
                }
            }
        }

        return instance;
    }

}
