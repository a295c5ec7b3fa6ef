// Stand-in for Facebook's SDK core (com.facebook.android:facebook-core). The served 5.x client is built on the
// pre-AndroidX support library, which this build does not carry, so this plain stand-in keeps only what the app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    /** Nothing to set up: the stand-in reaches no service. */
    public static void sdkInitialize(Context context) {
    }
}
