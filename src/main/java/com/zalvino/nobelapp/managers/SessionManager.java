package com.zalvino.nobelapp.managers;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.LoginRequest;
import com.zalvino.nobelapp.volley.request.NcTokenRequest;

/**
 * The user's session: the API token (login with the saved credentials through LoginRequest)
 * and the state of the VoIP session that NobelAppService runs.
 */
public class SessionManager {
    /**
     * The base address of the app's login; the NC login below uses its own base.
     */
    static final String LOGIN_URL = "https://api.example/webservice-8.2/login";
    static final String NC_LOGIN_URL = "https://brand-one-api.example/webservice-8.2/login";
    // a session left in the background is renewed this long before its token expires
    private static final long TOKEN_RENEW_MARGIN_MILLIS = 60 * 1000;

    /**
     * Created on the first getInstance call, under the class lock.
     */
    private static SessionManager instance;

    /**
     * Set when a login request is queued and cleared by either of its callbacks or by
     * clearSessionData. The timer reads it so a renewal is not sent while a login is pending.
     */
    private volatile boolean loginInProgress;
    private volatile boolean ncConnected;
    private volatile boolean talkLoggedIn;
    /**
     * The SIP fields are filled only by prepareCredentials. They keep their earlier values when no
     * calling card is found.
     */
    private String sipUsername;
    private String sipPassword;
    private String sipDomain;
    private Handler timerHandler;
    /**
     * One Runnable instance, so that removeCallbacks in cancelLoginTimer finds the one that was
     * posted.
     */
    private final Runnable loginTimer = this::onLoginTimer;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    // region <State>

    /** A token has been issued for the saved credentials. */
    public boolean isLoggedIn() {
        // Only checks that the token is non-empty; expiry is checked in isTokenAlive.
        return !TextUtils.isEmpty(CredentialStore.getInstance().getToken());
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    /** The API token is there and not expired. */
    public boolean isTokenAlive() {
        // A missing expiration reads as 0, so a token stored without one counts as expired.
        long expiration = PreferenceManager2.getInstance().getLongWithDefault("PREF_TOKEN_EXPIRATION_DATE", 0);
        return isLoggedIn() && expiration > System.currentTimeMillis();
    }

    /** The token of the NC (brand one) account is there and not expired. */
    public boolean isNcTokenAlive() {
        PreferencesBase prefs = PreferenceManager2.getInstance();
        long expiration = prefs.getLongWithDefault("PREF_NC_TOKEN_EXPIRATION_DATE", 0);
        // Both parts are needed: a stored expiration without a token, or a token past its
        // expiration, is not alive.
        return !TextUtils.isEmpty(prefs.getString("PREF_NC_TOKEN")) && expiration > System.currentTimeMillis();
    }

    /** The VoIP SDK is connected to its server. */
    public boolean isNcConnected() {
        return ncConnected;
    }

    public void setNcConnected(boolean ncConnected) {
        this.ncConnected = ncConnected;
    }

    /** The VoIP SDK login has completed. */
    public boolean isTalkLoggedIn() {
        return talkLoggedIn;
    }

    public void setTalkLoggedIn(boolean talkLoggedIn) {
        this.talkLoggedIn = talkLoggedIn;
    }

    String getSipUsername() {
        return sipUsername;
    }

    String getSipPassword() {
        return sipPassword;
    }

    String getSipDomain() {
        return sipDomain;
    }

    // endregion

    // region <Credentials>

    /**
     * Keeps the credentials that log in the user (username or phone number, password or PIN); the money-transfer
     * onboarding that asked for them is passed.
     */
    public void saveFinancialCredentials(String username, String password) {
        CredentialStore store = CredentialStore.getInstance();
        store.setUsername(username);
        store.setPassword(password);
        PreferenceManager2.getInstance().setBoolean("PREF_IS_ONBOARDING_PASSED", true);
    }

    /** Reads the VoIP credentials of the active calling card and names the user in crash reports. */
    public void prepareCredentials() {
        NobelProduct product = null;
        // Any exception while reading the calling card is logged and swallowed, and the SIP fields
        // stay as they were.
        try {
            product = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();
        } catch (Exception e) {
            DebugLog.log("prepareCredentials: no calling card " + e);
        }
        if (product != null) {
            sipUsername = product.getSipUsername();
            sipPassword = product.getSipPassword();
            sipDomain = product.getSipDomain();
        }
        String username = CredentialStore.getInstance().getUsername();
        if (!TextUtils.isEmpty(username)) {
            Crashlytics.setUserName(username);
        }
    }

    /** The calls that follow a fresh account: countries, currencies, regions, the calling card's balance, the SMS and the live chat messages since the last fetch. */
    public void initializeRequests() {
        ApiRequests requests = ApiRequests.getInstance();
        // Failures are only logged; none of these calls reports back to a caller.
        ApiErrorHandler quiet = new ApiErrorHandler() {
            @Override
            public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
                DebugLog.log("initializeRequests: " + apiError.getErrorCode());
            }
        };
        // Subscription status and call logs both reload the chat data when they succeed.
        Response.Listener<ApiResponse> reload = response -> NobelAppManager.getInstance().getChatManager().reloadData();
        requests.fetchSubscriptionStatus(this, reload, quiet);
        requests.fetchTerms(this, response -> { }, quiet);
        requests.requestLogs(this, reload, quiet);
        requests.syncNobelProduct();
        requests.fetchSmsMessages(this, response -> { }, quiet);
        requests.fetchLiveChatMessages(this, true, response -> { }, quiet);
    }

    /** Forgets the session: credentials, token, account tags; the VoIP session ends. */
    public void clearSessionData() {
        // The timer is cancelled first, so a pending renewal cannot log in again while the
        // credentials are being cleared.
        cancelLoginTimer();
        CredentialStore.getInstance().clear();
        PreferencesBase prefs = PreferenceManager2.getInstance();
        prefs.remove("PREF_TOKEN_EXPIRATION_DATE");
        prefs.remove("PREF_ACCOUNT_ETAG");
        prefs.remove("PREF_NC_TOKEN");
        prefs.remove("PREF_NC_TOKEN_EXPIRATION_DATE");
        NobelAppManager.getInstance().logout();
        talkLoggedIn = false;
        loginInProgress = false;
    }

    // endregion

    // region <Login>

    /** Logs in with the saved credentials and then fetches the account; nobody waits for the answer. */
    public void login() {
        // On success the account is refreshed with true; a failure is only logged.
        loginWithSavedCredentials(this, response -> ApiRequests.getInstance().refreshData(this, true), new ApiErrorHandler() {
            @Override
            public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
                DebugLog.log("login failed: " + apiError.getErrorCode());
            }
        });
    }

    /** Logs in the VoIP session (the SDK login runs in NobelAppService). */
    public void loginTalk() {
        NobelAppService.start();
    }

    /** Logs in with the saved credentials, then fetches the account before answering. */
    public void loginWithListener(Object tag, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
        // The caller's listener runs only after the refresh. The same errorHandler receives
        // failures from both the login and the refresh.
        loginWithSavedCredentials(tag,
                response -> ApiRequests.getInstance().refreshDataWithCallback(tag, true, listener, errorHandler),
                errorHandler);
    }

    /** Logs in with the saved username and password (the PIN for phone accounts). */
    public void loginWithSavedCredentials(Object tag, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
        CredentialStore store = CredentialStore.getInstance();
        String password = store.getPassword();
        // An empty password falls back to the PIN.
        if (TextUtils.isEmpty(password)) {
            password = store.getPin();
        }
        sendLoginRequest(tag, store.getUsername(), password, listener, errorHandler);
    }

    public void sendLoginRequest(Object tag, String username, String password,
                                 Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
        // Set before the request is queued and cleared in both callbacks, so isLoginInProgress
        // covers the whole round trip.
        loginInProgress = true;
        LoginRequest request = new LoginRequest(LOGIN_URL, username, password, null,
                response -> {
                    loginInProgress = false;
                    if (listener != null) listener.onResponse(response);
                },
                new ApiErrorHandler() {
                    // Failures reach the caller's handler through onErrorResponse; this wrapper's
                    // own onErrorHandled does nothing.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loginInProgress = false;
                        if (errorHandler != null) errorHandler.onErrorResponse(error);
                    }

                    @Override
                    public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
                    }
                },
                tag);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    /** Logs in the NC (brand one) account; its token is kept apart from the app's. */
    public void sendNobelcomLoginRequest(Object tag, String username, String password,
                                         Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
        // Unlike sendLoginRequest, this does not touch loginInProgress.
        NcTokenRequest request = new NcTokenRequest(NC_LOGIN_URL, username, password, null, listener, errorHandler, tag);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    // endregion

    // region <Login timer>

    /** The app went to the background: renew the token shortly before it expires. */
    public void startLoginTimer() {
        // Cancelling first keeps at most one renewal pending, so repeated calls only reschedule
        // it.
        cancelLoginTimer();
        // Without a token there is nothing to renew.
        if (!isLoggedIn()) return;
        long expiration = PreferenceManager2.getInstance().getLongWithDefault("PREF_TOKEN_EXPIRATION_DATE", 0);
        // For example, with an expiration 300000 ms from now the delay is 240000 ms. A token
        // already within the margin or expired gives 0, so the renewal runs at once.
        long delay = Math.max(0, expiration - TOKEN_RENEW_MARGIN_MILLIS - System.currentTimeMillis());
        getTimerHandler().postDelayed(loginTimer, delay);
    }

    /** The app is in the foreground again: it checks the session itself. */
    public void cancelLoginTimer() {
        if (timerHandler != null) {
            timerHandler.removeCallbacks(loginTimer);
        }
    }

    private void onLoginTimer() {
        // The renewal is skipped while another login runs or when the store reports the PIN
        // missing.
        if (!loginInProgress && !CredentialStore.getInstance().isPinMissing()) {
            login();
        }
    }

    /**
     * The handler is bound to the main looper, so onLoginTimer always runs on the main thread.
     */
    private synchronized Handler getTimerHandler() {
        if (timerHandler == null) {
            timerHandler = new Handler(Looper.getMainLooper());
        }
        return timerHandler;
    }

    // endregion
}
