/*
 * Declares a private-session notification with read accessors for its ID, conversation, peer,
 * author, timestamps, operation type, last received item and status, plus three setters and
 * Release.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.PRIVATE_SESSION_NOTIF_STATUS_TYPE;
import com.velvevel.talk.api.datatypes.PRIVATE_SESSION_OPERATION_TYPE;

public interface IPrivateSessionNotification {
    String Id();
    IJid ConversationID();
    IJid PrivatePeerID();
    IJid AuthorID();
    IDateTime Timestamp();
    PRIVATE_SESSION_OPERATION_TYPE Type();
    String LastReceivedItemId();
    IDateTime LastReceivedItemTimestamp();
    PRIVATE_SESSION_NOTIF_STATUS_TYPE Status();
    /**
     * Of the setters, only the conversation ID one returns a boolean; the type and status setters
     * return nothing.
     */
    boolean SetConversationID(IJid conversation_id);
    void SetType(PRIVATE_SESSION_OPERATION_TYPE type);
    void SetStatus(PRIVATE_SESSION_NOTIF_STATUS_TYPE status);
    void Release();
}
