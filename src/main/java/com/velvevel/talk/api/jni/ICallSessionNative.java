/*
 * Static JNI entry points for one native call session. They report its identity, its state as an
 * int and its quality figures as floats, and they start or stop a remote renderer passed as a
 * long.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.ICallSession;

public class ICallSessionNative {

    private ICallSessionNative() {
    }

    /**
     * Passes the ICallSession Java object to native code together with the session handle.
     */
    public static native void AttachJavaObject(long nativeObject, ICallSession javaObject);
    public static native float GetCurrentAudioQuality(long nativeObject);
    public static native float GetCurrentVideoRcvQuality(long nativeObject);
    public static native float GetCurrentVideoSendQuality(long nativeObject);
    public static native String GetId(long nativeObject);
    public static native long GetJid(long nativeObject);
    public static native int GetSessionState(long nativeObject);
    public static native boolean IsMixer(long nativeObject);
    public static native boolean IsSip(long nativeObject);
    public static native boolean IsVideoMuted(long nativeObject);
    public static native boolean StartRemoteRenderer(long nativeObject, long renderer);
    public static native boolean StopRemoteRenderer(long nativeObject);
}
