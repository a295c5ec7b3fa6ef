/*
 * Static JNI entry points for a native call, each taking the call's handle. They cover accepting,
 * rejecting and hanging up, mute state, DTMF, conference participants, playout recording and the
 * local renderer window. AttachJavaObject passes an ICallInstance to native code, and GetSessions
 * returns the call's sessions as an array of longs.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.ICallInstance;

public class ICallInstanceNative {

    private ICallInstanceNative() {
    }

    public static native boolean Accept(long nativeObject, boolean useVideo);
    public static native boolean AddParticipant(long nativeObject, long jid, String displayName);
    public static native void AttachJavaObject(long nativeObject, ICallInstance javaObject);
    public static native boolean CleanupLocalRendererWindow(long nativeObject);
    public static native String GetBindingId(long nativeObject);
    public static native String GetCallReplacedId(long nativeObject);
    public static native long GetConferenceJid(long nativeObject);
    public static native String GetId(long nativeObject);
    public static native long[] GetSessions(long nativeObject);
    /**
     * Hangup returns nothing while Reject returns a boolean, although both take the same int
     * reason code.
     */
    public static native void Hangup(long nativeObject, int callDisconnectReason);
    public static native boolean HasConferenceCallSupport(long nativeObject);
    public static native boolean IsFocusCall(long nativeObject);
    public static native boolean IsIncomingCall(long nativeObject);
    public static native boolean IsMuted(long nativeObject);
    public static native boolean IsRecordingPlayout(long nativeObject);
    public static native boolean IsVideoMuted(long nativeObject);
    public static native boolean PressDTMF(long nativeObject, int digit);
    public static native boolean Reject(long nativeObject, int callDisconnectReason);
    /**
     * Takes the renderer as a long, the same form in which VideoRenderImpl passes its
     * VideoRenderer handle to a StartCallback.
     */
    public static native boolean SetLocalRendererWindow(long nativeObject, long renderer);
    public static native void SetMute(long nativeObject, boolean mute);
    public static native void SetMuteVideo(long nativeObject, boolean mute);
    public static native boolean ShouldAutoAnswer(long nativeObject);
    public static native boolean ShouldAutoAnswerWithVideo(long nativeObject);
    public static native boolean StartRecordingPlayout(long nativeObject, String fileName);
    public static native boolean StopRecordingPlayout(long nativeObject);
    /**
     * Here and in AddParticipant, Jid arguments are passed as longs rather than as Java Jid
     * objects.
     */
    public static native boolean UpdateConferenceJid(long nativeObject, long jid);
}
