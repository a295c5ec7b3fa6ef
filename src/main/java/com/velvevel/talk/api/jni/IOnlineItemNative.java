/*
 * Native calls on an online item handle. It offers common fields plus To* conversions that return
 * a long per specific kind, covering the same conversions as IHistoryItemNative with chat-state,
 * seen and hide-message added.
 */
package com.velvevel.talk.api.jni;

public class IOnlineItemNative
{
	private IOnlineItemNative() {}
	
	public static native long AuthorID(long nHandle);
	
	public static native long ConversationID(long nHandle);
	
	public static native String Id(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native long Timestamp(long nHandle);
	
	public static native long ToIChatStateNotificationMessage(long nHandle);
	
	public static native long ToICloudFileNotification(long nHandle);
	
	public static native long ToIConversationParticipantsChangeNotification(long nHandle);
	
	public static native long ToIConversationRenameNotification(long nHandle);
	
	public static native long ToIFileTransferHistoryItem(long nHandle);
	
	public static native long ToIFriendRequestAcceptanceHistoryItem(long nHandle);
	
	public static native long ToIGeoLocation(long nHandle);
	
	/**
	 * ToIHideMessages is the only conversion that returns a long array, so one online item can
	 * yield several hide-message values, or none when the array has length zero.
	 */
	public static native long[] ToIHideMessages(long nHandle);
	
	public static native long ToIMessage(long nHandle);
	
	public static native long ToISeen(long nHandle);
	
	public static native long ToISharedContact(long nHandle);
	
	public static native long ToIStickerNotification(long nHandle);
	
	public static native int Type(long nHandle);
}
