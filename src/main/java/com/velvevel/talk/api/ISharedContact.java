/*
 * Declares a shared contact message with its ID, conversation, author, shared contact JID and
 * timestamp; the ID, conversation and shared contact setters each return a boolean.
 */
package com.velvevel.talk.api;

public interface ISharedContact {
    String Id();
    IJid ConversationID();
    IJid AuthorID();
    IJid SharedContactID();
    IDateTime Timestamp();
    boolean SetConversationID(IJid conversation_id);
    boolean SetSharedContactID(IJid shared_contact_id);
    boolean SetId(String id);
    void Release();
}
