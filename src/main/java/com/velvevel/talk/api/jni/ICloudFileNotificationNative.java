/*
 * Static JNI getters and setters for a native cloud-file notification, reached by handle. They
 * cover file name, MIME type, hash, URLs, size, dimensions and duration, plus the id,
 * conversation, author and timestamp. Setters for numeric fields return nothing, while setters
 * taking Strings or the conversation id return a boolean.
 */
package com.velvevel.talk.api.jni;

public class ICloudFileNotificationNative {

    private ICloudFileNotificationNative() {
    }

    /**
     * Author, conversation and timestamp are read as longs. Only the conversation has a setter
     * here, so author and timestamp are read-only through this class.
     */
    public static native long AuthorID(long nativeObject);
    public static native long ConversationID(long nativeObject);
    public static native long Duration(long nativeObject);
    public static native String Hash(long nativeObject);
    public static native long Height(long nativeObject);
    public static native String Id(long nativeObject);
    public static native String MimeType(long nativeObject);
    public static native String Name(long nativeObject);
    public static native void Release(long nativeObject);
    public static native boolean SetConversationID(long nativeObject, long conversationId);
    public static native void SetDuration(long nativeObject, long duration);
    public static native boolean SetHash(long nativeObject, String hash);
    public static native void SetHeight(long nativeObject, long height);
    public static native boolean SetId(long nativeObject, String id);
    public static native boolean SetMimeType(long nativeObject, String mimeType);
    public static native boolean SetName(long nativeObject, String name);
    public static native void SetSize(long nativeObject, long size);
    public static native boolean SetThumbnailUrl(long nativeObject, String thumbnailUrl);
    public static native boolean SetUrl(long nativeObject, String url);
    public static native void SetWidth(long nativeObject, long width);
    /**
     * Size is read and written as a long, like width, height and duration.
     */
    public static native long Size(long nativeObject);
    public static native String ThumbnailUrl(long nativeObject);
    public static native long Timestamp(long nativeObject);
    public static native String Url(long nativeObject);
    public static native long Width(long nativeObject);
}
