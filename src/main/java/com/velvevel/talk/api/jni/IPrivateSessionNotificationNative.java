/*
 * Native calls on a private-session notification handle. It offers common item fields, the private
 * peer, the last received item, and an int status and type.
 */
package com.velvevel.talk.api.jni;

public class IPrivateSessionNotificationNative
{
	private IPrivateSessionNotificationNative() {}
	
	public static native long AuthorID(long nHandle);
	
	public static native long ConversationID(long nHandle);
	
	public static native String Id(long nHandle);
	
	public static native String LastReceivedItemId(long nHandle);
	
	public static native long LastReceivedItemTimestamp(long nHandle);
	
	public static native long PrivatePeerID(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native boolean SetConversationID(long nHandle, long nConversationID);
	
	/**
	 * SetStatus and SetType each take a single int after the handle and return nothing, so
	 * swapping the two calls compiles and reports no result.
	 */
	public static native void SetStatus(long nHandle, int nType);
	
	public static native void SetType(long nHandle, int nType);
	
	public static native int Status(long nHandle);
	
	public static native long Timestamp(long nHandle);
	
	public static native int Type(long nHandle);
}
