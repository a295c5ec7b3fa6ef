// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics; no registry serves it).
// Crash reports are kept in memory and sent nowhere.
// As in the SDK, the static calls do nothing until Fabric.with(..) has set up a Crashlytics kit.
package com.crashlytics.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    private final List<Throwable> reports = new ArrayList<>();
    private volatile String userIdentifier;
    private volatile String userName;

    private static Crashlytics getInstance() {
        Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
        if (crashlytics == null) {
            Log.w(TAG, "Crashlytics must be initialized by calling Fabric.with(..) first");
        }
        return crashlytics;
    }

    public static void setUserIdentifier(String identifier) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics != null) {
            crashlytics.userIdentifier = identifier;
        }
    }

    public static void setUserName(String name) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics != null) {
            crashlytics.userName = name;
        }
    }

    /** Records a non-fatal exception. */
    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics != null && throwable != null) {
            synchronized (crashlytics.reports) {
                crashlytics.reports.add(throwable);
            }
            Log.i(TAG, "Report kept (user " + crashlytics.userIdentifier + "): " + throwable);
        }
    }
}
