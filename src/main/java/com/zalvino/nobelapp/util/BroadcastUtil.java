package com.zalvino.nobelapp.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalvino.nobelapp.NobelAppApplication;

/**
 * Broadcast helpers: the "local" methods use the in-process LocalBroadcastManager,
 * the "2" methods register with the application context (system and other apps' broadcasts).
 */
public class BroadcastUtil {

    private BroadcastUtil() {
    }

    private static LocalBroadcastManager getLocalManager() {
        return LocalBroadcastManager.getInstance(NobelAppApplication.getInstance());
    }

    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // These receivers get only intents sent in-process through sendLocalBroadcast.
        getLocalManager().registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        if (receiver != null) {
            getLocalManager().unregisterReceiver(receiver);
        }
    }

    /**
     * Sends on the main thread: an answer parsed on a request's thread then reaches the receivers that its screen
     * registers while it starts.
     */
    public static void sendLocalBroadcast(Intent intent) {
        // Always posted, even from the main thread, so delivery happens after the current message.
        // The intent must not be changed after this call.
        new Handler(Looper.getMainLooper()).post(() -> getLocalManager().sendBroadcast(intent));
    }

    public static void registerReceiver2(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = NobelAppApplication.getInstance();
        // On API 33+ the exported flag is passed explicitly so other apps' broadcasts still
        // arrive. Registering without a flag is rejected for newer targets.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregisterReceiver2(BroadcastReceiver receiver) {
        if (receiver == null) {
            return;
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Swallowing it lets callers unregister unconditionally.
        try {
            NobelAppApplication.getInstance().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered (any more)
        }
    }

    /**
     * Unregisters the receiver wherever it was registered, locally or with the application context.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        // Both are attempted; neither fails for a receiver it does not hold.
        unregisterLocalReceiver(receiver);
        unregisterReceiver2(receiver);
    }
}
