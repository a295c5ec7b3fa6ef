package com.velvevel.talk.engine;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.jni.ICallInstanceNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A call of the engine (libwoowtalk stand-in, see VoipEngine): hang-up, mute, DTMF and what it is. */
@Implements(ICallInstanceNative.class)
public class ShadowICallInstanceNative {

    private static final String DTMF_KEYS = "0123456789*#";

    @Implementation
    protected static void AttachJavaObject(long nativeObject, ICallInstance javaObject) {
        VoipEngine.Call call = VoipEngine.get(nativeObject, VoipEngine.Call.class);
        if (call != null) call.javaObject = javaObject;
    }

    @Implementation
    protected static String GetId(long nativeObject) {
        VoipEngine.Call call = VoipEngine.get(nativeObject, VoipEngine.Call.class);
        return call == null ? null : call.id;
    }

    @Implementation
    protected static long GetConferenceJid(long nativeObject) {
        VoipEngine.Call call = VoipEngine.get(nativeObject, VoipEngine.Call.class);
        return call == null ? 0 : call.conference;
    }

    /** Outgoing calls only: the engine stand-in takes no incoming ones. */
    @Implementation
    protected static boolean IsIncomingCall(long nativeObject) {
        return false;
    }

    @Implementation
    protected static void Hangup(long nativeObject, int callDisconnectReason) {
        VoipEngine.Call call = VoipEngine.get(nativeObject, VoipEngine.Call.class);
        if (call != null) VoipEngine.end(call, 8, callDisconnectReason);     // SENT_HANGUP
    }

    @Implementation
    protected static void SetMute(long nativeObject, boolean mute) {
        VoipEngine.Call call = VoipEngine.get(nativeObject, VoipEngine.Call.class);
        if (call != null) call.muted = mute;
    }

    @Implementation
    protected static boolean IsMuted(long nativeObject) {
        VoipEngine.Call call = VoipEngine.get(nativeObject, VoipEngine.Call.class);
        return call != null && call.muted;
    }

    /** Sends the key (0-9, 10 = *, 11 = #) to the far end of a connected call. */
    @Implementation
    protected static boolean PressDTMF(long nativeObject, int digit) {
        VoipEngine.Call call = VoipEngine.get(nativeObject, VoipEngine.Call.class);
        if (call == null || digit < 0 || digit >= DTMF_KEYS.length()) return false;
        synchronized (call) {
            if (call.ended || call.connectedAt == 0) return false;
            call.dtmf.append(DTMF_KEYS.charAt(digit));
            return true;
        }
    }
}
