/*
 * Declares a roster entry with its JID, group, subscription state and timestamp, plus setters for
 * JID, group and subscription state.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.ROSTER_ITEM_SUBSCRIPTION_STATE;

public interface IRosterItem {
    IJid Jid();
    String Group();
    /**
     * GroupchatItem and Pending have no setters, so they are read-only through this interface.
     */
    boolean GroupchatItem();
    boolean Pending();
    ROSTER_ITEM_SUBSCRIPTION_STATE SubscriptionState();
    boolean SetJid(IJid jid);
    boolean SetGroup(String group);
    void SetSubscriptionState(ROSTER_ITEM_SUBSCRIPTION_STATE state);
    IDateTime Timestamp();
    void Release();
}
