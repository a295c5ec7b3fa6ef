package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// Conversation Rename Notification
//////////////////////////////////////////////////////////////
public interface IConversationRenameNotification {

    /// Returns the message identifier
    String Id();

    /// Returns the conversation ID
    IJid ConversationID();

    /// Returns the authorID
    IJid AuthorID();

    /// Returns the timestamp
    IDateTime Timestamp();

    /// Returns the name
    String Name();

    /// Release the resources
    void Release();
}
