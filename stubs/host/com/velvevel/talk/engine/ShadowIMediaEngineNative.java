package com.velvevel.talk.engine;

import com.velvevel.talk.api.IMediaEngine;
import com.velvevel.talk.api.jni.IMediaEngineNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** The engine's media engine (libwoowtalk stand-in, see VoipEngine): places calls. */
@Implements(IMediaEngineNative.class)
public class ShadowIMediaEngineNative {

    @Implementation
    protected static void AttachJavaObject(long nHandle, IMediaEngine cMedia) {
        VoipEngine.MediaEngine mediaEngine = VoipEngine.get(nHandle, VoipEngine.MediaEngine.class);
        if (mediaEngine != null) mediaEngine.javaObject = cMedia;
    }

    /** Starts a call to the address; its progress comes as events (OnCallCreate, ..., session states). */
    @Implementation
    protected static boolean PlaceCall(long nHandle, long nTarget, boolean bVideo) {
        VoipEngine.MediaEngine mediaEngine = VoipEngine.get(nHandle, VoipEngine.MediaEngine.class);
        return mediaEngine != null && VoipEngine.placeCall(mediaEngine, VoipEngine.get(nTarget, VoipEngine.Jid.class));
    }

    /** The call that has the audio (null: none, as while a GSM call holds it). */
    @Implementation
    protected static boolean SetFocus(long nHandle, long nId) {
        return VoipEngine.get(nHandle, VoipEngine.MediaEngine.class) != null;
    }

    /** After each test: the far end answers again, and no call is in progress. */
    @Resetter
    public static void reset() {
        VoipEngine.reset();
    }
}
