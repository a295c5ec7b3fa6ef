/*
 * Loads the native woowtalk library once, when the class initializes, then hands out a new
 * IWoowTalk on each request. Every instance must be created on the thread that made the first
 * request.
 */
package com.velvevel.talk.api;

import android.content.Context;
import android.util.Log;

import com.velvevel.talk.api.impl.WoowTalkImpl;

public class WoowTalkFactory {

    /**
     * Set by the first GetNewInstance call and never cleared, so the thread rule lasts as long as
     * the class is loaded.
     */
    private static Thread parent_thread = null;

    private WoowTalkFactory() {
    }

    static {
        // An Exception thrown while loading is logged as a warning, not rethrown, so class
        // initialization goes on.
        try {
            Log.i("JNI", "Trying to load libwoowtalk.so");
            System.loadLibrary("woowtalk");
        } catch (Exception ex) {
            Log.e("JNI", "WARNING: Could not load libwoowtalk.so:" + ex.getMessage());
        }
    }

    /**
     * Synchronized so that two first calls cannot both claim parent_thread. If thread A calls
     * first, each later call from A gets a new WoowTalkImpl, while a call from thread B throws.
     */
    public static synchronized IWoowTalk GetNewInstance(Context context) throws Exception {
        if(parent_thread == null) {
            parent_thread = Thread.currentThread();
        } else {
            if(parent_thread != Thread.currentThread()) {
                throw new Exception("All IWoowTalk instances should be created on the same thread.");
            }
        }

        return new WoowTalkImpl(context);
    }
}
