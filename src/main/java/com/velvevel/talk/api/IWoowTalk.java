/*
 * Declares the client session: login and logout with state queries, Send methods that push roster,
 * message, privacy and notification data, Request methods that ask for lists and settings,
 * listener registration, accessors for the factory, proxy settings and media engine, and
 * configuration setters for device, server, caching and logging. Nearly every Send and Request
 * method returns only a boolean, so AddListener is the only callback hook declared here.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.CONTACT_CLIENT_CAPABILITIES_FLAGS;
import com.velvevel.talk.api.datatypes.DEVICE_ID_TYPE;
import com.velvevel.talk.api.listeners.IWoowTalkListener;

import java.util.ArrayList;

public interface IWoowTalk {
    boolean Login(String username, String domain);
    boolean Logout();
    boolean UserLoggedIn();
    boolean UserInOfflineMode();

    boolean SendRosterUpdate(ArrayList<IRosterItem> items);
    boolean SendSubscription(ISubscription subscription);
    boolean SendRosterGroupUpdate(String old_name, String new_name);
    boolean SendContactInfoUpdate(IContactInfo contact_info);
    boolean SendMessage(IMessage message);
    boolean SendGroupOrder(ArrayList<String> groups_in_order);
    boolean SendPrivacyItemsUpdate(ArrayList<IPrivacyListItem> items);
    boolean SendAddressBookItemUpdate(IAddressBookItem item);
    boolean SendChatStateNotificationMessage(IChatStateNotificationMessage message);
    boolean SendSticker(IStickerNotification sticker);
    boolean SendSharedCloudFile(ICloudFileNotification cloud_file);
    boolean SendSharedContact(ISharedContact shared_contact);
    /**
     * Unlike the other Send methods, this and the next return a String rather than a boolean.
     */
    String SendPrivateScreenshotTaken(IJid conversation);
    String SendPrivateSessionNotification(IPrivateSessionNotification notification);
    boolean PrivateSessionFileEncryption(IJid conversation_id, String in_file, String out_file, boolean decrypt);
    boolean StoreHistoryLocalMetadata(IJid from, IJid to, String client_id, IDateTime timestamp, String data);
    boolean SendConversationSeen(IJid conversation_id);
    /**
     * These six Request methods each take a long id; RequestUserSettings below takes none.
     */
    boolean RequestRoster(long id);
    boolean RequestContactInfoList(long id);
    boolean RequestRoomList(long id);
    boolean RequestPrivacy(long id);
    boolean RequestAddressBook(long id);
    boolean RequestFollowupList(long id);
    boolean RequestUserSettings();
    boolean SendUserSettingsUpdate(ArrayList<ISetting> items);
    boolean RequestEditHideUpdates(IJid id, IDateTime timestamp);
    boolean HideMessages(IJid jid, ArrayList<IHideMessage> hide_messages);
    boolean RequestContactPresence(ArrayList<IJid> contacs);
    /**
     * Takes a time window given by timestamp and before, a max_count cap and a long id.
     */
    boolean RequestConversationsList(IDateTime timestamp, IDateTime before, int max_count, long id);
    boolean RequestConversationInfo(IJid id);
    /**
     * AddListener and RemoveListener are the only methods taking an IWoowTalkListener.
     */
    void AddListener(IWoowTalkListener listener);
    void RemoveListener(IWoowTalkListener listener);
    int GetClientCapabilityVersion(CONTACT_CLIENT_CAPABILITIES_FLAGS caps_flag);
    IJid GetLoggedJid();
    String ApiVersion();
    IFactory GetFactory();
    IProxySettings GetProxySettings();
    boolean SetProxySettings(IProxySettings proxy_settings);
    /**
     * Returns an IJid instead of a boolean, and is the only method taking a private conversation
     * key.
     */
    IJid AddConversationParticipant(IConversationParticipantsChangeNotification notification, String private_conversation_key);
    boolean RemoveConversationParticipant(IConversationParticipantsChangeNotification notification);
    boolean RenameConversation(IConversationRenameNotification rename_notification);
    boolean SendGeoLocation(IGeoLocation location);
    IMediaEngine GetMediaEngine();
    boolean RequestConversationHistory(IHistoryRequest history_request);
    boolean PushReadNotification(IDateTime timestamp);
    boolean PushStatus(IStatus status);
    /**
     * The boolean input_or_output picks one of the two stream directions for the given
     * conversation.
     */
    boolean StreamEncryptionPrivateSessionInit(IStreamEncryption encryption, IJid conversation_id, boolean input_or_output);
    boolean SendFollowupUpdate(IFollowup followup);

    /**
     * From here on, setters take configuration values: device ID and type, server host and port,
     * caching path, log and dump files, log encryption key and app identifier.
     */
    boolean SetDeviceID(String device_id, DEVICE_ID_TYPE deviceType, String pos_id);
    boolean SetConnectionServer(String hostname, int port);
    boolean SetAPICachingPath(String api_caching_path);
    boolean SetLogToFile(String filepath);
    /**
     * Both file-logging setters and both XMPP dump setters come in pairs, one form adding a long
     * file_size.
     */
    boolean SetLogToFile(String filepath, long file_size);
    boolean SetXMPPDumpToFile(String filepath);
    boolean SetXMPPDumpToFile(String filepath, long file_size);
    boolean SetLogsEncryptionKey(String encryption_key);
    void SetAppIdentifier(String identifier, String version);

    void Release();
}
