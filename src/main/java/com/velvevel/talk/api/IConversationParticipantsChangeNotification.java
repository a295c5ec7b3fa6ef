package com.velvevel.talk.api;

import java.util.ArrayList;

//////////////////////////////////////////////////////////////
/// Conversation's participants notification
//////////////////////////////////////////////////////////////
public interface IConversationParticipantsChangeNotification 
{
    /**
     * Returns true if the notification is marked as new; the remaining getters describe the
     * participant change itself
     */
    boolean IsNew();

    /// Returns the message identifier
    String Id();

    /// Returns the conversation ID
    IJid ConversationID();

    /// Returns the authorID
    IJid AuthorID();

    /// Returns the timestamp
    IDateTime Timestamp();

    /// Returns a list containing the affected participants
    ArrayList<IParticipant> AffectedParticipants();

    /// Release the memory allocated for this object
    void Release();
}
