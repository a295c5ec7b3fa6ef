package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.ITEM_TYPE;

//////////////////////////////////////////////////////////////
/// History Item
//////////////////////////////////////////////////////////////
public interface IHistoryItem {

    /// Returns the type of the history item
    ITEM_TYPE Type();

    /// Returns the history item identifier
    String Id();

    /// Returns the id of the conversation this item belongs to
    IJid ConversationID();

    /// Returns the jid of the author of this message
    IJid AuthorID();

    /// Returns the timestamp of the history item
    IDateTime Timestamp();

    /// Returns the local metadata of the history item
    String LocalMetadata();

    /// Returns the history item as an IMessage, in case it is an IMessage
    IMessage ToIMessage();

    /**
     * Returns the item as a participants change notification, in case it is one; Type() reports
     * the kind
     */
    IConversationParticipantsChangeNotification ToIConversationParticipantsChangeNotification();

    /**
     * Returns the item as a rename notification, in case it is one
     */
    IConversationRenameNotification ToIConversationRenameNotification();

    /**
     * Returns the item as an IGeoLocation, in case it is one
     */
    IGeoLocation ToIGeoLocation();

    /**
     * Returns the item as an ISharedContact, in case it is one
     */
    ISharedContact ToISharedContact();
    
    /**
     * Returns the item as an ICloudFileNotification, in case it is one
     */
    ICloudFileNotification ToICloudFileNotification();
    
    /**
     * Returns the item as an IStickerNotification, in case it is one
     */
    IStickerNotification ToIStickerNotification();

    /**
     * Returns the item as a friend request acceptance, in case it is one
     */
    IFriendRequestAcceptanceHistoryItem ToIFriendRequestAcceptanceHistoryItem();

    /**
     * Returns the item as a file transfer, in case it is one
     */
    IFileTransferHistoryItem ToIFileTransferHistoryItem();
    
    /// Release the resources
    void Release();
}
