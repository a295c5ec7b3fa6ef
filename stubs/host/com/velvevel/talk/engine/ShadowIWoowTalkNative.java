package com.velvevel.talk.engine;

import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.impl.WoowTalkImpl;
import com.velvevel.talk.api.jni.IWoowTalkNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's instance (libwoowtalk stand-in, see VoipEngine): made with its media engine, its object factory and its
 * message pump; logs in to the platform and out.
 */
@Implements(IWoowTalkNative.class)
public class ShadowIWoowTalkNative {

    @Implementation
    protected static long Alloc(Class<WoowTalkImpl> objclass) {
        VoipEngine.Instance instance = new VoipEngine.Instance();
        long handle = VoipEngine.add(instance);
        VoipEngine.startPump(handle, instance);
        return handle;
    }

    @Implementation
    protected static void AttachObject(long nativeInstance, IWoowTalk obj) {
        VoipEngine.Instance instance = VoipEngine.get(nativeInstance, VoipEngine.Instance.class);
        if (instance != null) instance.javaObject = obj;
    }

    @Implementation
    protected static long GetMediaEngine(long nativeInstance) {
        VoipEngine.Instance instance = VoipEngine.get(nativeInstance, VoipEngine.Instance.class);
        return instance == null ? 0 : instance.mediaEngine;
    }

    @Implementation
    protected static long GetFactory(long nativeInstance) {
        VoipEngine.Instance instance = VoipEngine.get(nativeInstance, VoipEngine.Instance.class);
        return instance == null ? 0 : instance.factory;
    }

    /** Starts the login; its outcome comes as an event (OnLoginCompleted or OnLoginFailed). */
    @Implementation
    protected static boolean Login(long nativeInstance, String username, String password) {
        VoipEngine.Instance instance = VoipEngine.get(nativeInstance, VoipEngine.Instance.class);
        if (instance == null || username == null || username.isEmpty()) return false;
        VoipEngine.login(instance, username, password);
        return true;
    }

    @Implementation
    protected static boolean Logout(long nativeInstance) {
        VoipEngine.Instance instance = VoipEngine.get(nativeInstance, VoipEngine.Instance.class);
        if (instance == null || instance.user == null) return false;
        instance.user = null;
        VoipEngine.post(instance, () -> VoipEngine.signal(instance.javaObject, "SignalOnLogoutCompleted"));
        return true;
    }

    @Implementation
    protected static boolean UserLoggedIn(long nativeInstance) {
        VoipEngine.Instance instance = VoipEngine.get(nativeInstance, VoipEngine.Instance.class);
        return instance != null && instance.user != null;
    }

    @Implementation
    protected static void Release(long nativeInstance) {
        VoipEngine.Instance instance = VoipEngine.get(nativeInstance, VoipEngine.Instance.class);
        if (instance == null) return;
        instance.user = null;
        instance.events.clear();
        VoipEngine.release(instance.mediaEngine);
        VoipEngine.release(instance.factory);
        VoipEngine.release(nativeInstance);
    }
}
