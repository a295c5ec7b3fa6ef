/*
 * Static JNI getters for a native conversation, plus Release. Participants come back as an array
 * of longs and the type as an int.
 */
package com.velvevel.talk.api.jni;

public class IConversationNative {

    private IConversationNative() {
    }

    public static native long[] GetParticipants(long nativeObject);
    public static native long Id(long nativeObject);
    public static native long LastActivity(long nativeObject);
    public static native String Name(long nativeObject);
    public static native void Release(long nativeObject);
    public static native int Type(long nativeObject);
    public static native long UnreadCount(long nativeObject);
}
