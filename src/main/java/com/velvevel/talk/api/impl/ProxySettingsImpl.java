/*
 * Holds a native proxy-settings handle and reads or writes the proxy type, host, port and
 * credentials through IProxySettingsNative. The string and port setters return the native call's
 * boolean result, while SetProxyType returns nothing. The type is stored as its integer value and
 * read back through PROXY_TYPE.get.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IProxySettings;
import com.velvevel.talk.api.datatypes.PROXY_TYPE;
import com.velvevel.talk.api.jni.IProxySettingsNative;

public class ProxySettingsImpl extends BaseImpl implements IProxySettings
{
    
    private ProxySettingsImpl(long pNativeObject,boolean p_is_temp)
    {
        super(pNativeObject,p_is_temp);
    }
    
    public static ProxySettingsImpl CreateInstance(long pNativeObject)
    {
        return CreateInstance(pNativeObject,false);
    }
    
    /**
     * Gives null for a zero handle, so no wrapper ever holds 0 in pThis.
     */
    public static ProxySettingsImpl CreateInstance(long pNativeObject,boolean p_is_temp)
    {
        if(pNativeObject==0)
        {
            return null;
        }
        return new ProxySettingsImpl(pNativeObject,p_is_temp);
    }
    
    @Override
    protected void NativeRelease(long pNativeObject) {
        IProxySettingsNative.Release(pNativeObject);
    }

    @Override
    public String GetProxyHostname() {
        return IProxySettingsNative.GetProxyHostname(pThis);
    }

    @Override
    public String GetProxyPassword() {
        return IProxySettingsNative.GetProxyPassword(pThis);
    }

    @Override
    public int GetProxyPort() {
        return IProxySettingsNative.GetProxyPort(pThis);
    }

    @Override
    public PROXY_TYPE GetProxyType() {
        // Maps the stored integer back to a PROXY_TYPE through get.
        return PROXY_TYPE.get(IProxySettingsNative.GetProxyType(pThis));
    }

    @Override
    public String GetProxyUsername() {
        return IProxySettingsNative.GetProxyUsername(pThis);
    }

    @Override
    public boolean SetProxyHostname(String p_hostname) {
        return IProxySettingsNative.SetProxyHostname(pThis, p_hostname);
    }

    @Override
    public boolean SetProxyPassword(String p_password) {
        return IProxySettingsNative.SetProxyPassword(pThis, p_password);
    }

    @Override
    public boolean SetProxyPort(int p_port) {
        // The port goes to native code with no range check here; the boolean returned is the
        // native call's result.
        return IProxySettingsNative.SetProxyPort(pThis, p_port);
    }

    @Override
    public void SetProxyType(PROXY_TYPE p_proxy_type) {
        // A null type throws NullPointerException before the native call.
        IProxySettingsNative.SetProxyType(pThis, p_proxy_type.getValue());
    }

    @Override
    public boolean SetProxyUsername(String p_username) {
        return IProxySettingsNative.SetProxyUsername(pThis, p_username);
    }
}
