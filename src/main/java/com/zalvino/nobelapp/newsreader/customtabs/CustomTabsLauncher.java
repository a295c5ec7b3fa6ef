/*
 * launch opens a URL in the Custom Tabs browser chosen by CustomTabsHelper or, when there is none,
 * hands it to a CustomTabsCallback. An instance keeps one service connection: bind connects to
 * that browser's Custom Tabs service and, once connected, warms it up and opens a session; unbind
 * releases it and clears all three fields. Calls are meant to pair, bind when the screen shows and
 * unbind when it hides, on the same activity.
 */
package com.zalvino.nobelapp.newsreader.customtabs;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import android.content.ComponentName;

/**
 * Opens pages in a Custom Tab. A screen that opens many (the news) binds to the browser's
 * service while shown, so that the browser warms up.
 */
public class CustomTabsLauncher {

    /**
     * Set only while connected; cleared on disconnect and on unbind.
     */
    private CustomTabsSession session;
    private CustomTabsClient client;
    private CustomTabsServiceConnection connection;

    /**
     * Opens the page in a Custom Tab, or through the callback when no browser supports them.
     */
    public static void launch(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabsCallback fallback) {
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        // No supporting browser and no callback means nothing opens.
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Pins the intent to the chosen package so the page opens in that browser rather than
            // another handler.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public void bind(Activity activity) {
        // Already connected, so no second connection is made.
        if (client != null) {
            return;
        }
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        if (packageName == null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
                client = customTabsClient;
                // Warmup asks the browser to start ahead of use; the session is created without a
                // callback.
                client.warmup(0L);
                session = client.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The connection object is kept, so unbind can still release it after a
                // disconnect.
                client = null;
                session = null;
            }
        };
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    public void unbind(Activity activity) {
        // Nothing was bound (no supporting browser, or already unbound), so unbindService is not
        // called.
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);
        client = null;
        session = null;
        connection = null;
    }
}
