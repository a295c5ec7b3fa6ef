// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics; no registry serves it).
// Once Fabric holds a Crashlytics kit, a crash report is written to the log with the user's identifier; nothing is sent.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private volatile String userIdentifier;

    public static void setUserIdentifier(String identifier) {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics != null) {
            crashlytics.userIdentifier = identifier;
        }
    }

    /** The user's name goes with no report here. */
    public static void setUserName(String name) {
    }

    /** Logs a non-fatal exception. */
    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics != null && throwable != null) {
            Log.i(TAG, "Report (user " + crashlytics.userIdentifier + "): " + throwable);
        }
    }
}
