/*
 * Exposes a native privacy-list item as an IPrivacyListItem. Getters and setters pass the held
 * handle to IPrivacyNative. Enums travel as their getValue integers and are mapped back with get,
 * and the stanza flags are converted between an int bitmask and an EnumSet. Instances come only
 * from CreateInstance, which yields null for a zero handle.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IPrivacyListItem;
import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_ACTION;
import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_STANZAS_FLAGS;
import com.velvevel.talk.api.datatypes.PRIVACY_ITEM_TYPE;
import com.velvevel.talk.api.jni.IPrivacyNative;

import java.util.EnumSet;

public class PrivacyListItemImpl extends BaseImpl implements IPrivacyListItem
{
    
    private PrivacyListItemImpl(long pNativeObject,boolean p_is_temp)
    {
        super(pNativeObject,p_is_temp);
    }
    
    public static PrivacyListItemImpl CreateInstance(long pNativeObject)
    {
        return CreateInstance(pNativeObject,false);
    }
    
    public static PrivacyListItemImpl CreateInstance(long pNativeObject,boolean p_is_temp)
    {
        if(pNativeObject==0)
        {
            return null;
        }
        return new PrivacyListItemImpl(pNativeObject,p_is_temp);
    }
    
    @Override
    public PRIVACY_ITEM_ACTION ItemAction() {
        return PRIVACY_ITEM_ACTION.get(IPrivacyNative.IPrivacyListItem_ItemAction(pThis));
    }

    @Override
    public long ItemOrder() {
        return IPrivacyNative.IPrivacyListItem_ItemOrder(pThis);
    }

    @Override
    public EnumSet<PRIVACY_ITEM_STANZAS_FLAGS> ItemStanzaFlags() {
        // Decodes the native bitmask by adding each flag whose bits are all set in l_value; for
        // example, with flag values 1, 2 and 4, a native value of 5 gives the set holding the
        // flags valued 1 and 4.
        int l_value = IPrivacyNative.IPrivacyListItem_ItemStanzaFlags(pThis);
        
        EnumSet<PRIVACY_ITEM_STANZAS_FLAGS> l_stanza_flags = EnumSet.noneOf( PRIVACY_ITEM_STANZAS_FLAGS.class );
        
        for(PRIVACY_ITEM_STANZAS_FLAGS l_stanza_flag:EnumSet.allOf(PRIVACY_ITEM_STANZAS_FLAGS.class))
        {
            // A flag whose value were 0 would pass this test for any input and so appear in every
            // result.
            if((l_stanza_flag.getValue() & l_value) == l_stanza_flag.getValue())
            {
                l_stanza_flags.add(l_stanza_flag);
            }
        }
        
        return l_stanza_flags;
    }

    @Override
    public PRIVACY_ITEM_TYPE ItemType() {
        return PRIVACY_ITEM_TYPE.get(IPrivacyNative.IPrivacyListItem_ItemType(pThis));
    }

    @Override
    public String ItemValue() {
        return IPrivacyNative.IPrivacyListItem_ItemValue(pThis);
    }

    @Override
    protected void NativeRelease(long pNativeObject) {
        IPrivacyNative.IPrivacyListItem_Release(pNativeObject);
    }

    @Override
    public void SetItemAction(PRIVACY_ITEM_ACTION p_item_action) {
        // A null action throws NullPointerException on getValue before the native call is made.
        IPrivacyNative.IPrivacyListItem_SetItemAction(pThis, p_item_action.getValue());
    }

    @Override
    public void SetItemOrder(long p_id) {
        IPrivacyNative.IPrivacyListItem_SetItemOrder(pThis, p_id);
    }

    @Override
    public void SetItemStanzaFlags(EnumSet<PRIVACY_ITEM_STANZAS_FLAGS> p_value) {
        // Builds the bitmask by OR-ing each flag's value, the reverse of ItemStanzaFlags; an empty
        // set sends 0, and a null set throws NullPointerException in the loop.
        int l_int_value = 0;
        
        for(PRIVACY_ITEM_STANZAS_FLAGS l_stanza_flag:p_value)
        {
            l_int_value |= l_stanza_flag.getValue();
        }
        
        IPrivacyNative.IPrivacyListItem_SetItemStanzaFlags(pThis, l_int_value);
    }

    @Override
    public void SetItemType(PRIVACY_ITEM_TYPE p_item_type) {
        IPrivacyNative.IPrivacyListItem_SetItemType(pThis, p_item_type.getValue());
    }

    @Override
    public boolean SetItemValue(String p_value) {
        return IPrivacyNative.IPrivacyListItem_SetItemValue(pThis, p_value);
    }
}
