/*
 * Reacts to a device locale change by clearing cached request ETags and reloading provider
 * details. On success it raises a static flag and broadcasts that countries changed. Other code
 * reads the flag once through consumeLocaleChanged.
 */
package com.zalvino.nobelapp.newsreader.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.request.ApiRequests;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class LocaleChangedReceiver extends BroadcastReceiver {

    /**
     * Static, so it is shared by every receiver instance; only the success callback sets it.
     */
    private static boolean localeChanged;

    /**
     * Reads and clears the flag: returns true once after a change, then false until the next one.
     */
    public static boolean consumeLocaleChanged() {
        boolean localeChanged = LocaleChangedReceiver.localeChanged;
        LocaleChangedReceiver.localeChanged = false;
        return localeChanged;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            // drop cached ETags so the data is fetched again for the new locale
            PreferenceManager2.getInstance().remove("COUNTRIES_REQUEST_ETAG");
            // Runs only when the request succeeds, so the categories ETag removal, the flag and
            // the broadcast all wait for the reload.
            Response.Listener callback = (Response.Listener<ApiResponse>) response -> {
                PreferenceManager2.getInstance().remove("NEWS_CATEGORIES_REQUEST_ETAG");
                localeChanged = true;
                BroadcastUtil.sendLocalBroadcast(new Intent("ACTION_COUNTRIES_CHANGED"));
            };
            ApiRequests.getInstance().loadProviderDetails(NobelAppApplication.getInstance(), callback, null);
        }
    }
}
