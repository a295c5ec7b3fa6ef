/*
 * Wraps a native shared-contact record as an ISharedContact. Reads fetch a handle or string
 * through ISharedContactNative with pThis, then wrap JIDs with JidImpl and the timestamp with
 * DateTimeImpl. The setters for the ID, conversation and shared contact pass JIDs as native
 * handles via TypeCast.ToNative and return the native call's boolean.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.ISharedContact;
import com.velvevel.talk.api.jni.ISharedContactNative;
import com.velvevel.talk.api.utils.TypeCast;

public class SharedContactImpl extends BaseImpl  implements ISharedContact
{
    private SharedContactImpl(long pNativeObject,boolean p_is_temp)
    {
        super(pNativeObject, p_is_temp);
    }
    
    public static SharedContactImpl CreateInstance(long pNativeObject)
    {
        return CreateInstance(pNativeObject, false);
    }

    /**
     * Returns null for a zero handle; the one-argument overload passes false for p_is_temp.
     */
    public static SharedContactImpl CreateInstance(long pNativeObject, boolean p_is_temp)
    {
        if(pNativeObject == 0)
        {
            return null;
        }
        return new SharedContactImpl(pNativeObject, p_is_temp);
    }

    @Override
    public IJid AuthorID()
    {
        long l_jid = ISharedContactNative.AuthorID(pThis);
        return JidImpl.CreateInstance(l_jid);
    }

    @Override
    public IJid ConversationID() 
    {
        long l_jid = ISharedContactNative.ConversationID(pThis);
        return JidImpl.CreateInstance(l_jid);
    }

    @Override
    public String Id() 
    {
        return ISharedContactNative.Id(pThis);
    }

    @Override
    protected void NativeRelease(long pNativeObject)
    {
        ISharedContactNative.Release(pThis);
    }

    @Override
    public boolean SetConversationID(IJid p_jid) 
    {
        return ISharedContactNative.SetConversationID(pThis, TypeCast.ToNative(p_jid));
    }

    @Override
    public boolean SetId(String p_id)
    {
        // Returns the native result of setting the string ID.
        return ISharedContactNative.SetId(pThis, p_id);
    }

    @Override
    public boolean SetSharedContactID(IJid p_jid) 
    {
        // The JID of the contact being shared is sent as its native handle, and SharedContactID
        // reads it back wrapped by JidImpl.
        return ISharedContactNative.SetSharedContactID(pThis, TypeCast.ToNative(p_jid));
    }

    @Override
    public IJid SharedContactID()
    {
        long l_shared_contact = ISharedContactNative.SharedContactID(pThis);
        return JidImpl.CreateInstance(l_shared_contact);
    }

    @Override
    public IDateTime Timestamp()
    {
        long l_date_time = ISharedContactNative.Timestamp(pThis);
        return DateTimeImpl.CreateInstance(l_date_time);
    }
    
}
