package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.EDIT_HIDE_ITEM_TYPE;

//////////////////////////////////////////////////////////////
/// Referencing a certain edited or hidden history item
//////////////////////////////////////////////////////////////
public interface IEditHideItem {

    /// Returns the edit hide item type
    EDIT_HIDE_ITEM_TYPE Type();

    /// Returns the edit hide item id
    String Id();

    /// Returns the id of the conversation this item belongs to
    IJid ConversationID();

    /// Returns the timestamp when the message was originally posted
    IDateTime Timestamp();

    /// Returns the old body
    String EditedBody();

    /// Returns the timestamp when the message was edited/hidden
    IDateTime EditHideTimestamp();
}
