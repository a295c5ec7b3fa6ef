/*
 * Represents a native roster entry as an IRosterItem: its group, JID, pending flag, subscription
 * state and timestamp are read and written through IRosterNative with the held handle. JIDs go out
 * as native handles via TypeCast.ToNative and come back wrapped by JidImpl, and the subscription
 * state crosses as its integer value.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IRosterItem;
import com.velvevel.talk.api.datatypes.ROSTER_ITEM_SUBSCRIPTION_STATE;
import com.velvevel.talk.api.jni.IRosterNative;
import com.velvevel.talk.api.utils.TypeCast;

public class RosterItemImpl extends BaseImpl implements IRosterItem
{
    
    private RosterItemImpl(long pNativeObject,boolean p_is_temp)
    {
        super(pNativeObject,p_is_temp);
    }
    
    public static RosterItemImpl CreateInstance(long pNativeObject)
    {
        return CreateInstance(pNativeObject,false);
    }
    
    /**
     * A zero handle yields null; otherwise the handle and the given p_is_temp flag are passed to
     * BaseImpl.
     */
    public static RosterItemImpl CreateInstance(long pNativeObject,boolean p_is_temp)
    {
        if(pNativeObject==0)
        {
            return null;
        }
        return new RosterItemImpl(pNativeObject,p_is_temp);
    }
    
    @Override
    public String Group() {
        return IRosterNative.IRosterItem_Group(pThis);
    }

    @Override
    public boolean GroupchatItem() {
        // Unlike the other calls in this class, this one uses IRosterNative.GroupchatItem, which
        // has no IRosterItem_ prefix.
        return IRosterNative.GroupchatItem(pThis);
    }

    @Override
    public IJid Jid() {
        return JidImpl.CreateInstance(IRosterNative.IRosterItem_Jid(pThis));
    }

    @Override
    protected void NativeRelease(long pNativeObject) {
        IRosterNative.IRosterItem_Release(pThis);
    }

    @Override
    public boolean Pending() {
        return IRosterNative.IRosterItem_Pending(pThis);
    }

    @Override
    public boolean SetGroup(String p_group_name) {
        // Returns the native call's result for the new group name.
        return IRosterNative.IRosterItem_SetGroup(pThis, p_group_name);
    }

    @Override
    public boolean SetJid(IJid p_jid) {
        return IRosterNative.IRosterItem_SetJid(pThis, TypeCast.ToNative(p_jid));
    }

    @Override
    public void SetSubscriptionState(ROSTER_ITEM_SUBSCRIPTION_STATE p_subscription_state) {
        // A null state throws NullPointerException; SubscriptionState maps the stored integer back
        // with ROSTER_ITEM_SUBSCRIPTION_STATE.get.
        IRosterNative.IRosterItem_SetSubscriptionState(pThis, p_subscription_state.getValue());
    }

    @Override
    public ROSTER_ITEM_SUBSCRIPTION_STATE SubscriptionState() {
        return ROSTER_ITEM_SUBSCRIPTION_STATE.get(IRosterNative.IRosterItem_SubscriptionState(pThis));
    }

    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(IRosterNative.IRosterItem_Timestamp(pThis));
    }
}
