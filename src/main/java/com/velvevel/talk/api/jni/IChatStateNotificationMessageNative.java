/*
 * Static JNI getters and setters for a native chat-state notification. Author, conversation and
 * timestamp come back as longs, and the chat state and type come back as ints.
 */
package com.velvevel.talk.api.jni;

public class IChatStateNotificationMessageNative {

    private IChatStateNotificationMessageNative() {
    }

    public static native long AuthorID(long nativeObject);
    public static native int ChatStateNotifications(long nativeObject);
    public static native long ConversationID(long nativeObject);
    public static native String Id(long nativeObject);
    public static native void Release(long nativeObject);
    /**
     * Sets the chat state as a plain int, the same form in which ChatStateNotifications returns
     * it.
     */
    public static native void SetChatStateNotifications(long nativeObject, int position);
    public static native boolean SetConversationID(long nativeObject, long jid);
    public static native boolean SetId(long nativeObject, String id);
    public static native long Timestamp(long nativeObject);
    public static native int Type(long nativeObject);
}
