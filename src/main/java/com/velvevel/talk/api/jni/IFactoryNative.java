/*
 * Declares the static native calls that create new native objects or copy existing ones. Each call
 * takes a long handle first and returns a long, the same kind of value that the other classes in
 * this package take as their first argument. The native side finds each method by package, class,
 * name and signature, so renaming, moving or retyping any of them breaks the binding. Calling any
 * of them before the implementing library is loaded throws UnsatisfiedLinkError.
 */
package com.velvevel.talk.api.jni;

public class IFactoryNative
{
	/**
	 * The private constructor stops instantiation, so the class serves only as a holder for static
	 * native declarations.
	 */
	private IFactoryNative() {}
	
	/**
	 * Each Copy method takes the handle and then the long of the object to copy, and returns a
	 * long. Both arguments are long, so swapping them still compiles.
	 */
	public static native long CopyIAddressBookItem(long nHandle, long nIAddressBookItem);
	
	public static native long CopyIContactInfo(long nHandle, long nIContactInfo);
	
	public static native long CopyIConversation(long nHandle, long nIConversation);
	
	public static native long CopyIDevice(long nHandle, long nIDevice);
	
	public static native long CopyIField(long nHandle, long nIField);
	
	public static native long CopyIFollowup(long nHandle, long nIFollowup);
	
	public static native long CopyIHistoryItem(long nHandle, long nIHistoryItem);
	
	public static native long CopyIJid(long nHandle, long nIJid);
	
	public static native long CopyIOnlineItem(long nHandle, long nIOnlineItem);
	
	public static native long CopyIPrivacyListItem(long nHandle, long nIPrivacyListItem);
	
	public static native long CopyIRosterItem(long nHandle, long nIRosterItem);
	
	public static native long CopyISubscription(long nHandle, long nISubscription);
	
	public static native long CreateIAddressBookItem(long nHandle);
	
	public static native long CreateIArchiver(long nHandle, String sName);
	
	public static native long CreateIChatStateNotificationMessage(long nHandle);
	
	public static native long CreateICloudFileNotification(long nHandle);
	
	public static native long CreateIContactInfo(long nHandle);
	
	/**
	 * The participants are passed as a Java long array next to the author's long value.
	 */
	public static native long CreateIConversationParticipantsChangeNotification(long nHandle, long nAuthorID, long[] anParticipants);
	
	public static native long CreateIConversationRenameNotification(long nHandle, long nAuthorID, String sNewName);
	
	/**
	 * CreateIDateTime, CreateIJid and CreateIParticipant are overloaded. The native side tells
	 * each pair apart only by its JNI signature, for example (J)J here and (JJI)J below, so
	 * changing a parameter type breaks the binding.
	 */
	public static native long CreateIDateTime(long nHandle);
	
	public static native long CreateIDateTime(long nHandle, long nTimestampUTC, int nOffset);
	
	public static native long CreateIDevice(long nHandle, String sLabel, String sOSName);
	
	public static native long CreateIField(long nHandle);
	
	public static native long CreateIFollowup(long nHandle);
	
	public static native long CreateIGeoLocation(long nHandle);
	
	public static native long CreateIHideMessageDateTime(long nHandle, String sItemID, long nDateTime);
	
	public static native long CreateIHideMessageTS(long nHandle, String sItemID, long nTimestampUTC);
	
	/**
	 * The handle, conversation, start and end timestamps and page size are all long, followed by
	 * the item id string. Any two of the long parameters after the handle can be swapped without a
	 * compile error.
	 */
	public static native long CreateIHistoryRequest(long nHandle, long nConversationID, long nStartTimestamp, long nEndTimestamp, long nPageSize, String sItemID);
	
	public static native long CreateIJid(long nHandle);
	
	public static native long CreateIJid(long nHandle, String sJid);
	
	public static native long CreateIMessage(long nHandle);
	
	public static native long CreateIParticipant(long nHandle, long nJid);
	
	public static native long CreateIParticipant(long nHandle, String sJid);
	
	public static native long CreateIPrivacyListItem(long nHandle);
	
	public static native long CreateIPrivateSessionNotification(long nHandle, String sItemID, long nPrivatePeerID, String sLastItemID);
	
	public static native long CreateIProxySettings(long nHandle);
	
	public static native long CreateIRosterItem(long nHandle);
	
	public static native long CreateISettingBoolean(long nHandle, int nType, boolean bValue);
	
	public static native long CreateISettingDateTime(long nHandle, int nType, long nUTC, long nApplicableTo);
	
	public static native long CreateISettingTs(long nHandle, int nType, long nUTC, String sApplicableTo);
	
	public static native long CreateISharedContact(long nHandle);
	
	public static native long CreateIStatus(long nHandle);
	
	public static native long CreateIStickerNotification(long nHandle);
	
	public static native long CreateIStreamEncryption(long nHandle);
	
	public static native long CreateISubscription(long nHandle);
}
