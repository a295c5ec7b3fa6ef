package com.velvevel.talk.engine;

import com.velvevel.talk.api.jni.IFactoryNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The engine's object factory (libwoowtalk stand-in, see VoipEngine). */
@Implements(IFactoryNative.class)
public class ShadowIFactoryNative {

    /** An empty address, set with IJidNative.SetJidStr. */
    @Implementation
    protected static long CreateIJid(long nHandle) {
        return VoipEngine.get(nHandle, VoipEngine.Factory.class) == null ? 0 : VoipEngine.add(new VoipEngine.Jid(null));
    }

    /** An archiver (IArchiverNative), which zips the files handed to it. */
    @Implementation
    protected static long CreateIArchiver(long nHandle, String sName) {
        return VoipEngine.get(nHandle, VoipEngine.Factory.class) == null ? 0 : VoipEngine.add(new ShadowIArchiverNative.Archiver());
    }
}
