package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.CHAT_STATE_NOTIFICATION;
import com.velvevel.talk.api.datatypes.MESSAGE_TYPE;

/// Chat State Notification Message
public interface IChatStateNotificationMessage {

    /// Returns the chat state notification identifier
    String Id();

    /// Sets the chat state notification identifier
    boolean SetId(String id);

    /// Returns the conversation ID
    IJid ConversationID();

    /// Sets the conversation ID
    boolean SetConversationID(IJid conversationID);

    /// Returns the authorID
    IJid AuthorID();

    /// Returns the timestamp
    IDateTime Timestamp();

    /// Returns a message type
    MESSAGE_TYPE Type();

    /// Returns the chat state notification
    CHAT_STATE_NOTIFICATION ChatStateNotifications();

    /// Sets the chat state notification
    void SetChatStateNotifications(CHAT_STATE_NOTIFICATION chatState);

    /// Release the resources
    void Release();
}
