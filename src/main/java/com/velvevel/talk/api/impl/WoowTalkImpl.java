package com.velvevel.talk.api.impl;

import android.content.Context;

import com.velvevel.talk.api.IAddressBookItem;
import com.velvevel.talk.api.IChatStateNotificationMessage;
import com.velvevel.talk.api.ICloudFileNotification;
import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IConversation;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IConversationRenameNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IEditHideItem;
import com.velvevel.talk.api.IFactory;
import com.velvevel.talk.api.IFollowup;
import com.velvevel.talk.api.IGeoLocation;
import com.velvevel.talk.api.IHideMessage;
import com.velvevel.talk.api.IHistoryItem;
import com.velvevel.talk.api.IHistoryRequest;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMediaEngine;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.IPrivacyListItem;
import com.velvevel.talk.api.IPrivateSessionNotification;
import com.velvevel.talk.api.IProxySettings;
import com.velvevel.talk.api.IRoom;
import com.velvevel.talk.api.IRosterItem;
import com.velvevel.talk.api.ISetting;
import com.velvevel.talk.api.ISharedContact;
import com.velvevel.talk.api.IStatus;
import com.velvevel.talk.api.IStickerNotification;
import com.velvevel.talk.api.IStreamEncryption;
import com.velvevel.talk.api.ISubscription;
import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.datatypes.CONTACT_CLIENT_CAPABILITIES_FLAGS;
import com.velvevel.talk.api.datatypes.DEVICE_ID_TYPE;
import com.velvevel.talk.api.datatypes.WOOW_DISCONNECT_REASON;
import com.velvevel.talk.api.datatypes.WOOW_TALK_ERROR_CODE;
import com.velvevel.talk.api.jni.IWoowTalkNative;
import com.velvevel.talk.api.listeners.IWoowTalkListener;
import com.velvevel.talk.api.utils.ConnectionStateReceiver;
import com.velvevel.talk.api.utils.TypeCast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Callbacks iterate a snapshot of the listener list, so registration and dispatch need no extra
 * locking between them.
 */
public class WoowTalkImpl extends BaseImpl implements IWoowTalk {
	/**
	 * Built once in the constructor from the native media engine handle, so GetMediaEngine returns
	 * this same instance on every call. GetFactory and GetProxySettings, by contrast, wrap a new
	 * object each time.
	 */
	private IMediaEngine								media_engine_ = null;
	/**
	 * Copy-on-write list: each dispatch loop iterates a snapshot, so a listener may add or remove
	 * listeners while being notified without a ConcurrentModificationException, and such a change
	 * only affects later events. Duplicates are kept, so a listener added twice is called twice
	 * per event.
	 */
	private final CopyOnWriteArrayList<IWoowTalkListener>	listenersArray;
	/**
	 * Bound to pThis at construction. It is started in the constructor, refreshed on login and
	 * stopped in NativeRelease.
	 */
	private final ConnectionStateReceiver				connectionStateReceiver;
	
	public WoowTalkImpl(Context context) {
		// BaseImpl stores the allocated handle as pThis, so every later step in this constructor
		// depends on this call coming first.
		super(IWoowTalkNative.Alloc(WoowTalkImpl.class), true);
		// Links this Java instance to the native handle; it needs pThis, so it can only run after
		// the super call.
		IWoowTalkNative.AttachObject(pThis, this);
		// The media engine handle is owned by this native object; the wrapper also keeps the
		// Context.
		media_engine_ = new MediaEngineImpl(IWoowTalkNative.GetMediaEngine(pThis), context);
		listenersArray = new CopyOnWriteArrayList<IWoowTalkListener>();
		// The receiver gets the raw handle rather than this wrapper.
		connectionStateReceiver = new ConnectionStateReceiver(pThis);
		connectionStateReceiver.StartMonitoring(context);
	}
	
	@Override
	public IJid AddConversationParticipant(
			IConversationParticipantsChangeNotification conversationParticipantsChangeRequest,
			String name) {
		 // Wraps the handle returned by the native call in a new JidImpl.
		 return JidImpl.CreateInstance(IWoowTalkNative.AddConversationParticipant(pThis,
				TypeCast.ToNative(conversationParticipantsChangeRequest), name));
	}

	@Override
	public void AddListener(IWoowTalkListener listener) {
		// No null or duplicate check; the same listener added twice is notified twice per event.
		listenersArray.add(listener);
	}

	@Override
	public String ApiVersion() {
		return IWoowTalkNative.ApiVersion(pThis);
	}

	@Override
	public int GetClientCapabilityVersion(CONTACT_CLIENT_CAPABILITIES_FLAGS capabilityID) {
		// The enum is sent as its integer getValue(), so a null capabilityID throws
		// NullPointerException before any native call.
		return IWoowTalkNative.GetClientCapabilityVersion(pThis,  capabilityID.getValue());
	}

	@Override
	public IFactory GetFactory() {
		return FactoryImpl.CreateInstance(IWoowTalkNative.GetFactory(pThis));
	}

	@Override
	public IJid GetLoggedJid() {
		return JidImpl.CreateInstance(IWoowTalkNative.GetLoggedJid(pThis));
	}

	@Override
	public IMediaEngine GetMediaEngine() {
		return media_engine_;
	}

	@Override
	public IProxySettings GetProxySettings() {
		return ProxySettingsImpl.CreateInstance(IWoowTalkNative.GetProxySettings(pThis));
	}

	/**
	 * Converts each message to its handle in list order, e.g. three messages give a long[3] whose
	 * index 0 is the first message.
	 */
	@Override
	public boolean HideMessages(IJid exceptList,
			ArrayList<IHideMessage> messages) {
		long[] arr_messages = null;
		// A null list is passed to native as a null array, not an empty one; an empty list gives a
		// zero-length array.
		if(messages != null) {
			arr_messages = new long[messages.size()];
			for(int i = 0; i < messages.size(); ++i)
				arr_messages[i] = TypeCast.ToNative(messages.get(i));
		}
		return IWoowTalkNative.HideMessages(pThis,
				TypeCast.ToNative(exceptList), arr_messages);
	}

	@Override
	public boolean Login(String username, String password) {
		return IWoowTalkNative.Login(pThis, username, password);
	}

	@Override
	public boolean Logout() {
		return IWoowTalkNative.Logout(pThis);
	}

	@Override
	protected void NativeRelease(long hNative) {
		// The receiver holds pThis, so it is stopped before the native object is released.
		connectionStateReceiver.StopMonitoring();
		// Releases the handle passed in by the base class rather than reading pThis directly.
		IWoowTalkNative.Release(hNative);
	}

	protected void OnCheckClientAliveReceived(long native_requestDateTime, long forRequestID) {
		// Wrapped once, so every listener receives the same IDateTime instance.
		IDateTime requestDateTime = DateTimeImpl.CreateInstance(native_requestDateTime);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnCheckClientAliveReceived(requestDateTime, forRequestID);
	}

	/**
	 * The native array must not be null. An empty array still notifies listeners, with an empty
	 * list.
	 */
	protected void OnFollowupListReceived(long[] native_updatedFollowups, long requestID) {
		ArrayList<IFollowup> updatedFollowups = new ArrayList<IFollowup>();
		// Keeps native order: element i of the array becomes element i of the list.
		for(long element : native_updatedFollowups)
			updatedFollowups.add(FollowupImpl.CreateInstance(element));
		// Every listener gets the same ArrayList instance, so a listener that changes it changes
		// what later listeners see.
		for(IWoowTalkListener listener : listenersArray)
			listener.OnFollowupListReceived(updatedFollowups, requestID);
	}

	protected void OnFollowupUpdated(long updatedFollowup, long requestID){
		IFollowup follwoup = FollowupImpl.CreateInstance(updatedFollowup);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnFollowupUpdated(follwoup, requestID);
	}
	
	/**
	 * Public, unlike the other callback methods; wraps the failed request handle once for all
	 * listeners.
	 */
	public void OnHistoryPageFetchingFailed(long native_requestHandle) {
		IHistoryRequest historyRequestHandle = HistoryRequestImpl.CreateInstance(native_requestHandle);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnHistoryPageFetchingFailed(historyRequestHandle);
	}
	/**
	 * Carries no data; each listener is simply told in turn.
	 */
	protected void OnNotifyAPILogFilesRotation() {
		for(IWoowTalkListener listener : listenersArray)
			listener.OnNotifyAPILogFilesRotation();
	}

	protected void OnPrivateItemReceived(long native_onlineItem) {
		// Typed as the concrete OnlineItemImpl, which is what listeners receive.
		OnlineItemImpl online = OnlineItemImpl.CreateInstance(native_onlineItem);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnPrivateItemReceived(online);
	}

	protected void OnPrivateSessionNotificationReceived(long native_notification) {
		IPrivateSessionNotification notification = PrivateSessionNotificationImpl.CreateInstance(native_notification);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnPrivateSessionNotificationReceived(notification);
	}

	/**
	 * The three values go to listeners exactly as received, with no conversion.
	 */
	protected void OnPushTokenRegistrationCompleted(String emailHint, String jidDomain, boolean success) {
		for(IWoowTalkListener listener : listenersArray)
			listener.OnPushTokenRegistrationCompleted(emailHint, jidDomain, success);
	}
	
	/**
	 * Same wrap-then-dispatch pattern as the follow-up list: non-null array, order kept, one
	 * shared list for all listeners.
	 */
	protected void OnRoomListArrived(long[] native_rooms, long requestID) {
		ArrayList<IRoom> rooms = new ArrayList<IRoom>();
		for(long element : native_rooms)
			rooms.add(RoomImpl.CreateInstance(element));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnRoomListArrived(rooms, requestID);
		
	}
	/**
	 * The single room and the isCompleteList flag are forwarded together; nothing here acts on the
	 * flag.
	 */
	protected void OnRoomListUpdated(long room, boolean isCompleteList, long requestID) {
		IRoom mRoom = RoomImpl.CreateInstance(room);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnRoomListUpdated(mRoom, isCompleteList, requestID);
	}
	protected void OnRoomUpdated(long room, long requestID) {
		IRoom mRoom = RoomImpl.CreateInstance(room);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnRoomUpdated(mRoom, requestID);
	}

	@Override
	public boolean PrivateSessionFileEncryption(IJid jid, String fileEncryptionID,
			String filePath, boolean encrypted) {
		return IWoowTalkNative.PrivateSessionFileEncryption(pThis, TypeCast.ToNative(jid), fileEncryptionID, filePath, encrypted);
	}

	@Override
	public boolean PushReadNotification(IDateTime dateTime) {
		return IWoowTalkNative.PushReadNotification(pThis, TypeCast.ToNative(dateTime));
	}

	@Override
	public boolean PushStatus(IStatus status) {
		return IWoowTalkNative.PushStatus(pThis, TypeCast.ToNative(status));
	}

	@Override
	public boolean RemoveConversationParticipant(
			IConversationParticipantsChangeNotification conversationParticipantsChangeRequest) {
		return IWoowTalkNative.RemoveConversationParticipant(pThis, TypeCast.ToNative(conversationParticipantsChangeRequest));
	}

	@Override
	public void RemoveListener(IWoowTalkListener listener) {
		listenersArray.remove(listener);
	}

	@Override
	public boolean RenameConversation(
			IConversationRenameNotification conversationRenameNotification) {
		return IWoowTalkNative.RenameConversation(pThis, TypeCast.ToNative(conversationRenameNotification));
	}

	@Override
	public boolean RequestAddressBook(long requestID) {
		return IWoowTalkNative.RequestAddressBook(pThis, requestID);
	}

	@Override
	public boolean RequestContactInfoList(long requestID) {
		return IWoowTalkNative.RequestContactInfoList(pThis, requestID);
	}

	/**
	 * Unlike HideMessages there is no null branch, so jids must be non-null. Order is kept, e.g.
	 * two jids give a long[2].
	 */
	@Override
	public boolean RequestContactPresence(ArrayList<IJid> jids) {
		long[] arrJids = new long[jids.size()];
		for(int i = 0; i < jids.size(); ++i)
			arrJids[i] = TypeCast.ToNative(jids.get(i));
		return IWoowTalkNative.RequestContactPresence(pThis, arrJids);
	}

	@Override
	public boolean RequestConversationHistory(IHistoryRequest historyRequest) {
		return IWoowTalkNative.RequestConversationHistory(pThis, TypeCast.ToNative(historyRequest));
	}

	@Override
	public boolean RequestConversationInfo(IJid conversationID) {
		return IWoowTalkNative.RequestConversationInfo(pThis, TypeCast.ToNative(conversationID));
	}

	/**
	 * Both dates go through TypeCast.ToNative; the count and request id are passed unchanged.
	 */
	@Override
	public boolean RequestConversationsList(IDateTime lastMessageFromDate,
			IDateTime lastMessageToDate, int conversationCount, long requestID) {
		return IWoowTalkNative.RequestConversationsList(pThis, TypeCast.ToNative(lastMessageFromDate), TypeCast.ToNative(lastMessageToDate), conversationCount, requestID);
	}

	@Override
	public boolean RequestEditHideUpdates(IJid conversationID,
			IDateTime lastMessageDateTime) {
		return IWoowTalkNative.RequestEditHideUpdates(pThis, TypeCast.ToNative(conversationID), TypeCast.ToNative(lastMessageDateTime));
	}

	@Override
	public boolean RequestFollowupList(long requestID) {
		return IWoowTalkNative.RequestFollowupList(pThis, requestID);
	}

	@Override
	public boolean RequestPrivacy(long requestID) {
		return IWoowTalkNative.RequestPrivacy(pThis, requestID);
	}
	
	@Override
	public boolean RequestRoomList(long requestID) {
		return IWoowTalkNative.RequestRoomList(pThis, requestID);
	}

	@Override
	public boolean RequestRoster(long requestID) {
		return IWoowTalkNative.RequestRoster(pThis, requestID);
	}

	@Override
	public boolean RequestUserSettings() {
		return IWoowTalkNative.RequestUserSettings(pThis);
	}

	@Override
	public boolean SendAddressBookItemUpdate(IAddressBookItem addressBookItem) {
		return IWoowTalkNative.SendAddressBookItemUpdate(pThis, TypeCast.ToNative(addressBookItem));
	}

	@Override
	public boolean SendChatStateNotificationMessage(
			IChatStateNotificationMessage conversationNotificationMessage) {
		return IWoowTalkNative.SendChatStateNotificationMessage(pThis, TypeCast.ToNative(conversationNotificationMessage));
	}

	@Override
	public boolean SendContactInfoUpdate(IContactInfo contactInfoUpdate) {
		return IWoowTalkNative.SendContactInfoUpdate(pThis, TypeCast.ToNative(contactInfoUpdate));
	}

	@Override
	public boolean SendConversationSeen(IJid conversationID) {
		return IWoowTalkNative.SendConversationSeen(pThis, TypeCast.ToNative(conversationID));
	}

	@Override
	public boolean SendFollowupUpdate(IFollowup followupUpdate) {
		return IWoowTalkNative.SendFollowupUpdate(pThis, TypeCast.ToNative(followupUpdate));
	}

	@Override
	public boolean SendGeoLocation(IGeoLocation geolocation) {
		return IWoowTalkNative.SendGeoLocation(pThis, TypeCast.ToNative(geolocation));
	}

	@Override
	public boolean SendGroupOrder(ArrayList<String> groupNames) {
		// A null list returns false without reaching the native layer.
		if(groupNames == null)
			return false;

		// toArray keeps list order, e.g. ["Work", "Family"] becomes a two-element array in that
		// order; an empty list sends a zero-length array.
		String[] groupNamesArray = groupNames.toArray(new String[groupNames.size()]);
		return IWoowTalkNative.SendGroupOrder(pThis, groupNamesArray);
	}

	@Override
	public boolean SendMessage(IMessage message) {
		return IWoowTalkNative.SendMessage(pThis, TypeCast.ToNative(message));
	}

	@Override
	public boolean SendPrivacyItemsUpdate(
			ArrayList<IPrivacyListItem> privacyItems) {
		// privacyItems must be non-null; each item becomes its handle at the same index.
		long[] native_privacyItems = new long[privacyItems.size()];
		for(int i = 0; i < privacyItems.size(); ++i)
			native_privacyItems[i] = TypeCast.ToNative(privacyItems.get(i));
		return IWoowTalkNative.SendPrivacyItemsUpdate(pThis, native_privacyItems);
	}

	@Override
	public String SendPrivateScreenshotTaken(IJid privateSessionOtherParty) {
		// Returns the string produced by the native call unchanged.
		return IWoowTalkNative.SendPrivateScreenshotTaken(pThis, TypeCast.ToNative(privateSessionOtherParty));
	}

	@Override
	public String SendPrivateSessionNotification(
			IPrivateSessionNotification privateSessionNotification) {
		return IWoowTalkNative.SendPrivateSessionNotification(pThis, TypeCast.ToNative(privateSessionNotification));
	}

	@Override
	public boolean SendRosterGroupUpdate(String oldGroupName, String newGroupName) {
		return IWoowTalkNative.SendRosterGroupUpdate(pThis, oldGroupName, newGroupName);
	}

	@Override
	public boolean SendRosterUpdate(ArrayList<IRosterItem> rosterItems) {
		// rosterItems must be non-null; handles follow list order.
		long[] native_contacts = new long[rosterItems.size()];
		for(int i = 0; i < rosterItems.size(); ++i)
			native_contacts[i] = TypeCast.ToNative(rosterItems.get(i));
		return IWoowTalkNative.SendRosterUpdate(pThis, native_contacts);
	}

	@Override
	public boolean SendSharedCloudFile(
			ICloudFileNotification sharedCloudFileNotification) {
		return IWoowTalkNative.SendSharedCloudFile(pThis, TypeCast.ToNative(sharedCloudFileNotification));
	}

	@Override
	public boolean SendSharedContact(ISharedContact sharedContact) {
		return IWoowTalkNative.SendSharedContact(pThis, TypeCast.ToNative(sharedContact));
	}

	@Override
	public boolean SendSticker(IStickerNotification stickerNotification) {
		return IWoowTalkNative.SendSticker(pThis, TypeCast.ToNative(stickerNotification));
	}

	@Override
	public boolean SendSubscription(ISubscription subscription) {
		return IWoowTalkNative.SendSubscription(pThis, TypeCast.ToNative(subscription));
	}

	@Override
	public boolean SendUserSettingsUpdate(ArrayList<ISetting> arrSettingsChanged) {
		long arrSettingsHandles[] = null;
		// As with HideMessages, a null list sends a null array and an empty list sends a
		// zero-length array.
		if(arrSettingsChanged != null) {
			arrSettingsHandles = new long[arrSettingsChanged.size()];
			for(int i = 0; i < arrSettingsChanged.size(); ++i)
				arrSettingsHandles[i] = TypeCast.ToNative(arrSettingsChanged.get(i));
		}
		return IWoowTalkNative.SendUserSettingsUpdate(pThis, arrSettingsHandles);
	}

	@Override
	public boolean SetAPICachingPath(String path) {
		return IWoowTalkNative.SetAPICachingPath(pThis, path);
	}

	@Override
	public void SetAppIdentifier(String appName, String appVersion) {
		IWoowTalkNative.SetAppIdentifier(pThis, appName, appVersion);		
	}

	@Override
	public boolean SetConnectionServer(String host, int port) {
		return IWoowTalkNative.SetConnectionServer(pThis, host, port);
	}

	@Override
	public boolean SetDeviceID(String deviceInfo, DEVICE_ID_TYPE apnKeyType,
			String apnKeyValue) {
		// The key type is sent as its integer getValue(), so a null apnKeyType throws
		// NullPointerException.
		return IWoowTalkNative.SetDeviceID(pThis, deviceInfo, apnKeyType.getValue(), apnKeyValue);
	}

	@Override
	public boolean SetLogToFile(String path) {
		return IWoowTalkNative.SetLogToFile(pThis, path);
	}

	@Override
	public boolean SetLogsEncryptionKey(String encryptionKey) {
		return IWoowTalkNative.SetLogsEncryptionKey(pThis, encryptionKey);
	}

	@Override
	public boolean SetProxySettings(IProxySettings proxySettings) {
		return IWoowTalkNative.SetProxySettings(pThis, TypeCast.ToNative(proxySettings));
	}

	@Override
	public boolean SetXMPPDumpToFile(String path) {
		return IWoowTalkNative.SetXMPPDumpToFile(pThis, path);
	}

	protected void SignalOnAddressBookItemUpdated(long native_item,	long requestID) {
		// The item is wrapped once and the request id is forwarded so listeners can match the
		// reply to their request.
		IAddressBookItem item = AddressBookItemImpl.CreateInstance(native_item);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnAddressBookItemUpdated(item, requestID);
	}

	/**
	 * Builds one list in native order and shares it with all listeners; the native array must not
	 * be null.
	 */
	protected void SignalOnAddressBookReceived(long[] native_items, long requestID) {
		ArrayList<IAddressBookItem> addressBookItemList = new ArrayList<IAddressBookItem>();
		for(long element : native_items)
			addressBookItemList.add(AddressBookItemImpl.CreateInstance(element));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnAddressBookReceived(addressBookItemList, requestID);
	}

	protected void SignalOnConnectionLost(int disconnectReason) {
		// Maps the raw int to the enum once; all listeners get the same reason value.
		WOOW_DISCONNECT_REASON reason = WOOW_DISCONNECT_REASON.get(disconnectReason);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnConnectionLost(reason);
	}

	/**
	 * Same pattern as the address book: non-null array, order kept, one shared list.
	 */
	protected void SignalOnContactInfoListReceived(long[] native_contacts, long requestID) {
		ArrayList<IContactInfo> contacts = new ArrayList<IContactInfo>();
		for(long element : native_contacts)
			contacts.add(ContactInfoImpl.CreateInstance(element));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnContactInfoListReceived(contacts, requestID);
	}

	protected void SignalOnContactInfoUpdated(long native_contact, long requestID) {
		IContactInfo contact = ContactInfoImpl.CreateInstance(native_contact);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnContactInfoUpdated(contact, requestID);
	}

	/**
	 * No request id here: the statuses are delivered alone.
	 */
	protected void SignalOnContactPresencesReceived(long[] native_statuses) {
		ArrayList<IStatus> statuses = new ArrayList<IStatus>();
		for(long item : native_statuses)
			statuses.add(StatusImpl.CreateInstance(item));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnContactPresencesReceived(statuses);
	}

	protected void SignalOnConversationChanged(long native_conversation, long requestID) {
		IConversation conversation = ConversationImpl.CreateInstance(native_conversation);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnConversationChanged(conversation, requestID);
	}

	protected void SignalOnConversationInfoReceived(long native_conversation) {
		IConversation conversation = ConversationImpl.CreateInstance(native_conversation);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnConversationInfoReceived(conversation);
	}

	/**
	 * Two handles are wrapped: the conversation itself and a jid passed on as the reason. The
	 * bNewConversation flag is forwarded unchanged.
	 */
	protected void SignalOnConversationListChanged(long native_conversation, boolean bNewConversation, long native_reason, long requestID) {
		IConversation conversation = ConversationImpl.CreateInstance(native_conversation);
		IJid reason = JidImpl.CreateInstance(native_reason);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnConversationListChanged(conversation, bNewConversation, reason, requestID);
	}

	/**
	 * Carries no data; listeners are told only that fetching failed.
	 */
	protected void SignalOnConversationListFetchingFailed() {
		for(IWoowTalkListener listener : listenersArray)
			listener.OnConversationListFetchingFailed();
	}

	protected void SignalOnConversationListMarkAllAsRead(long native_lastReadMessageDateTime,
			long requestID) {
		IDateTime lastReadMessageDateTime = DateTimeImpl.CreateInstance(native_lastReadMessageDateTime);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnConversationListMarkAllAsRead(lastReadMessageDateTime, requestID);
	}

	protected void SignalOnConversationListReceived(long[] native_changedConversations, long requestID) {
		ArrayList<IConversation> changedConversations = new ArrayList<IConversation>();
		for(long item : native_changedConversations)
			changedConversations.add(ConversationImpl.CreateInstance(item));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnConversationListReceived(changedConversations, requestID);
	}

	/**
	 * The count is forwarded as a raw long with no wrapper.
	 */
	protected void SignalOnConversationListUnreadCountChanged(long count) {
		for(IWoowTalkListener listener : listenersArray)
			listener.OnConversationListUnreadCountChanged(count);
	}

	/**
	 * The failure is delivered as a participants-change notification object built from the native
	 * handle.
	 */
	protected void SignalOnConversationParticipantsChangeError(long native_error) {
		IConversationParticipantsChangeNotification error = ConversationParticipantsChangeNotificationImpl.CreateInstance(native_error);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnConversationParticipantsChangeError(error);
	}

	protected void SignalOnConversationParticipantsChanged(long native_notification, long requestID) {
		// Although named a notification, the handle is wrapped as a conversation, and that is what
		// listeners receive.
		IConversation notification = ConversationImpl.CreateInstance(native_notification);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnConversationParticipantsChanged(notification, requestID);
	}

	protected void SignalOnEditHideItemReceived(long native_editHideItem) {
		IEditHideItem editHideItem = EditHideItemImpl.CreateInstance(native_editHideItem);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnEditHideItemReceived(editHideItem);
	}

	/**
	 * The conversation id is wrapped once; the item array must be non-null and keeps its order in
	 * the list.
	 */
	protected void SignalOnEditHideUpdatesReceived(long native_conversationID,
			long[] native_editHideItems) {
		IJid conversationID = JidImpl.CreateInstance(native_conversationID); 
		ArrayList<IEditHideItem> editHideItems = new ArrayList<IEditHideItem>();
		for(long item : native_editHideItems)
			editHideItems.add(EditHideItemImpl.CreateInstance(item));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnEditHideUpdatesReceived(conversationID, editHideItems);
	}

	protected void SignalOnGroupOrderUpdated(String[] groupOrder, long requestID) {
		// Copies the array into a new ArrayList, so listeners get a resizable list that does not
		// write through to groupOrder; a null array throws NullPointerException.
		ArrayList<String> groupOrderList = new ArrayList<String>(Arrays.asList(groupOrder));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnGroupOrderUpdated(groupOrderList, requestID);
	}

	/**
	 * The request handle is wrapped so listeners can tell which history request this page answers.
	 */
	protected void SignalOnHistoryArrived(long native_request, long[] native_history) {
		IHistoryRequest request = HistoryRequestImpl.CreateInstance(native_request);
		ArrayList<IHistoryItem> history = new ArrayList<IHistoryItem>();
		for(long item : native_history)
			history.add(HistoryItemImpl.CreateInstance(item));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnHistoryArrived(request, history);
	}

	/**
	 * Four values go to listeners: the wrapped request, the raw forRequestID, the wrapped
	 * last-message time and the stored items in native order.
	 */
	protected void SignalOnHistoryItemsArrived(long native_request, long forRequestID,
			long native_lastMessageDateTime, long[] native_storedHistory) {
		IHistoryRequest request = HistoryRequestImpl.CreateInstance(native_request);
		IDateTime lastMessageDateTime = DateTimeImpl.CreateInstance(native_lastMessageDateTime);
		ArrayList<IHistoryItem> storedHistory = new ArrayList<IHistoryItem>();
		for(long item : native_storedHistory)
			storedHistory.add(HistoryItemImpl.CreateInstance(item));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnHistoryItemsArrived(request, forRequestID, lastMessageDateTime, storedHistory);
	}

	protected void SignalOnLoginCompleted(long native_myJID) {
		IJid myJID = JidImpl.CreateInstance(native_myJID);
		// update the connection relevant information of the connection receiver
		connectionStateReceiver.UpdateCurrentConnection();
		
		for(IWoowTalkListener listener : listenersArray)
			listener.OnLoginCompleted(myJID);
	}

	/**
	 * The enum lookup runs inside the loop, once per listener, rather than once before it.
	 */
	protected void SignalOnLoginFailed(int errorCode) {
		for(IWoowTalkListener listener : listenersArray)
			listener.OnLoginFailed(WOOW_TALK_ERROR_CODE.get(errorCode));
	}

	protected void SignalOnLogoutCompleted() {
		for(IWoowTalkListener listener : listenersArray)
			listener.OnLogoutCompleted();
	}

	/**
	 * Same as OnPrivateItemReceived: the wrapper is typed as the concrete OnlineItemImpl.
	 */
	protected void SignalOnOnlineItemArrived(long native_onlineItem) {
		OnlineItemImpl onlineItem = OnlineItemImpl.CreateInstance(native_onlineItem);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnOnlineItemArrived(onlineItem);
	}

	protected void SignalOnPresenceChange(long native_newStatus) {
		IStatus newStatus = StatusImpl.CreateInstance(native_newStatus);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnPresenceChange(newStatus);
	}

	/**
	 * Received and updated privacy items share the same conversion; only the listener method
	 * differs.
	 */
	protected void SignalOnPrivacyItemsReceived(long[] native_items, long requestID) {
		ArrayList<IPrivacyListItem> privacy_items = new ArrayList<IPrivacyListItem>();
		for(long item : native_items)
			privacy_items.add(PrivacyListItemImpl.CreateInstance(item));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnPrivacyItemsReceived(privacy_items, requestID);
	}

	protected void SignalOnPrivacyItemsUpdated(long[] native_items, long requestID) {
		ArrayList<IPrivacyListItem> privacy_items = new ArrayList<IPrivacyListItem>();
		for(long item : native_items)
			privacy_items.add(PrivacyListItemImpl.CreateInstance(item));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnPrivacyItemsUpdated(privacy_items, requestID);
	}

	protected void SignalOnReadNotification(long native_lastReadMessageDateTime) {
		IDateTime lastReadMessageDateTime = DateTimeImpl.CreateInstance(native_lastReadMessageDateTime);
		for(IWoowTalkListener listener : listenersArray)
			listener.OnReadNotification(lastReadMessageDateTime);
	}

	/**
	 * All three arrays must be non-null. Items and subscriptions are wrapped in native order, and
	 * the group order is copied into its own list.
	 */
	protected void SignalOnRosterArrived(long[] native_items, String[] groupOrder, long[] native_subscriptions, long requestID) {
		ArrayList<IRosterItem> items = new ArrayList<IRosterItem>();
		ArrayList<ISubscription> subscriptions = new ArrayList<ISubscription>();
		ArrayList<String> groupOrderList = new ArrayList<String>(Arrays.asList(groupOrder));
		
		for(long item : native_items)
			items.add(RosterItemImpl.CreateInstance(item));
		for(long subscription : native_subscriptions)
			subscriptions.add(SubscriptionImpl.CreateInstance(subscription));
		
		for(IWoowTalkListener listener : listenersArray)
			listener.OnRosterArrived(items, groupOrderList, subscriptions, requestID);
	}

	/**
	 * Both group names and the request id are forwarded as received.
	 */
	protected void SignalOnRosterGroupChanged(String groupName, String oldGroupName, long requestID) {
		for(IWoowTalkListener listener : listenersArray)
			listener.OnRosterGroupChanged(groupName, oldGroupName, requestID);		
	}

	protected void SignalOnRosterItemChanged(long native_rosterItem, long requestID) {
		IRosterItem rosterItem = RosterItemImpl.CreateInstance(native_rosterItem);
		
		for(IWoowTalkListener listener : listenersArray)
			listener.OnRosterItemChanged(rosterItem, requestID);
	}

	/**
	 * The subscription is wrapped once and shared by all listeners with the request id.
	 */
	protected void SignalOnSubscriptionReceived(long native_subscription, long requestID) {
		ISubscription subscription = SubscriptionImpl.CreateInstance(native_subscription);
		
		for(IWoowTalkListener listener : listenersArray)
			listener.OnSubscriptionReceived(subscription, requestID);
	}

	protected void SignalOnSystemMessageArrived(String title, String desc) {
		for(IWoowTalkListener listener : listenersArray)
			listener.OnSystemMessageArrived(title, desc);
	}

	/**
	 * Each setting handle becomes a SettingImpl in native order; an empty array delivers an empty
	 * list.
	 */
	protected void SignalOnUserSettingsReceived(long[] native_settingHandles) {
		ArrayList<ISetting> settings = new ArrayList<ISetting>();
		for(long element : native_settingHandles)
			settings.add(SettingImpl.CreateInstance(element));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnUserSettingsReceived(settings);
	}

	protected void SignalOnUserSettingsUpdated(long[] native_updatedSettingHandles) {
		ArrayList<ISetting> settings = new ArrayList<ISetting>();
		for(long element : native_updatedSettingHandles)
			settings.add(SettingImpl.CreateInstance(element));
		for(IWoowTalkListener listener : listenersArray)
			listener.OnUserSettingsUpdated(settings);
	}

	/**
	 * The payload string is forwarded untouched; nothing here parses it.
	 */
	protected void SignalOnWoowNotificationReceived(String data) {
		for(IWoowTalkListener listener : listenersArray)
			listener.OnWoowNotificationReceived(data);
	}

	/**
	 * Same as the plain notification, but sent to the XML-specific listener method.
	 */
	protected void SignalOnWoowXMLNotificationReceived(String data) {
		for(IWoowTalkListener listener : listenersArray)
			listener.OnWoowXMLNotificationReceived(data);
	}
	
	@Override
	public boolean StoreHistoryLocalMetadata(IJid conversationId, IJid previousSender,
			String messageAckId, IDateTime dateTime, String metadata) {
		// Three wrapper arguments are converted to handles; the ack id and metadata strings are
		// passed unchanged.
		return IWoowTalkNative.StoreHistoryLocalMetadata(pThis, TypeCast.ToNative(conversationId), TypeCast.ToNative(previousSender), messageAckId, TypeCast.ToNative(dateTime), metadata);
	}

	@Override
	public boolean StreamEncryptionPrivateSessionInit(
			IStreamEncryption encryptionHandle, IJid jid, boolean encrypted) {
		// The encryption handle and jid are converted; the flag is passed as given.
		return IWoowTalkNative.StreamEncryptionPrivateSessionInit(pThis, TypeCast.ToNative(encryptionHandle), TypeCast.ToNative(jid), encrypted);
	}

	@Override
	public boolean UserInOfflineMode() {
		return IWoowTalkNative.UserInOfflineMode(pThis);
	}

	@Override
	public boolean UserLoggedIn() {
		return IWoowTalkNative.UserLoggedIn(pThis);
	}

	/**
	 * Overload with a size limit; the single-argument form calls the native function without
	 * maxFileSize.
	 */
	@Override
	public boolean SetLogToFile(String path, long maxFileSize) {
		return IWoowTalkNative.SetLogToFile(pThis, path, maxFileSize);
	}

	@Override
	public boolean SetXMPPDumpToFile(String path, long maxFileSize) {
		// Size-limited overload of SetXMPPDumpToFile; both path and limit are forwarded unchanged.
		return IWoowTalkNative.SetXMPPDumpToFile(pThis, path, maxFileSize);
	}
}
