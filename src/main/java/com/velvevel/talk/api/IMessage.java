package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.MESSAGE_TYPE;

//////////////////////////////////////////////////////////////
/// Message
//////////////////////////////////////////////////////////////
public interface IMessage {
    
    /// Returns the message identifier
    String Id();
    
    /// Sets the message identifier
    boolean SetId(String id);
    
    /// Returns the conversation ID
    IJid ConversationID();
    
    /// Sets the conversation ID
    boolean SetConversationID(IJid conversationID);
    
    /// Returns the authorID
    IJid AuthorID();
    
    /// Returns the timestamp
    IDateTime Timestamp();
        
    /// Sets a current timestamp to the message
    boolean SetTimestamp(IDateTime timestamp);
    
    /// Returns a message type
    MESSAGE_TYPE Type();
    
    /// Returns the message text body
    String Body();
    
    /// Sets the text for the message body
    boolean SetBody(String value);
    
    /// Returns the message XHTML body
    String XHTMLBody();
    
    /// Sets the xhtml body of the message
    boolean SetXHTMLBody(String value);
    
    /// Returns the id of the message referenced when replying to another message
    String RepliedToID();
    
    /// Returns the jid of the author referenced when replying to another message
    IJid RepliedToAuthorID();
    
    /// Returns the excerpt of the message referenced when replying to another message
    String RepliedToBody();
    
    /// Sets the replied to settings for the message (if to be used to reference a quoted message)
    boolean SetRepliedTo(String repliedToID, IJid repliedToAuthorID, String repliedToBody);
    
    /// Returns true if the message was modified
    boolean Modified();
    
    /// Release the attributes
    void Release();
}
