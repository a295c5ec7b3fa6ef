package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// Contains the reference to a message to be hidden for a user
//////////////////////////////////////////////////////////////
public interface IHideMessage {
	
    /**
     * Returns the identifier of the message to hide
     */
    String Id();

    boolean SetId(String id);

    IJid ConversationID();

    IJid AuthorID();

    /**
     * Returns the timestamp, replaced by SetTimestamp
     */
    IDateTime Timestamp();

    boolean SetTimestamp(IDateTime timestamp);

    /// Release the resources
    void Release();

}
