/*
 * Read-only native getters on a friend-request-acceptance history item. Author and conversation
 * are long, the id is a String and the type is an int.
 */
package com.velvevel.talk.api.jni;

public class IFriendRequestAcceptanceHistoryItemNative
{
	private IFriendRequestAcceptanceHistoryItemNative() {}
	
	public static native long AuthorID(long nHandle);
	
	public static native long ConversationID(long nHandle);
	
	public static native String Id(long nHandle);
	
	public static native long Timestamp(long nHandle);
	
	public static native int Type(long nHandle);
}
