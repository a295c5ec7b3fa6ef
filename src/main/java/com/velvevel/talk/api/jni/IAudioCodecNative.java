/*
 * Static JNI getters for a native audio codec description, plus Release and SendCapability; each
 * takes the codec handle.
 */
package com.velvevel.talk.api.jni;

public class IAudioCodecNative {

    private IAudioCodecNative() {
    }

    public static native int GetBitrate(long nativeObject);
    public static native int GetChannels(long nativeObject);
    public static native int GetClockrate(long nativeObject);
    public static native int GetId(long nativeObject);
    public static native String GetName(long nativeObject);
    public static native int GetPreference(long nativeObject);
    public static native void Release(long nativeObject);
    public static native boolean SendCapability(long nativeObject);
}
