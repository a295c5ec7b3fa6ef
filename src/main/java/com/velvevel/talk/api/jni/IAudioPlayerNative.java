/*
 * Static JNI entry points for a native audio player, reached by handle. They cover file playback
 * control and queries for position, duration and output level. AttachJavaObject hands an
 * IAudioPlayer Java object to native code together with the player handle.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IAudioPlayer;

public class IAudioPlayerNative {

    private IAudioPlayerNative() {
    }

    public static native void AttachJavaObject(long nativeObject, IAudioPlayer javaObject);
    public static native int  GetCurrentOutputLevel(long nativeObject);
    public static native int  GetFileDuration(long nativeObject, String fileName);
    public static native int  GetPlaybackPosition(long nativeObject);
    public static native boolean IsPlayingFile(long nativeObject);
    public static native boolean PlayFile(long nativeObject, String fileName, boolean loop);
    public static native boolean StopPlaying(long nativeObject);
}
