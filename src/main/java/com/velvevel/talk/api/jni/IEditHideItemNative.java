/*
 * Static JNI getters for a native EditHide item. Conversation id and timestamps come back as
 * longs, the item id and edited body as Strings, and the type as an int.
 */
package com.velvevel.talk.api.jni;

public class IEditHideItemNative {

    private IEditHideItemNative() {
    }

    public static native long ConversationID(long nativeObject);
    public static native long EditHideTimestamp(long nativeObject);
    public static native String EditedBody(long nativeObject);
    public static native String Id(long nativeObject);
    public static native long Timestamp(long nativeObject);
    public static native int Type(long nativeObject);

}
