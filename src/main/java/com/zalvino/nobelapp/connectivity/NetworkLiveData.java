/*
 * Publishes connectivity changes as LiveData. While the LiveData has active observers, a receiver
 * listens for connectivity broadcasts; each broadcast is turned into a NetworkState by readState
 * and posted, and a null state posts nothing, so observers keep the last value. The receiver is
 * removed when the LiveData becomes inactive.
 */
package com.zalvino.nobelapp.connectivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.connectivity.state.NetworkState;
import com.zalvino.nobelapp.util.BroadcastUtil;

public class NetworkLiveData extends LiveData<NetworkState> {
    private NetworkLiveData() {
    }

    public static NetworkLiveData create() {
        return new NetworkLiveData();
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @SuppressLint("UnsafeProtectedBroadcastReceiver")
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkState state = readState(context);
            if (state != null) {
                // postValue hands the state to the main thread, where observers receive it.
                NetworkLiveData.this.postValue(state);
            }
        }
    };

    /**
     * The current state of the usable (mobile or wifi) network; null when it can't be told
     * (no ConnectivityManager, or connected through another kind of network).
     */
    @SuppressWarnings("deprecation")
    public static NetworkState readState(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        boolean connected = false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnectedOrConnecting()) {
                connected = true;
            }
        }

        if (connected) {
            // activeNetwork is non-null here because connected is set only when it was. Any other
            // network type, such as ethernet, yields null, which the receiver does not post.
            int type = activeNetwork.getType();
            if(type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI) {
                return new NetworkState(activeNetwork.getType(), true);
            }
            return null;
        } else {
            // -1: no usable network
            return new NetworkState(-1, false);
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Registered on each transition to active and removed on each transition to inactive, so
        // registrations stay paired.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastUtil.registerReceiver2(networkReceiver, filter);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        BroadcastUtil.unregisterReceiver2(networkReceiver);
    }
}
