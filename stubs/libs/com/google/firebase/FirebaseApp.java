// Stand-in for com.google.firebase.FirebaseApp (Firebase; no registry serves it).
// The default app: made once and kept.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private FirebaseApp() {
    }

    /** Makes the default app, or returns it if it was made already. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // This stub never returns null, unlike Firebase, which returns null when no default
        // options are found.
        if (defaultApp == null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
