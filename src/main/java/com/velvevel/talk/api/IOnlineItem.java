package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.ITEM_TYPE;

import java.util.ArrayList;

//////////////////////////////////////////////////////////////
/// Online Items
//////////////////////////////////////////////////////////////
public interface IOnlineItem {
    
    /// Returns the type of the item
    ITEM_TYPE Type();
    
    /// Returns the identifier
    String Id();
    
    /// Returns the author ID
    IJid AuthorID();
    
    /// Returns the ConversationID
    IJid ConversationID();
    
    /// Returns the timestamp
    IDateTime Timestamp();
    
    /// Get the Item as IMessage
    IMessage ToIMessage();
    
    /// Get the Item as IChatStateNotificationMessage
    IChatStateNotificationMessage ToIChatStateNotificationMessage();
    
    /// Get the Item as ICloudFileNotification
    ICloudFileNotification ToICloudFileNotification();
    
    /// Get the Item as IConversationParticipantsChangeNotification
    IConversationParticipantsChangeNotification ToIConversationParticipantsChangeNotification();
    
    /// Get the Item as IConversationRenameNotification
    IConversationRenameNotification ToIConversationRenameNotification();

    /// Get the Item as IGeoLocation
    IGeoLocation ToIGeoLocation();

    /**
     * Get the Item as ISharedContact; Type() reports which kind of item this is, so it tells which
     * of these conversions applies
     */
    ISharedContact ToISharedContact();
    /// Get the Item as IStickerNotification
    IStickerNotification ToIStickerNotification();
    
    /// Get the Item as ISeen
    ISeen ToISeen();
    
    /// Get the Item as ArrayList<IHideMessage>
    ArrayList<IHideMessage> ToIHideMessages();

    /**
     * Get the Item as IFriendRequestAcceptanceHistoryItem, the accepted subscription request with
     * its subscription type
     */
    IFriendRequestAcceptanceHistoryItem ToIFriendRequestAcceptanceHistoryItem();
    
    /**
     * Get the Item as IFileTransferHistoryItem, the file transfer with its name and size
     */
    IFileTransferHistoryItem ToIFileTransferHistoryItem(); 
    
    /// Release the attributes
    void Release();
}
