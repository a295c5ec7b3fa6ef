package com.velvevel.talk.engine;

import com.velvevel.talk.api.jni.NativeUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's utilities (libwoowtalk stand-in, see VoipEngine): the network that its connection used is gone. */
@Implements(NativeUtils.class)
public class ShadowNativeUtils {

    @Implementation
    protected static void DisconnectWithNetworkIssue(long nativeInstance) {
        VoipEngine.Instance instance = VoipEngine.get(nativeInstance, VoipEngine.Instance.class);
        if (instance != null) VoipEngine.disconnect(instance);
    }
}
