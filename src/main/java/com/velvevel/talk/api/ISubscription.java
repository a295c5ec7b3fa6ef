/*
 * Declares a subscription request with JID, subscription type, message and timestamp, plus
 * setters.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.SUBSCRIPTION_TYPE;

public interface ISubscription {
    IJid Jid();
    SUBSCRIPTION_TYPE SubscriptionType();
    String Message();
    IDateTime Timestamp();
    boolean SetJid(IJid jid);
    void SetSubscriptionType(SUBSCRIPTION_TYPE type);
    /**
     * SetGroup has no matching getter here.
     */
    boolean SetGroup(String group);
    boolean SetMessage(String message);
    void Release();
}
