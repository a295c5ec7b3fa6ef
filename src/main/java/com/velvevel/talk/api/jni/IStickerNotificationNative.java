/*
 * Native getters and setters on a sticker notification handle. They cover category and sticker
 * ids, url, id, conversation, and metadata looked up by name.
 */
package com.velvevel.talk.api.jni;

public class IStickerNotificationNative
{
	private IStickerNotificationNative() {}
	
	public static native long AuthorID(long nHandle);
	
	public static native long CategoryID(long nHandle);
	
	public static native long ConversationID(long nHandle);
	
	public static native String Id(long nHandle);
	
	/**
	 * Metadata is read by name, and SetMetadata takes a name and a value. Both are plain strings,
	 * so an empty or null name is passed straight through.
	 */
	public static native String Metadata(long nHandle, String sName);
	
	public static native void Release(long nHandle);
	
	/**
	 * SetCategoryID and SetStickerID are void, while the string and conversation setters return a
	 * boolean.
	 */
	public static native void SetCategoryID(long nHandle, long nCategoryID);
	
	public static native boolean SetConversationID(long nHandle, long nConversationID);
	
	public static native boolean SetId(long nHandle, String sId);
	
	public static native boolean SetMetadata(long nHandle, String sName, String sValue);
	
	public static native void SetStickerID(long nHandle, long nStickerID);
	
	public static native boolean SetUrl(long nHandle, String sUrl);
	
	public static native long StickerID(long nHandle);
	
	public static native long Timestamp(long nHandle);
	
	public static native String Url(long nHandle);
}
