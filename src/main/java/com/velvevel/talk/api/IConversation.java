package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.CONVERSATION_TYPE;

import java.util.ArrayList;

//////////////////////////////////////////////////////////////
/// Conversation (History)
//////////////////////////////////////////////////////////////
public interface IConversation {

    /// Returns the type of the conversation
    CONVERSATION_TYPE Type();

    /// Returns the conversation identifier
    IJid Id();

    /// Returns the conversation name, if any
    String Name();

    /// Returns the last activity in the conversation
    IHistoryItem LastActivity();

    /// Returns a list of the conversation participants, if available
    ArrayList<IParticipant> GetParticipants();

    /// Returns the unread count
    long UnreadCount();

    /// Release the memory allocated for this object
    void Release();
}
