package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
///   Contains the information about active calls in Group Chats
//////////////////////////////////////////////////////////////
public interface IActiveCallConversation
{
    /// Returns the conversation identifier
    IJid GetConversationID();

    /// Returns the call identifier
    String GetCallID();

    /// Returns the participant who initiated the call
    IJid GetInitiatorJid();
}
