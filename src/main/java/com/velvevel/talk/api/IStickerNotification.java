/*
 * Declares a sticker message with author, conversation, ID, category and sticker numbers, URL,
 * named metadata and timestamp, plus matching setters and Release.
 */
package com.velvevel.talk.api;

public interface IStickerNotification {
    IJid AuthorID();
    IJid ConversationID();
    String Id();
    long CategoryID();
    long StickerID();
    String Url();
    /**
     * Metadata is looked up by name; SetMetadata stores a name and value pair.
     */
    String Metadata(String name);
    IDateTime Timestamp();

    boolean SetConversationID(IJid conversation_id);
    boolean SetMetadata(String name, String value);
    boolean SetUrl(String url);
    void SetCategoryID(long category_id);
    void SetStickerID(long sticker_id);
    boolean SetId(String id);
    void Release();
}
