package com.zalvino.nobelapp.newsreader.customtabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * What to do when no browser supports Custom Tabs: open the page in any browser.
 */
public class CustomTabsCallback {

    public void openUri(Activity activity, Uri uri) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
