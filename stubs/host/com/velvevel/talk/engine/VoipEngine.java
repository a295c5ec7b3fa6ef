package com.velvevel.talk.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.velvevel.talk.api.dispatcher.MessagePump;
import com.zalvino.nobelapp.host.CallingRoutes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for libwoowtalk, the VoIP engine under com.velvevel.talk.api, which is native and absent. The Robolectric
 * shadows of the api.jni *Native classes beside this one (robolectric.properties names them) do its work; this class
 * keeps what it holds: each native object, known to the Java side by a handle, and each instance's queue of events.
 * As the engine does, it hands its events to the instance's MessagePump, whose NativeEventDispacher.DispatchMessages
 * runs them on the main thread: each calls a Signal* method of the Java object that the event is for.
 * Its platform (the SIP accounts and what a call costs) is the backend stand-in's, through CallingRoutes.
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

        MediaEngine(Instance instance) {
            this.instance = instance;
        }
    }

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
}
