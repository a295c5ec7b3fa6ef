// Stand-in for Facebook's app-event analytics (com.facebook.android:facebook-core): an outside service, not reached here.
// It records the app's activation and sends nothing.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    private static Application activatedApp;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApp = application;
    }
}
