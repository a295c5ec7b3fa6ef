// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics; no registry serves it).
// Crash reports (logged exceptions and uncaught crashes) are kept in memory and sent nowhere.
// As in the SDK, the static calls do nothing until Fabric.with(..) has set up a Crashlytics kit.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";
    private static boolean crashHandlerInstalled;

    private final List<Throwable> reports = new ArrayList<>();
    private volatile String userIdentifier;
    private volatile String userName;

    public static Crashlytics getInstance() {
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
            crashlytics.record(throwable);
        }
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public String getUserName() {
        return userName;
    }

    /** The reports recorded so far, oldest first. */
    public List<Throwable> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android.crashlytics";
    }

    @Override
    protected void onInit(Context context) {
        // Record uncaught crashes too, then let the previous handler deal with them.
        synchronized (Crashlytics.class) {
            if (crashHandlerInstalled) {
                return;
            }
            crashHandlerInstalled = true;
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            Crashlytics crashlytics = Fabric.getKit(Crashlytics.class);
            if (crashlytics != null) {
                crashlytics.record(throwable);
            }
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    private void record(Throwable throwable) {
        synchronized (reports) {
            reports.add(throwable);
        }
        Log.i(TAG, "Report kept (user " + userIdentifier + "): " + throwable);
    }
}
