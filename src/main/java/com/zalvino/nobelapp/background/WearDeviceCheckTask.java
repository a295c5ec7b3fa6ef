/*
 * Checks on a background thread whether any of several companion apps for wearable devices is
 * installed. If one is, it logs an analytics event and stores a preference flag. Once the flag is
 * true, later runs return at once without checking or logging. No listener is called; the only
 * results are the flag and the event.
 */
package com.zalvino.nobelapp.background;

import android.content.pm.PackageManager;
import android.os.Process;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PrefsUtil;

public class WearDeviceCheckTask extends Thread {

    private void checkWearDevices() {
        // PREF_HAS_WEAR is only ever written as true, by markWearDevicePresent. A negative result
        // is never cached, so each run repeats the lookups until one succeeds.
        if (PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "PREF_HAS_WEAR", false)) {
            DebugLog.log("no checkHasWearDevice");
            return;
        }

        final PackageManager packageManager = NobelAppApplication.getInstance().getPackageManager();
        // Seven package names are tried in turn. getPackageInfo throws NameNotFoundException when
        // a package is absent, so each nested catch moves on to the next name, and the first one
        // found ends the check.
        try {
            // Only whether the call throws matters; the returned package info is not used.
            packageManager.getPackageInfo("com.google.android.wearable.app", PackageManager.GET_META_DATA);
            markWearDevicePresent();
            DebugLog.log("sendHasWearDevice com.google.android.wearable.app");
            return;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                packageManager.getPackageInfo("com.motorola.targetnotif", PackageManager.GET_META_DATA);
                markWearDevicePresent();
                DebugLog.log("sendHasWearDevice com.motorola.targetnotif");
                return;
            } catch (PackageManager.NameNotFoundException e1) {
                try {
                    packageManager.getPackageInfo("com.asus.watchmanager", PackageManager.GET_META_DATA);
                    markWearDevicePresent();
                    DebugLog.log("sendHasWearDevice com.asus.watchmanager");
                    return;
                } catch (PackageManager.NameNotFoundException e2) {
                    try {
                        packageManager.getPackageInfo("com.samsung.android.app.watchmanager", PackageManager.GET_META_DATA);
                        markWearDevicePresent();
                        DebugLog.log("sendHasWearDevice com.samsung.android.app.watchmanager");
                        return;
                    } catch (PackageManager.NameNotFoundException e3) {
                        try {
                            packageManager.getPackageInfo("com.huawei.bone", PackageManager.GET_META_DATA);
                            markWearDevicePresent();
                            DebugLog.log("sendHasWearDevice com.huawei.bone");
                            return;
                        } catch (PackageManager.NameNotFoundException e4) {
                            try {
                                packageManager.getPackageInfo("com.sonyericsson.extras.smartwatch", PackageManager.GET_META_DATA);
                                markWearDevicePresent();
                                DebugLog.log("sendHasWearDevice com.sonyericsson.extras.smartwatch");
                                return;
                            } catch (PackageManager.NameNotFoundException e5) {
                                try {
                                    packageManager.getPackageInfo("com.getpebble.android.basalt", PackageManager.GET_META_DATA);
                                    markWearDevicePresent();
                                    DebugLog.log("sendHasWearDevice com.getpebble.android.basalt");
                                    return;
                                } catch (PackageManager.NameNotFoundException e6) {
                                    // The last name is absent as well, so the method ends with no
                                    // flag and no event.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void markWearDevicePresent() {
        // The event's label, category and action all come from string resources.
        Analytics.getInstance().logEventByResources(-1,
                R.string.ganalytics_watch_present,
                R.string.ganalytics_category_attitudinal,
                R.string.ganalytics_action_system);
        // Written after the event, so the event is logged before the flag that stops later checks.
        PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "PREF_HAS_WEAR", true);
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        checkWearDevices();
    }
}
