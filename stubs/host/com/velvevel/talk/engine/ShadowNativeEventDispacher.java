package com.velvevel.talk.engine;

import com.velvevel.talk.api.jni.NativeEventDispacher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's side of the message pump (libwoowtalk stand-in, see VoipEngine): runs the instance's queued events. */
@Implements(NativeEventDispacher.class)
public class ShadowNativeEventDispacher {

    @Implementation
    protected static void DispatchMessages(long nativeInstance, boolean hasMessage) {
        VoipEngine.Instance instance = VoipEngine.get(nativeInstance, VoipEngine.Instance.class);
        if (instance != null) VoipEngine.dispatch(instance);
    }
}
