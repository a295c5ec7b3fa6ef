package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.SUBSCRIPTION_TYPE;

//////////////////////////////////////////////////////////////
/// Friend Request Acceptance History Item
//////////////////////////////////////////////////////////////
public interface IFriendRequestAcceptanceHistoryItem {

    /// Returns the request confirmation id
    String Id();

    /// Returns the request confirmation conversation id
    IJid ConversationID();

    /// Returns the request confirmation author id
    IJid AuthorID();

    /// Returns the request confirmation timestamp
    IDateTime Timestamp();

    /// Returns the subscription type
    SUBSCRIPTION_TYPE Type();
}
