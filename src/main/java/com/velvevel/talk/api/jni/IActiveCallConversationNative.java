/*
 * Static JNI accessors for a native active-call record, each taking the record's handle; the class
 * cannot be instantiated.
 */
package com.velvevel.talk.api.jni;

public class IActiveCallConversationNative {

    private IActiveCallConversationNative() {
    }

    public static native String GetCallID(long nativeObject);
    public static native long   GetConversationID(long nativeObject);
    public static native long   GetInitiatorJid(long nativeObject);
}
