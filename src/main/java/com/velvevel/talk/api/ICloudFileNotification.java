package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// Cloud File Notification
//////////////////////////////////////////////////////////////
public interface ICloudFileNotification {
    
    /// Returns the cloud file operation identifier
    String Id();
    
    /// Sets the cloud file operation identifier
    boolean SetId(String id);
    
    /// Returns the conversation ID
    IJid ConversationID();
    
    /// Sets the conversation ID
    boolean SetConversationID(IJid conversationID);
    
    /// Returns the authorID
    IJid AuthorID();
    
    /// Returns the timestamp
    IDateTime Timestamp();
    
    /// Sets the cloud file operation url
    boolean SetUrl(String url);
    
    /// Returns the cloud file operation url
    String Url();
    
    /// Sets the cloud file operation mime type
    boolean SetMimeType(String mimeType);
    
    /// Returns the cloud file operation mime type
    String MimeType();
    
    /// Sets the cloud file operation hash
    boolean SetHash(String hash);
    
    /// Returns the cloud file operation hash
    String Hash();
    
    /// Sets the cloud file operation name
    boolean SetName(String name);
    
    /// Returns the cloud file operation name
    String Name();
    
    /// Sets the cloud file operation size
    void SetSize(long size);
    
    /// Returns the cloud file operation size
    long Size();
    
    /// Sets the cloud file operation media duration
    void SetDuration(long duration);
    
    /// Returns the cloud file operation media duration
    long Duration();
    
    /// Sets the cloud file operation width
    void SetWidth(long width);
    
    /// Returns the cloud file operation width
    long Width();
    
    /// Sets the cloud file operation height
    void SetHeight(long height);
    
    /// Returns the cloud file operation height
    long Height();
    
    /// Sets the cloud file operation thumbnail url
    boolean SetThumbnailUrl(String thumbnailUrl);
    
    /// Returns the cloud file operation thumbnail
    String ThumbnailUrl();
    
    /// Release the resources
    void Release();
}
