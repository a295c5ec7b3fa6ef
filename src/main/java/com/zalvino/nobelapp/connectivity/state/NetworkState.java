package com.zalvino.nobelapp.connectivity.state;

/**
 * Only the connected flag is kept; the type passed in is dropped.
 */
public class NetworkState {

    private boolean connected;

    public NetworkState(int type, boolean connected) {
        // the network type is not kept
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
