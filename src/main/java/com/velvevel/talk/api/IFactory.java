package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.SETTING_TYPE;

import java.util.ArrayList;

//////////////////////////////////////////////////////////////
/// Has the purpose of creating
/// several objects inheriting some of the interfaces defined
//////////////////////////////////////////////////////////////
public interface IFactory {
    
    /// Returns a DateTime
    IDateTime CreateIDateTime();
    
    /// Returns a DateTime
    IDateTime CreateIDateTime(long unixTimestamp);
    
    /// Returns a DateTime
    IDateTime CreateIDateTime(long unixTimestamp, int milliunixTimestamp);
    
    /// Returns a History Request
    IHistoryRequest CreateIHistoryRequest(IJid conversation, IDateTime firstTimestamp, IDateTime lastTimestamp, long PageSize, String proxyId);
    
    /// Returns a copy of a IJid
    IJid CopyIJid(IJid value);
    
    /// Returns a Jid in the shape of IJid
    IJid CreateIJid();
    
    /// Returns a Jid in the shape of IJid
    IJid CreateIJid(String value);
    
    /// Returns a copy of a IAddressBookItem
    IAddressBookItem CopyIAddressBookItem(IAddressBookItem value);
    
    /// Returns a copy of a IFollowup
    IFollowup CopyIFollowup(IFollowup value);
    
    /// Returns a copy of a IContactInfo
    IContactInfo CopyIContactInfo(IContactInfo value);
    
    /// Returns a copy of a IField
    IField CopyIField(IField value);
    
    /// Returns a copy of a ISubscription
    ISubscription CopyISubscription(ISubscription value);
    
    /// Returns a copy of a ArrayList of ISubscriptions
    ArrayList<ISubscription> CopyISubscriptionList(ArrayList<ISubscription> value);
    
    /// Returns a copy of a IDevice
    IDevice CopyIDevice(IDevice value);
    
    /// Returns a copy of a IOnlineItem
    IOnlineItem CopyIOnlineItem(IOnlineItem value);
    
    /// Returns a copy of a IPrivacyItem
    IPrivacyListItem CopyIPrivacyListItem(IPrivacyListItem value);
    
    /// Returns a copy of IHistoryItem
    IHistoryItem CopyIHistoryItem(IHistoryItem value);
    
    /// Returns a copy of IRosterItem
    IRosterItem CopyIRosterItem(IRosterItem value);
    
    /// Returns a copy of IConversation
    IConversation CopyIConversation(IConversation value);
    
    /// Returns a Participant
    IParticipant CreateIParticipant(IJid id);
    
    /**
     * Returns a Participant built from a jid string instead of an IJid
     */
    IParticipant CreateIParticipant(String id);
    
    /// Returns a Field
    IField CreateIField();
    
    /**
     * Returns a Private Session Notification for the conversation id string, author jid and key
     * string
     */
    IPrivateSessionNotification CreateIPrivateSessionNotification(String conversationID, IJid authorID, String keyString);
    
    /**
     * Returns an empty Privacy List Item to be filled through its setters
     */
    IPrivacyListItem CreateIPrivacyListItem();
    
    /**
     * Returns an Archiver for the given path
     */
    IArchiver CreateIArchiver(String path);
    
    /**
     * Returns a Device with the given id and name
     */
    IDevice CreateIDevice(String id, String name);
    
    /// Returns a Status
    IStatus CreateIStatus();

    /// Returns a IStreamEncryption in the shape of IStreamEncryption
    IStreamEncryption CreateIStreamEncryption();

    /**
     * Returns a Proxy Settings object
     */
    IProxySettings CreateIProxySettings();
    
    /// Returns a ISubscription
    ISubscription CreateISubscription();
    
    /// Returns a Follow-up
    IFollowup CreateIFollowup();
    
    /// Returns a Contact Information
    IContactInfo CreateIContactInfo();

    /// Returns an Address Book Item
    IAddressBookItem CreateIAddressBookItem();

    /// Returns a Message
    IMessage CreateIMessage();

    /**
     * Returns a Chat State Notification Message
     */
    IChatStateNotificationMessage CreateIChatStateNotificationMessage();

    /**
     * Returns a Hide Message for the given message id, with the timestamp given as a plain number
     */
    IHideMessage CreateIHideMessage(String messageId, long timestamp);

    /**
     * Returns a Hide Message for the given message id, with the timestamp given as an IDateTime
     */
    IHideMessage CreateIHideMessage(String messageId, IDateTime timestamp);

    /**
     * Returns a participants change notification for the conversation, listing the participants it
     * affects
     */
    IConversationParticipantsChangeNotification CreateIConversationParticipantsChangeNotification(IJid conversation, ArrayList<IParticipant> participantList);

    /**
     * Returns a rename notification carrying the new conversation name
     */
    IConversationRenameNotification CreateIConversationRenameNotification(IJid conversation, String conversationName);

    /**
     * Returns a Geolocation
     */
    IGeoLocation CreateIGeoLocation();
    
    /**
     * Returns a Shared Contact
     */
    ISharedContact CreateISharedContact();
    
    /**
     * Returns a Sticker Notification
     */
    IStickerNotification CreateIStickerNotification();

    /// Returns a ISetting
    ISetting CreateISetting(SETTING_TYPE type, boolean value);
    
    /// Returns a ISetting
    ISetting CreateISetting(SETTING_TYPE type, long value, String move);
    
    /// Returns a ISetting
    ISetting CreateISetting(SETTING_TYPE type, IDateTime value, IJid jid);

    /**
     * Returns an empty Roster Item
     */
    IRosterItem CreateIRosterItem();

    /**
     * Returns a Cloud File Notification
     */
    ICloudFileNotification CreateICloudFileNotification();
}
