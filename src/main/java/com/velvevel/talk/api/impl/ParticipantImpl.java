/*
 * Wraps a native participant handle as an IParticipant, forwarding each call through
 * IParticipantNative with the stored handle and turning the native results into a Java affiliation
 * enum or a JID wrapper.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IParticipant;
import com.velvevel.talk.api.datatypes.MUC_STATUS_AFFILIATION;
import com.velvevel.talk.api.jni.IParticipantNative;

public class ParticipantImpl extends BaseImpl implements IParticipant
{
    
    private ParticipantImpl(long pNativeObject,boolean p_is_temp)
    {
        super(pNativeObject,p_is_temp);
    }
    
    public static ParticipantImpl CreateInstance(long pNativeObject)
    {
        return CreateInstance(pNativeObject,false);
    }
    
    /**
     * Returns null instead of a wrapper when the handle is 0, so a zero handle never ends up in
     * pThis for the native calls below.
     */
    public static ParticipantImpl CreateInstance(long pNativeObject,boolean p_is_temp)
    {
        if(pNativeObject==0)
        {
            return null;
        }
        return new ParticipantImpl(pNativeObject,p_is_temp);
    }

    @Override
    public MUC_STATUS_AFFILIATION Affiliation() {
        return MUC_STATUS_AFFILIATION.get(IParticipantNative.Affiliation(pThis));
    }

    @Override
    public IJid Id() {
        return JidImpl.CreateInstance(IParticipantNative.Id(pThis));
    }    

    @Override
    protected void NativeRelease(long pNativeObject) {
        IParticipantNative.Release(pNativeObject);
    }
}
