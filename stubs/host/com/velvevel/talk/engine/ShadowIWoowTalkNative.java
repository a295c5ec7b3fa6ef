package com.velvevel.talk.engine;

import com.velvevel.talk.api.impl.WoowTalkImpl;
import com.velvevel.talk.api.jni.IWoowTalkNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's instance (libwoowtalk stand-in, see VoipEngine): made with its media engine and its object factory. */
@Implements(IWoowTalkNative.class)
public class ShadowIWoowTalkNative {

    @Implementation
    protected static long Alloc(Class<WoowTalkImpl> objclass) {
        return VoipEngine.add(new VoipEngine.Instance());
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

    @Implementation
    protected static void Release(long nativeInstance) {
        VoipEngine.Instance instance = VoipEngine.get(nativeInstance, VoipEngine.Instance.class);
        if (instance == null) return;
        VoipEngine.release(instance.mediaEngine);
        VoipEngine.release(instance.factory);
        VoipEngine.release(nativeInstance);
    }
}
