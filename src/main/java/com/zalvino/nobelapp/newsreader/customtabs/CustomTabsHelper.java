/*
 * Picks the package of a browser that handles web links and also offers a Custom Tabs service, and
 * caches that choice in a static field for the life of the process. It asks the package manager
 * for the default handler of a sample web URL, then for all handlers, and keeps those whose
 * package answers the Custom Tabs connection action.
 */
package com.zalvino.nobelapp.newsreader.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the browser that can show Custom Tabs.
 */
public class CustomTabsHelper {

    /**
     * Cache shared by all callers; null means either not yet looked up or no supporting browser
     * found.
     */
    private static String packageNameToUse;

    private CustomTabsHelper() {
    }

    /**
     * The package of the browser to bind to: the default browser when it supports Custom Tabs,
     * else the first browser that does; null when none does.
     */
    public static String getPackageNameToUse(Context context) {
        // Only a non-null result short-cuts here, so when no browser qualifies the whole lookup
        // runs again on every call.
        if (packageNameToUse != null) {
            return packageNameToUse;
        }

        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultHandler = pm.resolveActivity(viewIntent, 0);
        // Null when nothing resolves; this name is only used if it also appears among the
        // supporting packages.
        String defaultPackage = defaultHandler != null && defaultHandler.activityInfo != null
                ? defaultHandler.activityInfo.packageName : null;

        List<String> supporting = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            // A browser qualifies only if some service in its package answers the Custom Tabs
            // connection action.
            if (pm.resolveService(serviceIntent, 0) != null) {
                supporting.add(info.activityInfo.packageName);
            }
        }

        if (supporting.isEmpty()) {
            packageNameToUse = null;
        } else if (!TextUtils.isEmpty(defaultPackage) && supporting.contains(defaultPackage)) {
            packageNameToUse = defaultPackage;
        } else {
            // The default is missing or lacks support, so the first supporting browser in query
            // order is taken.
            packageNameToUse = supporting.get(0);
        }
        return packageNameToUse;
    }
}
