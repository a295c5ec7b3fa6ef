package com.zalvino.nobelapp.managers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.views.CallModel;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.pojos.ws.Call;
import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.WoowTalkFactory;
import com.velvevel.talk.api.datatypes.WOOW_DISCONNECT_REASON;
import com.velvevel.talk.api.listeners.IMediaEngineListener;
import com.velvevel.talk.api.listeners.IWoowTalkListener;

import java.lang.reflect.Proxy;
import java.util.function.BiConsumer;

/**
 * Runs the VoIP session: creates the SDK instance (com.velvevel.talk.api), logs it in with the
 * calling card's SIP credentials and reports the login and the connection to who waits for them; hands the calls
 * that the SDK creates and destroys to the call manager, and shows the ongoing call's notification.
 */
public class NobelAppService extends Service {
    private static final String DEFAULT_SIP_DOMAIN = "voip.example";
    private static final int CALL_NOTIFICATION_ID = 771;

    /**
     * Each listener is a single static slot: setting one replaces the one before, and null clears
     * it.
     */
    private static LoginListener loginListener;
    private static OnConnectedListener onConnectedListener;

    /**
     * SDK login and connection callbacks are posted here, so session flags and listeners are only
     * touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IWoowTalkListener talkListener;
    private IMediaEngineListener callListener;
    /**
     * This receiver is registered only while at least one call exists. It redraws the call
     * notification when asked.
     */
    private final BroadcastReceiver notificationUpdater = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showCallNotification();
        }
    };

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
        // Registers itself so getService can find it. onDestroy clears this only if no newer
        // instance has replaced it.
        NobelAppManager.getInstance().setService(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command tries to log in again. START_STICKY restarts the service after it is
        // killed, with a null intent, which login does not use.
        login();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Only the listeners are removed. The SDK instance stays in the manager, and a later
        // service reuses it and adds its own listeners, since its listener fields start null.
        IWoowTalk talk = NobelAppManager.getInstance().getTalk();
        if (talk != null && talkListener != null) {
            talk.RemoveListener(talkListener);
        }
        if (talk != null && callListener != null) {
            talk.GetMediaEngine().RemoveListener(callListener);
        }
        // Another instance may already have registered itself, so the service is cleared only if
        // it is still this one.
        if (NobelAppManager.getInstance().getService() == this) {
            NobelAppManager.getInstance().clearService();
        }
        super.onDestroy();
    }

    /** Logs the SDK in with the calling card's SIP account, unless it is logged in or has no account. */
    private void login() {
        SessionManager session = SessionManager.getInstance();
        // When already logged in, the waiting listener is told at once instead of logging in
        // again.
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
        // False means the SDK refused at once. Success arrives later through OnLoginCompleted.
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
        // Each listener is added once per service instance, so repeated logins do not stack
        // duplicate listeners.
        if (talkListener == null) {
            talkListener = createTalkListener();
            talk.AddListener(talkListener);
        }
        if (callListener == null) {
            callListener = createCallListener();
            talk.GetMediaEngine().AddListener(callListener);
        }
        return talk;
    }

    // The SDK listener has some fifty callbacks; the session needs three of them.
    private IWoowTalkListener createTalkListener() {
        return listener(IWoowTalkListener.class, (name, args) -> {
            switch (name) {
                case "OnLoginCompleted":
                    mainHandler.post(this::onLoginCompleted);
                    break;
                case "OnLoginFailed":
                    // String.valueOf keeps a null reason from throwing.
                    mainHandler.post(() -> onLoginFailed(String.valueOf(args[0])));
                    break;
                case "OnConnectionLost":
                    mainHandler.post(() -> onConnectionLost((WOOW_DISCONNECT_REASON) args[0]));
                    break;
                default:
                    break;
            }
        });
    }

    // Each call that the media engine creates is kept by the call manager until the engine destroys it;
    // the call listens to its own events from its creation on, so this runs as the events come.
    private IMediaEngineListener createCallListener() {
        return listener(IMediaEngineListener.class, (name, args) -> {
            CallManager calls = NobelAppManager.getInstance().getProductManager();
            if (name.equals("OnCallCreate")) {
                calls.addCall(new Call((ICallInstance) args[0]));
                showCallNotification();
                // The count is read after addCall, so 1 means this is the first call and the
                // receiver is registered only once.
                if (calls.getCallCount() == 1) {
                    BroadcastUtil.registerLocalReceiver(notificationUpdater, new IntentFilter("ACTION_UPDATE_NOTIFICATION"));
                }
            } else if (name.equals("OnCallDestroy")) {
                // The count is read before endCall, so 1 or less means the last call is ending:
                // the receiver and the call notification both go.
                if (calls.getCallCount() <= 1) {
                    BroadcastUtil.unregisterLocalReceiver(notificationUpdater);
                    NotificationManagerCompat.from(this).cancel(CALL_NOTIFICATION_ID);
                }
                calls.endCall(((ICallInstance) args[0]).GetId());
            }
        });
    }

    /** The notification of the ongoing call (on hold, or not), which opens the call screen. */
    private void showCallNotification() {
        CallModel call = NobelAppManager.getInstance().getProductManager().getCallModel();
        String title = getString(call.isOnHold() ? R.string.call_call_on_hold : R.string.call_notification_ongoing);
        String name = call.getContact() != null ? call.getContact().getNameToShow()
                : PhoneNumbers.formatPhoneNumber(call.getPhoneNumber());
        Bitmap image = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_new);
        NotificationManagerCompat.from(this).notify(CALL_NOTIFICATION_ID, NobelAppManager.getInstance()
                .getLocalDataManager().buildNotification(title, name, image, call.getPhoneNumber()));
    }

    /** A listener of the SDK that hands its callbacks, by name, to the given code. */
    private static <T> T listener(Class<T> type, BiConsumer<String, Object[]> callbacks) {
        // The SDK keeps listeners in its own collections, so the Object methods are answered here.
        // equals by identity lets RemoveListener find this same proxy.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "NobelAppService." + type.getSimpleName();
                default:
                    // Every other method returns null, so this only works for callbacks that are
                    // void or return an object; a primitive return type would throw when unboxed.
                    callbacks.accept(method.getName(), args);
                    return null;
            }
        }));
    }

    private void onLoginCompleted() {
        SessionManager session = SessionManager.getInstance();
        // A completed login also marks the session connected, before any listener is told.
        session.setTalkLoggedIn(true);
        session.setNcConnected(true);
        notifyLogin();
        // A local copy, so the slot cannot be cleared between the check and the call.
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
