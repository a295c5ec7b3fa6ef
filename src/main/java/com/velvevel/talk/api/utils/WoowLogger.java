package com.velvevel.talk.api.utils;

import android.util.Log;

import com.velvevel.talk.api.jni.NativeUtils;

/**
 * Log of the Java side of the SDK: to logcat and to the engine's own log.
 * Levels are the engine's (the SDK writes errors at 4, information at 2).
 */
public class WoowLogger {

    private static final String TAG = "WoowTalk";

    private WoowLogger() {
        /* Not instantiable */
    }

    public static void Log(int level, String text) {
        // Engine levels map to logcat: 4 and above to error, 3 to warn, 2 to info, and anything
        // lower (including negatives) to debug.
        int priority;
        if (level >= 4)
            priority = Log.ERROR;
        else if (level == 3)
            priority = Log.WARN;
        else if (level == 2)
            priority = Log.INFO;
        else
            priority = Log.DEBUG;
        Log.println(priority, TAG, text);
        // The engine log gets the original level, not the logcat priority.
        NativeUtils.NativeWriteLog(level, text);
    }
}
