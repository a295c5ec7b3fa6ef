/*
 * Declares the Java side of a JNI bridge: a holder of static native methods that cannot be
 * instantiated, so no method body here runs in Java. Alloc takes the WoowTalkImpl class and
 * returns a long. Every other method takes a long nativeInstance as its first argument.
 * Native-side objects travel as long values or long arrays rather than as Java references. Most
 * calls return a boolean, a String or a long handle. Calling any of these methods before its
 * native library is loaded throws UnsatisfiedLinkError.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.impl.WoowTalkImpl;

public class IWoowTalkNative {
	private IWoowTalkNative() {
		/* Not instantiable */
	}

	/**
	 * Takes the WoowTalkImpl Class object rather than an instance, and it is the only method here
	 * with no nativeInstance parameter.
	 */
	static public native long Alloc ( Class<WoowTalkImpl> objclass );
	/**
	 * The handle is a plain long with no tracking on the Java side, so the caller must pair it
	 * with the value that Alloc returned.
	 */
	static public native void Release ( long nativeInstance );
	/**
	 * Hands a Java IWoowTalk reference to native code along with the handle; no other method here
	 * takes an object of the API's own interface types.
	 */
	static public native void AttachObject( long nativeInstance, IWoowTalk obj);
	static public native void SetAppIdentifier( long nativeInstance, String appIdentifier, String appVersion );
	static public native boolean SetConnectionServer( long nativeInstance, String Server, int port );
	static public native boolean SetDeviceID( long nativeInstance, String clientID, int clientType, String apiVersion );
	
	//logging
	static public native boolean SetLogToFile( long nativeInstance, String filename );
	/**
	 * Overload of the two-argument form that adds a long size limit, named in megabytes; the
	 * two-argument form passes no limit.
	 */
	static public native boolean SetLogToFile( long nativeInstance, String filename, long maxLogFileSizeInMB );
	static public native boolean SetLogsEncryptionKey ( long nativeInstance, String Key );	
	
	static public native boolean SetXMPPDumpToFile( long nativeInstance, String filename );
	/**
	 * Same pair of overloads as SetLogToFile, here for the XMPP dump file.
	 */
	static public native boolean SetXMPPDumpToFile( long nativeInstance, String filename, long maxLogFileSizeInMB );

	static public native String ApiVersion( long nativeInstance );

	static public native boolean Login (long nativeInstance, String username, String password);
	static public native boolean Logout (long nativeInstance );

	static public native boolean UserLoggedIn(long nativeInstance);
	static public native boolean UserInOfflineMode(long nativeInstance);

	/**
	 * Returns a long handle to a native object rather than a Java object.
	 */
	static public native long GetFactory ( long nativeInstance );

	/**
	 * GetProxySettings returns the proxy object as a long and SetProxySettings takes it as a long,
	 * so a value from the getter can be handed straight to the setter.
	 */
	static public native long GetProxySettings ( long nativeInstance );
	static public native boolean SetProxySettings ( long nativeInstance, long nativeProxyObject );

	static public native long GetMediaEngine( long nativeInstance );

	static public native boolean SetAPICachingPath( long nativeInstance, String path );
	
	//Setter methods
	static public native boolean SendMessage( long nativeInstance, long nativeMessage );
	static public native boolean SendAddressBookItemUpdate( long nativeInstance,  long nativeContactPerson );
	static public native boolean SendContactInfoUpdate( long nativeInstance, long nativeContactInfo );
	static public native boolean SendSubscription( long nativeInstance, long nativeNotificationInfo );
	static public native boolean SendRosterGroupUpdate( long nativeInstance, String oldGroupName, String newGroupName );
	/**
	 * Unlike the other Send and Remove calls, it returns a long instead of a boolean; it takes the
	 * participant as a String jid but the conversation as a long.
	 */
	static public native long AddConversationParticipant(long nativeInstance,  long nativeConversation , String conversationParticipantJid );
	static public native boolean RemoveConversationParticipant(long nativeInstance, long nativeSessionParticipant );
	static public native boolean SendChatStateNotificationMessage(long nativeInstance, long nativeChatState);
	static public native boolean RequestConversationHistory(long nativeInstance,  long nativeHistoryRequest);
	static public native boolean RequestContactInfoList(long nativeInstance,  long nativeIJidSet);
	/**
	 * Takes the jid set as a long array, one element per native object, whereas
	 * RequestContactInfoList takes a single long for its set.
	 */
	static public native boolean RequestContactPresence(long nativeInstance,  long[] nativeIJidSet );
	static public native boolean RequestEditHideUpdates(long nativeInstance,  long conversationId,
													      long lastUpdate );
	/**
	 * conversationId, itemId and lastUpdate are plain longs, while key and data are passed as
	 * strings beside them.
	 */
	static public native boolean StoreHistoryLocalMetadata(long nativeInstance,  long conversationId,
													   long itemId, String key,
													   long lastUpdate, String data );
	static public native boolean PushStatus(long nativeInstance,  long status);
	/**
	 * The time is passed as a plain long, not as an IDateTime object.
	 */
	static public native boolean PushReadNotification(long nativeInstance,  long  dateTime);
	static public native boolean RequestPrivacy(long nativeInstance,  long nativeFetchPrivacyType);
	/**
	 * Batch calls like this one, SendRosterUpdate and SendUserSettingsUpdate take a long array,
	 * one element per native item.
	 */
	static public native boolean SendPrivacyItemsUpdate(long nativeInstance,  long[] nativePrivacyItem);
	static public native boolean RequestRoster(long nativeInstance, long nativeFetchRosterType);
	static public native boolean SendRosterUpdate(long nativeInstance, long[] nativeRosterItem);
	/**
	 * Group names cross as a String array, so the order the native side receives is the array
	 * order.
	 */
	static public native boolean SendGroupOrder(long nativeInstance, String[] groupNamesVector);
	static public native boolean RequestAddressBook(long nativeInstance, long nativeFetchAddressBook);
	static public native boolean RequestUserSettings( long nativeInstance );
	static public native boolean SendUserSettingsUpdate(long nativeInstance, long[] nativeSetting);
	static public native boolean SendSticker( long nativeInstance, long sticker );
	static public native boolean SendGeoLocation(long nativeInstance, long geolocation);
	static public native boolean SendSharedContact(long nativeInstance, long contact);
	static public native boolean SendSharedCloudFile(long nativeInstance, long sharedCloudFile );

    /**
     * streamId is passed as a long, and initiator is a boolean that states which side of the
     * session the caller is.
     */
    static public native boolean StreamEncryptionPrivateSessionInit(long nativeInstance, long nativeNotificationInfo, long streamId, boolean initiator);
    
  //Private Session
    static public native String SendPrivateSessionNotification(long nativeInstance, long nativeNotification);
    /**
     * Returns a String rather than a boolean, as SendPrivateSessionNotification does.
     */
    static public native String SendPrivateScreenshotTaken(long nativeInstance, long nativeSession);
	/**
	 * One call covers both directions: the encrypt flag selects between them, with inputFile and
	 * outputFile given as path strings.
	 */
	static public native boolean PrivateSessionFileEncryption(long nativeInstance, long nativeSession, String inputFile, String outputFile, boolean encrypt);
	
    
	//Conversation
	static public native boolean RequestConversationsList(long nativeInstance, long startDate, long endDate, int pageSize, long requestId);
	static public native boolean RequestConversationInfo(long nativeInstance, long nativeChatSessionId);
	/**
	 * Message references go as a long array together with the chat session id.
	 */
	static public native boolean HideMessages(long nativeInstance,  long chatSessionId, long[] nativeMsgRefs);
	static public native boolean RenameConversation(long nativeInstance, long nativeRenameSession);
	static public native boolean RequestFollowupList(long nativeInstance,  long nativeFollowupRequestType);   
	static public native boolean SendFollowupUpdate(long nativeInstance,  long nativeFollowupUpdate);     
	static public native boolean SendConversationSeen(long nativeInstance,  long nativeConversationSeenSession);

    static public native boolean RequestRoomList(long nativeInstance, long roomRequest);

	static public native long GetLoggedJid(long nativeInstance);
	
	
	/**
	 * Passes the capability as an int code and returns an int version.
	 */
	static public native int GetClientCapabilityVersion(long nativeInstance, int nativeClientCapability);
}
