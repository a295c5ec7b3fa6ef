package com.zalvino.nobelapp.managers;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.util.DebugLog;
import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.WoowTalkFactory;
import com.velvevel.talk.api.datatypes.WOOW_DISCONNECT_REASON;
import com.velvevel.talk.api.listeners.IWoowTalkListener;

import java.lang.reflect.Proxy;

/**
 * Runs the VoIP session: creates the SDK instance (com.velvevel.talk.api), logs it in with the
 * calling card's SIP credentials and reports the login and the connection to who waits for them.
 */
public class NobelAppService extends Service {
    private static final String DEFAULT_SIP_DOMAIN = "voip.example";

    private static LoginListener loginListener;
    private static OnConnectedListener onConnectedListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IWoowTalkListener talkListener;

    /** Told once the SDK login has completed. */
    public interface LoginListener {
        void onLogin();
    }

    /** Told once the SDK is connected to its server. */
    public interface OnConnectedListener {
        void onConnected();
    }

    public static void start() {
        NobelAppApplication app = NobelAppApplication.getInstance();
        try {
            app.startService(new Intent(app, NobelAppService.class));
        } catch (IllegalStateException e) {
            // the app is in the background: the lifecycle observer starts it when it comes back
            DebugLog.log("NobelAppService not started: " + e.getMessage());
        }
    }

    public static void stop() {
        NobelAppApplication app = NobelAppApplication.getInstance();
        app.stopService(new Intent(app, NobelAppService.class));
    }

    public static void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    public static void setOnConnectedListener(OnConnectedListener listener) {
        onConnectedListener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NobelAppManager.getInstance().setService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        login();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        IWoowTalk talk = NobelAppManager.getInstance().getTalk();
        if (talk != null && talkListener != null) {
            talk.RemoveListener(talkListener);
        }
        if (NobelAppManager.getInstance().getService() == this) {
            NobelAppManager.getInstance().clearService();
        }
        super.onDestroy();
    }

    /** Logs the SDK in with the calling card's SIP account, unless it is logged in or has no account. */
    private void login() {
        SessionManager session = SessionManager.getInstance();
        if (session.isTalkLoggedIn()) {
            notifyLogin();
            return;
        }
        session.prepareCredentials();
        String username = session.getSipUsername();
        if (TextUtils.isEmpty(username)) {
            DebugLog.log("NobelAppService: no SIP account yet");
            return;
        }
        IWoowTalk talk = getTalk();
        if (talk == null) return;
        String domain = TextUtils.isEmpty(session.getSipDomain()) ? DEFAULT_SIP_DOMAIN : session.getSipDomain();
        if (!talk.Login(username + "@" + domain, session.getSipPassword())) {
            DebugLog.log("NobelAppService: SDK login refused");
        }
    }

    private IWoowTalk getTalk() {
        IWoowTalk talk = NobelAppManager.getInstance().getTalk();
        if (talk == null) {
            try {
                talk = WoowTalkFactory.GetNewInstance(this);
            } catch (Exception | LinkageError e) {
                // no native engine in this process
                DebugLog.log("NobelAppService: VoIP engine unavailable " + e);
                return null;
            }
            NobelAppManager.getInstance().setTalk(talk);
        }
        if (talkListener == null) {
            talkListener = createTalkListener();
            talk.AddListener(talkListener);
        }
        return talk;
    }

    // The SDK listener has some fifty callbacks; the session needs three of them.
    private IWoowTalkListener createTalkListener() {
        return (IWoowTalkListener) Proxy.newProxyInstance(IWoowTalkListener.class.getClassLoader(),
                new Class<?>[]{IWoowTalkListener.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "OnLoginCompleted":
                            mainHandler.post(this::onLoginCompleted);
                            break;
                        case "OnLoginFailed":
                            mainHandler.post(() -> onLoginFailed(String.valueOf(args[0])));
                            break;
                        case "OnConnectionLost":
                            mainHandler.post(() -> onConnectionLost((WOOW_DISCONNECT_REASON) args[0]));
                            break;
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "NobelAppService.talkListener";
                        default:
                            break;
                    }
                    return null;
                });
    }

    private void onLoginCompleted() {
        SessionManager session = SessionManager.getInstance();
        session.setTalkLoggedIn(true);
        session.setNcConnected(true);
        notifyLogin();
        OnConnectedListener connected = onConnectedListener;
        if (connected != null) connected.onConnected();
    }

    private void onLoginFailed(String reason) {
        DebugLog.log("NobelAppService: SDK login failed " + reason);
        SessionManager.getInstance().setTalkLoggedIn(false);
    }

    private void onConnectionLost(WOOW_DISCONNECT_REASON reason) {
        NobelAppManager.getInstance().getConnectionManager().scheduleDisconnectHandling(reason);
    }

    private void notifyLogin() {
        LoginListener listener = loginListener;
        if (listener != null) listener.onLogin();
    }
}
