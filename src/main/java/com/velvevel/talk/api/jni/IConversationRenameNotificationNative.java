/*
 * Static JNI getters for a native conversation-rename notification, with no setters. The name
 * comes back as a String, and the ids and timestamp as longs.
 */
package com.velvevel.talk.api.jni;

public class IConversationRenameNotificationNative {

    private IConversationRenameNotificationNative() {
    }

    public static native long AuthorID(long nativeObject);
    public static native long ConversationID(long nativeObject);
    public static native String Id(long nativeObject);
    public static native String Name(long nativeObject);
    public static native void Release(long nativeObject);
    public static native long Timestamp(long nativeObject);
}
