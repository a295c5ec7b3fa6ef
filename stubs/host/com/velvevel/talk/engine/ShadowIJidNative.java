package com.velvevel.talk.engine;

import com.velvevel.talk.api.jni.IJidNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** An address of the engine (libwoowtalk stand-in, see VoipEngine), "node@domain/resource". */
@Implements(IJidNative.class)
public class ShadowIJidNative {

    @Implementation
    protected static boolean SetJidStr(long nHandle, String sFullJid) {
        VoipEngine.Jid jid = VoipEngine.get(nHandle, VoipEngine.Jid.class);
        if (jid == null || sFullJid == null || !sFullJid.contains("@")) return false;
        jid.value = sFullJid;
        return true;
    }

    @Implementation
    protected static String JidStr(long nHandle) {
        VoipEngine.Jid jid = VoipEngine.get(nHandle, VoipEngine.Jid.class);
        return jid == null ? null : jid.value;
    }

    /** The address without its resource. */
    @Implementation
    protected static String BareJidStr(long nHandle) {
        VoipEngine.Jid jid = VoipEngine.get(nHandle, VoipEngine.Jid.class);
        return jid == null || jid.value == null ? null : jid.value.replaceFirst("/.*$", "");
    }

    @Implementation
    protected static void Release(long nHandle) {
        if (VoipEngine.get(nHandle, VoipEngine.Jid.class) != null) VoipEngine.release(nHandle);
    }
}
