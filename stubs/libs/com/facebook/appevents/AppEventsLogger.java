// Stand-in for Facebook's app-event analytics (com.facebook.android:facebook-core): an outside service, not reached here.
// The app's activation is taken and nothing is sent.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
    }
}
