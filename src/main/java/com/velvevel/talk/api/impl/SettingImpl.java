/*
 * Wraps a native setting handle as an ISetting. It reports the setting's type and the JID it
 * applies to, and reads the value either as a boolean or as a date-time, all through
 * ISettingNative.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.ISetting;
import com.velvevel.talk.api.datatypes.SETTING_TYPE;
import com.velvevel.talk.api.jni.ISettingNative;

public class SettingImpl extends BaseImpl implements ISetting
{
        private SettingImpl(long pNativeObject,boolean p_is_temp)
    {
        super(pNativeObject,p_is_temp);
    }
    
    public static SettingImpl CreateInstance(long pNativeObject)
    {
        return CreateInstance(pNativeObject,false);
    }    

    /**
     * Gives null for a zero handle.
     */
    public static SettingImpl CreateInstance(long pNativeObject,boolean p_is_temp)
    {
        if(pNativeObject==0)
        {
            return null;
        }
        return new SettingImpl(pNativeObject,p_is_temp);
    }
    
    @Override
    public IJid ApplicableTo() {
        return JidImpl.CreateInstance(ISettingNative.ApplicableTo(pThis));
    }

    @Override
    protected void NativeRelease(long pNativeObject) {
        ISettingNative.Release(pNativeObject);
    }

    @Override
    public boolean ToBool() {
        // No type check is made here; callers choose between ToBool and ToIDateTime, and Type
        // reports the setting's SETTING_TYPE.
        return ISettingNative.ToBool(pThis);
    }

    @Override
    public IDateTime ToIDateTime() {
        return DateTimeImpl.CreateInstance(ISettingNative.ToIDateTime(pThis));
    }

    @Override
    public SETTING_TYPE Type() {
        return SETTING_TYPE.get(ISettingNative.Type(pThis));
    }
    
}
