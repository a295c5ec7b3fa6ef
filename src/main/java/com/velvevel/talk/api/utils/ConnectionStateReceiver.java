package com.velvevel.talk.api.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;

import com.velvevel.talk.api.jni.NativeUtils;

/**
 * Watches the device's network for the engine: once logged in over a connection, a change of the
 * active network (lost, or another one) tells the engine that its connection is gone.
 */
@SuppressWarnings("deprecation")
public class ConnectionStateReceiver extends BroadcastReceiver {

    private final long nativeInstance;
    private Context context = null;
    private Network currentConnection = null;

    public ConnectionStateReceiver(long nativeInstance) {
        this.nativeInstance = nativeInstance;
    }

    public synchronized void StartMonitoring(Context context) {
        // A second call is ignored; the first context stays until StopMonitoring().
        if (this.context != null)
            return;
        // The application context outlives an activity. The given context is used only if it has
        // none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void StopMonitoring() {
        if (context == null)
            return;
        context.unregisterReceiver(this);
        context = null;
        currentConnection = null;
    }

    /**
     * Remembers the active network as the one the engine is logged in over.
     */
    public synchronized void UpdateCurrentConnection() {
        // Before StartMonitoring() this stores null, so no network change is reported.
        currentConnection = activeNetwork();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (this) {
            if (currentConnection == null)
                return;     // not logged in over any connection yet
            if (currentConnection.equals(activeNetwork()))
                return;
            // Cleared inside the lock, so one network change disconnects once. Later broadcasts
            // return early until UpdateCurrentConnection().
            currentConnection = null;
        }
        WoowLogger.Log(2, "ConnectionStateReceiver network changed, disconnecting");
        NativeUtils.DisconnectWithNetworkIssue(nativeInstance);
    }

    private Network activeNetwork() {
        if (context == null)
            return null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetwork() : null;
    }
}
