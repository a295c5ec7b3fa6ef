package com.zalvino.nobelapp.util;

import android.text.TextUtils;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.connectivity.NetworkLiveData;
import com.zalvino.nobelapp.connectivity.state.NetworkState;
import com.zalvino.nobelapp.financial.managers.CredentialStore;

/**
 * Answers about the app's current state: network and session.
 */
public class AppState {

    private AppState() {
    }

    /**
     * True when a mobile or wifi network is connected (or connecting).
     */
    public static boolean isNetworkConnected() {
        NetworkState state = NetworkLiveData.readState(NobelAppApplication.getInstance());
        // Treated as disconnected when no state can be read.
        return state != null && state.isConnected();
    }

    /**
     * True when the user has a session: the credential store holds a token.
     */
    public static boolean isSignedIn() {
        // A null or empty token counts as signed out.
        return !TextUtils.isEmpty(CredentialStore.getInstance().getToken());
    }
}
