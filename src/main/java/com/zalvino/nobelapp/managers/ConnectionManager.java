/*
 * Reacts to talk-session disconnects: it clears the session's connected and logged-in flags, then
 * after 100 ms either logs out and broadcasts CONNECTION_REPLACED or tries a re-login. logout ends
 * the SDK session, stops NobelAppService and releases the talk instance.
 */
package com.zalvino.nobelapp.managers;

import android.content.Intent;
import android.os.Handler;

import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.datatypes.WOOW_DISCONNECT_REASON;

/**
 * Handles disconnects, re-login and logout of the talk session.
 */
public class ConnectionManager {
    /**
     * Releases the SDK object, then clears the manager's stored talk and service; it does nothing
     * when no talk instance exists.
     */
    private void releaseTalkSession() {
        IWoowTalk talk = NobelAppManager.getInstance().getTalk();
        if (talk != null) {
            talk.Release();
            NobelAppManager.getInstance().setTalk(null);
            NobelAppManager.getInstance().clearService();
        }
    }

    void scheduleDisconnectHandling(WOOW_DISCONNECT_REASON reason) {
        SessionManager session = SessionManager.getInstance();
        session.setNcConnected(false);
        session.setTalkLoggedIn(false);

        // The flags are cleared before the delay, so a reLogin run afterwards sees both false and
        // may log in again; the no-argument Handler posts to the calling thread's looper.
        Runnable runnable = () -> handleDisconnectReason(reason);
        // handle the disconnect reason shortly afterwards
        new Handler().postDelayed(runnable, 100);
    }

    private void handleDisconnectReason(WOOW_DISCONNECT_REASON reason) {
        // Only three reasons are handled; any other reason leaves the session disconnected with no
        // further action.
        switch (reason) {
            case WOOW_DISCONNECT_REASON_CONNECTION_REPLACED:
                DebugLog.log("Connection Lost because of connection replaced");
                logout();
                BroadcastUtil.sendLocalBroadcast(new Intent("com.zalvino.nobelapp.android.CONNECTION_REPLACED"));
                break;
            case WOOW_DISCONNECT_REASON_INTERNAL_SERVER_ERROR:
                DebugLog.log("Connection Lost because of internal server error");
                reLogin();
                break;
            case WOOW_DISCONNECT_REASON_NETWORK_ISSUE:
                DebugLog.log("Connection Lost because of network issue");
                reLogin();
                break;
        }
    }

    // do relogin on some disconnect reasons
    void reLogin() {
        if (AppState.isNetworkConnected()) {
            // Logs in only when both flags are false, and a login exception is logged and
            // swallowed; with no network nothing happens.
            if (!SessionManager.getInstance().isNcConnected() && !SessionManager.getInstance().isTalkLoggedIn()) {
                try {
                    DebugLog.log("reLogin -- Logging in again!!!");
                    SessionManager.getInstance().loginTalk();
                } catch (Exception e) {
                    DebugLog.log("reLogin -- Error reloging in!!!");
                    e.printStackTrace();
                }
            } else if (SessionManager.getInstance().isNcConnected()) {
                DebugLog.log("reLogin -- not relogging in because already logged in");
            }
        }
    }

    /**
     * Fully logout the user, do logout from SDK and clear session data.
     */
    void logout() {
        // SDK logout is called only while connected, but the flags, the service and the talk
        // instance are torn down in every case.
        if (SessionManager.getInstance().isNcConnected()) {
            IWoowTalk talk = NobelAppManager.getInstance().getTalk();
            if (talk != null) {
                talk.Logout();
            }
        }
        SessionManager.getInstance().setNcConnected(false);
        SessionManager.getInstance().setTalkLoggedIn(false);
        NobelAppService.stop();
        releaseTalkSession();
    }
}
