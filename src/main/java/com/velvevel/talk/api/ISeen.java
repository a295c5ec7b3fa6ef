/*
 * Declares who saw a conversation, as a list of ISeenAuthor entries; no Release is declared.
 */
package com.velvevel.talk.api;

import java.util.ArrayList;

public interface ISeen {
    public IJid ConversationID();
    public IJid AuthorID();
    public IDateTime Timestamp();
    public ArrayList<ISeenAuthor> SeenBy();
}
