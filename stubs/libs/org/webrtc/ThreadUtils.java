// Stand-in for the WebRTC library (org.webrtc), which no package registry serves: only what the VoIP SDK calls.
package org.webrtc;

import android.os.Looper;

public class ThreadUtils {

    /** Throws unless called on the main (UI) thread. */
    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread())
            throw new IllegalStateException("Not on main thread!");
    }
}
