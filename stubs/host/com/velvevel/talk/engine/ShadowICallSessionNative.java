package com.velvevel.talk.engine;

import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.jni.ICallSessionNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A call's session with its far end (libwoowtalk stand-in, see VoipEngine): its state and address. */
@Implements(ICallSessionNative.class)
public class ShadowICallSessionNative {

    @Implementation
    protected static void AttachJavaObject(long nativeObject, ICallSession javaObject) {
        VoipEngine.Session session = VoipEngine.get(nativeObject, VoipEngine.Session.class);
        if (session != null) session.javaObject = javaObject;
    }

    @Implementation
    protected static String GetId(long nativeObject) {
        VoipEngine.Session session = VoipEngine.get(nativeObject, VoipEngine.Session.class);
        return session == null ? null : session.id;
    }

    @Implementation
    protected static int GetSessionState(long nativeObject) {
        VoipEngine.Session session = VoipEngine.get(nativeObject, VoipEngine.Session.class);
        return session == null ? -1 : session.state;
    }

    @Implementation
    protected static long GetJid(long nativeObject) {
        VoipEngine.Session session = VoipEngine.get(nativeObject, VoipEngine.Session.class);
        return session == null ? 0 : session.jid;
    }

    /** A number reached through the SIP gateway, not a conference mixer. */
    @Implementation
    protected static boolean IsSip(long nativeObject) {
        return VoipEngine.get(nativeObject, VoipEngine.Session.class) != null;
    }
}
