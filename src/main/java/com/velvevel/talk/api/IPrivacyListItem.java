package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_ACTION;
import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_STANZAS_FLAGS;
import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_TYPE;

import java.util.EnumSet;

//////////////////////////////////////////////////////////////
/// Presence Privacy List Item
//////////////////////////////////////////////////////////////
public interface IPrivacyListItem {

    /// Returns the item order
    long ItemOrder();

    /// Sets the item order
    void SetItemOrder(long order);

    /// Returns the item value (used to establish in ordered list if the action is valid or invalid to a specific privacy item)
    String ItemValue();

    /// Sets the item value (used to establish in ordered list if the action is valid or invalid to a specific privacy item)
    boolean SetItemValue(String value);

    /// Returns the item action
    PRIVACY_ITEM_ACTION ItemAction();

    /// Sets the item action
    void SetItemAction(PRIVACY_ITEM_ACTION action);

    /// Returns the item type
    PRIVACY_ITEM_TYPE ItemType();

    /// Sets the item type
    void SetItemType(PRIVACY_ITEM_TYPE type);

    /// Returns the Stanza flags
    EnumSet<PRIVACY_ITEM_STANZAS_FLAGS> ItemStanzaFlags();

    /// Sets the Stanza flags
    void SetItemStanzaFlags(EnumSet<PRIVACY_ITEM_STANZAS_FLAGS> flags);

    /// Release the memory allocated for this object
    void Release();
}
