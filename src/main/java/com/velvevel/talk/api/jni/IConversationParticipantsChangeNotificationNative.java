/*
 * Static JNI getters for a native notification about a change in a conversation's participants,
 * with no setters. The affected participants arrive as a long array, and IsNew is a separate
 * boolean.
 */
package com.velvevel.talk.api.jni;

public class IConversationParticipantsChangeNotificationNative {

    private IConversationParticipantsChangeNotificationNative() {
    }

    public static native long[] AffectedParticipants(long nativeObject);
    public static native long AuthorID(long nativeObject);
    public static native long ConversationID(long nativeObject);
    public static native String Id(long nativeObject);
    public static native boolean IsNew(long nativeObject);
    public static native void Release(long nativeObject);
    public static native long Timestamp(long nativeObject);
}
