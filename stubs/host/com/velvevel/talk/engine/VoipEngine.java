package com.velvevel.talk.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velvevel.talk.api.dispatcher.MessagePump;
import com.zalvino.nobelapp.host.CallingRoutes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for libwoowtalk, the VoIP engine under com.velvevel.talk.api, which is native and absent. The Robolectric
 * shadows of the api.jni *Native classes beside this one (robolectric.properties names them) do its work; this class
 * keeps what it holds: each native object, known to the Java side by a handle, and each instance's queue of events.
 * As the engine does, it hands its events to the instance's MessagePump, whose NativeEventDispacher.DispatchMessages
 * runs them on the main thread: each calls a Signal* method of the Java object that the event is for.
 * Its platform (the SIP accounts and what a call costs) is the backend stand-in's, through CallingRoutes.
 * <p>
 * A placed call rings, and its far end answers after a while (ANSWER), is busy, rings on (RING) or answers and then
 * hangs up (HANG_UP): -Dnobel.farEnd=answer|busy|ring|hang_up for a run, setFarEnd, answer and hangUpFarEnd for a test.
 * When a call that was connected ends, the platform charges its number and duration to the account.
 */
public final class VoipEngine {

    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong(0x10000);

    private VoipEngine() {
    }

    /** An instance made by IWoowTalkNative.Alloc, with its media engine, factory, session and events. */
    static final class Instance {
        final long mediaEngine = add(new MediaEngine(this));
        final long factory = add(new Factory(this));
        final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
        MessagePump pump;
        Object javaObject;
        /** The SIP user logged in ("nobel1001@voip.example"), or null. */
        volatile String user;
    }

    static final class MediaEngine {
        final Instance instance;
        Object javaObject;

        MediaEngine(Instance instance) {
            this.instance = instance;
        }
    }

    /** A call placed by PlaceCall, with its one session: the far end, a number reached over SIP. */
    static final class Call {
        final Instance instance;
        final MediaEngine mediaEngine;
        final String id = UUID.randomUUID().toString();
        final String user;
        final String number;
        final long conference = add(new Jid("call-" + id + "@conference.voip.example"));
        final Session session;
        final long sessionHandle;
        long handle;
        final StringBuilder dtmf = new StringBuilder();
        Object javaObject;
        volatile boolean muted;
        // the engine's side: ringing, connected since, ended
        long connectedAt;
        boolean ended;
        ScheduledFuture<?> farEndAction;

        Call(MediaEngine mediaEngine, String number, Jid target) {
            this.instance = mediaEngine.instance;
            this.mediaEngine = mediaEngine;
            this.user = mediaEngine.instance.user;
            this.number = number;
            this.session = new Session(add(new Jid(target.value)));
            this.sessionHandle = add(session);
        }
    }

    static final class Session {
        final String id = UUID.randomUUID().toString();
        final long jid;
        /** The CALL_SESSION_STATE value as the Java side sees it: set as each state event is dispatched. */
        volatile int state;
        Object javaObject;

        Session(long jid) {
            this.jid = jid;
        }
    }

    /** How the far end of a call answers. */
    public enum FarEnd {
        /** Rings a while, then answers. */
        ANSWER,
        /** Busy: the call ends at once with HANGUP_BUSY. */
        BUSY,
        /** Rings until answer() or hangUpFarEnd(), or the app hangs up. */
        RING,
        /** Rings a while, answers, and hangs up a while later. */
        HANG_UP
    }

    static final long ANSWER_MILLIS = 300;
    static final long RING_MILLIS = 2000;
    static final long TALK_MILLIS = 3000;
    private static final ScheduledExecutorService farEnds = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "voip-far-end");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile FarEnd farEnd = defaultFarEnd();
    private static volatile Call current;

    /** Makes the engine's value objects (IFactoryNative). */
    static final class Factory {
        final Instance instance;

        Factory(Instance instance) {
            this.instance = instance;
        }
    }

    /** An address, "node@domain/resource". */
    static final class Jid {
        volatile String value;

        Jid(String value) {
            this.value = value;
        }
    }

    /** Keeps a native object; its handle is what the Java side holds. */
    static long add(Object object) {
        long handle = lastHandle.incrementAndGet();
        objects.put(handle, object);
        return handle;
    }

    /** The object behind a handle, or null when it is not one of that type (0, released, another kind). */
    static <T> T get(long handle, Class<T> type) {
        Object object = objects.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    static void release(long handle) {
        objects.remove(handle);
    }

    /** The instance's message pump is made on the thread that makes the instance, as the engine's is. */
    static void startPump(long handle, Instance instance) {
        if (Looper.myLooper() != null) instance.pump = MessagePump.CreateMessagePump(handle);
    }

    /** Queues an event of the instance and has its pump dispatch it (from any thread). */
    static void post(Instance instance, Runnable event) {
        instance.events.add(event);
        if (instance.pump != null) instance.pump.PostMessage(true);
    }

    /** Runs the events queued so far (NativeEventDispacher.DispatchMessages). */
    static void dispatch(Instance instance) {
        for (Runnable event; (event = instance.events.poll()) != null; ) {
            event.run();
        }
    }

    /** Calls the Signal* method of a Java object as the engine does through JNI (they are protected). */
    static void signal(Object target, String name, Object... args) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
                method.setAccessible(true);
                try {
                    method.invoke(target, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                    if (e.getCause() instanceof Error) throw (Error) e.getCause();
                    throw new IllegalStateException(e.getCause());
                }
                return;
            }
        }
        throw new IllegalArgumentException(target.getClass().getName() + " has no " + name);
    }

    /** The device's network, as the engine's connection sees it. */
    static boolean networkUp() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Logs the instance in to the platform: login completed, or failed with its WOOW_TALK_ERROR_CODE. */
    static void login(Instance instance, String user, String password) {
        int error;
        if (!networkUp()) {
            error = 4;      // WOOW_TALK_CONNECTION_FAILED
        } else if (!CallingRoutes.signIn(user, password)) {
            error = 6;      // WOOW_TALK_ERROR_UNAUTHORIZED
        } else {
            instance.user = user;
            long jid = add(new Jid(user));
            post(instance, () -> signal(instance.javaObject, "SignalOnLoginCompleted", jid));
            return;
        }
        post(instance, () -> signal(instance.javaObject, "SignalOnLoginFailed", error));
    }

    /** The connection is gone (network lost): logged out, OnConnectionLost(NETWORK_ISSUE). */
    static void disconnect(Instance instance) {
        if (instance.user == null) return;
        instance.user = null;
        post(instance, () -> signal(instance.javaObject, "SignalOnConnectionLost", 0));
    }

    // region <Calls>

    /** How the far end answers the calls placed from now on. */
    public static void setFarEnd(FarEnd behaviour) {
        farEnd = behaviour;
    }

    static void reset() {
        farEnd = defaultFarEnd();
        current = null;
    }

    private static FarEnd defaultFarEnd() {
        return FarEnd.valueOf(System.getProperty("nobel.farEnd", "answer").toUpperCase(Locale.ROOT));
    }

    /** The far end of the call in progress answers. */
    public static void answer() {
        Call call = current;
        if (call != null) answer(call);
    }

    /** The far end of the call in progress hangs up: declines it while it rings. */
    public static void hangUpFarEnd() {
        Call call = current;
        if (call == null) return;
        synchronized (call) {
            end(call, 7, call.connectedAt == 0 ? 3 : 0);     // HANGUP_DECLINE, HANGUP_SUCCESS
        }
    }

    /** The microphone of the call in progress is muted (ICallInstanceNative.SetMute). */
    public static boolean isMuted() {
        Call call = current;
        return call != null && call.muted;
    }

    /** The DTMF keys pressed in the call in progress, "0"-"9", "*", "#". */
    public static String dtmf() {
        Call call = current;
        return call == null ? "" : call.dtmf.toString();
    }

    /** PlaceCall: the call and its session are made, it starts, and its far end rings unless the platform refuses it. */
    static boolean placeCall(MediaEngine mediaEngine, Jid target) {
        String user = mediaEngine.instance.user;
        if (user == null || target == null || target.value == null) return false;
        Call call = new Call(mediaEngine, target.value.replaceAll("[@/].*$", ""), target);
        long handle = add(call);
        call.handle = handle;
        current = call;
        Instance instance = call.instance;
        post(instance, () -> signal(mediaEngine.javaObject, "SignalOnCallCreate", handle));
        post(instance, () -> signal(call.javaObject, "SignalOnAddSession", call.sessionHandle));
        post(instance, () -> signal(call.javaObject, "SignalOnCallInitiate", false));
        int refused = CallingRoutes.refusal(user, call.number);
        FarEnd behaviour = farEnd;
        synchronized (call) {
            if (refused != 0 || behaviour == FarEnd.BUSY) {
                // the platform's or the far end's answer comes back a moment later: HANGUP_BUSY, or why it refused
                int reason = refused != 0 ? refused : 1;
                call.farEndAction = farEnds.schedule(() -> end(call, 7, reason), ANSWER_MILLIS, TimeUnit.MILLISECONDS);
            } else {
                state(call, 2);     // RINGING_WITHOUT_MEDIA
                if (behaviour != FarEnd.RING) call.farEndAction = farEnds.schedule(() -> {
                    answer(call);
                    if (behaviour == FarEnd.HANG_UP) {
                        synchronized (call) {
                            call.farEndAction = farEnds.schedule(() -> end(call, 7, 0), TALK_MILLIS, TimeUnit.MILLISECONDS);
                        }
                    }
                }, RING_MILLIS, TimeUnit.MILLISECONDS);
            }
        }
        return true;
    }

    /** The far end answers: accepted, media connecting, in progress. */
    private static void answer(Call call) {
        synchronized (call) {
            if (call.ended || call.connectedAt != 0) return;
            call.connectedAt = System.currentTimeMillis();
            state(call, 3);     // RECEIVED_ACCEPT
            state(call, 4);     // MEDIA_CONNECTING
            state(call, 5);     // IN_PROGRESS
        }
    }

    /**
     * The call ends, hung up here (state SENT_HANGUP, 8) or by the far end (RECEIVED_HANGUP, 7), with its
     * HANGUP_REASON: hang-up, session gone, call destroyed. A call that was connected is charged by the platform.
     */
    static void end(Call call, int state, int reason) {
        synchronized (call) {
            if (call.ended) return;
            call.ended = true;
            if (call.farEndAction != null) call.farEndAction.cancel(false);
            if (call.connectedAt != 0) {
                long seconds = (System.currentTimeMillis() - call.connectedAt + 999) / 1000;
                CallingRoutes.callEnded(call.user, call.number, seconds);
            }
            state(call, state);
            post(call.instance, () -> signal(call.javaObject, "SignalOnSessionHangup", call.session.id, reason));
            post(call.instance, () -> signal(call.javaObject, "SignalOnRemoveSession", call.session.id));
            post(call.instance, () -> {
                signal(call.mediaEngine.javaObject, "SignalOnCallDestroy", call.handle);
                if (current == call) current = null;
                release(call.sessionHandle);
                release(call.handle);
            });
        }
    }

    /** The session's state changes; the Java side reads the new state when it gets the event. */
    private static void state(Call call, int state) {
        post(call.instance, () -> {
            call.session.state = state;
            signal(call.session.javaObject, "SignalOnSessionStateChanged", state);
        });
    }

    // endregion
}
