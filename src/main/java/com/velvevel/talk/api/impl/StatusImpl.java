/*
 * Wraps a native presence status as an IStatus: availability, show type, status text, version,
 * JID, timestamps and client capabilities are read and written through IStatusNative with the held
 * handle. Capabilities travel as a long bitmask and are converted to and from an EnumSet of
 * CONTACT_CLIENT_CAPABILITIES_FLAGS. The show type crosses as its integer value together with an
 * availability flag.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IStatus;
import com.velvevel.talk.api.datatypes.CONTACT_CLIENT_CAPABILITIES_FLAGS;
import com.velvevel.talk.api.datatypes.STATUS_SHOW_TYPE;
import com.velvevel.talk.api.jni.IStatusNative;

import java.util.EnumSet;

public class StatusImpl extends BaseImpl implements IStatus{

    private StatusImpl(long pNativeObject,boolean p_is_temp)
    {
        super(pNativeObject,p_is_temp);
    }
    
    public static StatusImpl CreateInstance(long pNativeObject)
    {
        return CreateInstance(pNativeObject,false);
    }
    
    public static StatusImpl CreateInstance(long pNativeObject,boolean p_is_temp)
    {
        if(pNativeObject==0)
        {
            return null;
        }
        return new StatusImpl(pNativeObject,p_is_temp);
    }
    
    @Override
    public boolean Available() {
        return IStatusNative.Available(pThis);
    }

    @Override
    public EnumSet<CONTACT_CLIENT_CAPABILITIES_FLAGS> Capabilities() {
        // Decodes the bitmask by keeping each flag whose bits are all present; for example, with
        // flag values 1, 2 and 8, a native value of 9 yields the flags valued 1 and 8, and 0
        // yields an empty set unless some flag's value is 0.
        long l_value = IStatusNative.Capabilities(pThis);
        
        EnumSet<CONTACT_CLIENT_CAPABILITIES_FLAGS> l_capabilites = EnumSet.noneOf( CONTACT_CLIENT_CAPABILITIES_FLAGS.class );
        
        for(CONTACT_CLIENT_CAPABILITIES_FLAGS l_capability:EnumSet.allOf(CONTACT_CLIENT_CAPABILITIES_FLAGS.class))
        {
            if((l_capability.getValue() & l_value) == l_capability.getValue())
            {
                l_capabilites.add(l_capability);
            }
        }
        
        return l_capabilites;
    }

    @Override
    public int CapabilityVersion(CONTACT_CLIENT_CAPABILITIES_FLAGS p_capability_flag) {
        // Passes a single flag's value, so the native call is asked about one capability rather
        // than a set.
        return IStatusNative.CapabilityVersion(pThis, p_capability_flag.getValue()); 
    }

    @Override
    public IJid Jid() {
        return JidImpl.CreateInstance(IStatusNative.Jid(pThis));
    }

    @Override
    public IDateTime LastOnMobile() {
        return DateTimeImpl.CreateInstance(IStatusNative.LastOnMobile(pThis));
    }

    @Override
    protected void NativeRelease(long pNativeObject) {
        IStatusNative.Release(pNativeObject);
    }

    @Override
    public void SetCapabilities(EnumSet<CONTACT_CLIENT_CAPABILITIES_FLAGS> p_capabilities) {
        // Packs the set into one long by OR-ing each flag's value, mirroring Capabilities; an
        // empty set sends 0.
        long l_value = 0;
        for(CONTACT_CLIENT_CAPABILITIES_FLAGS l_capability:p_capabilities)
        {
            l_value |= l_capability.getValue();
        }
        IStatusNative.SetCapabilities(pThis, l_value);
    }

    @Override
    public void SetShow(STATUS_SHOW_TYPE p_show_flag) {
        // Delegates to the two-argument overload with p_available fixed to true.
        SetShow(p_show_flag, true);
    }

    @Override
    public boolean SetStatus(String p_status) {
        return IStatusNative.SetStatus(pThis, p_status);
    }

    @Override
    public STATUS_SHOW_TYPE Show() {
        return STATUS_SHOW_TYPE.get(IStatusNative.Show(pThis));
    }

    @Override
    public String Status() {
        return IStatusNative.Status(pThis);
    }

    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(IStatusNative.Timestamp(pThis));
    }

    @Override
    public String Version() {
        return IStatusNative.Version(pThis);
    }

    @Override
    public void SetShow(STATUS_SHOW_TYPE p_show_flag, boolean p_available) {
        IStatusNative.SetShow(pThis, p_show_flag.getValue(), p_available);
    }
    
}
