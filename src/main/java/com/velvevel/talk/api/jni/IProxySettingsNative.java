/*
 * Native getters and setters for proxy host, port, type and credentials on a settings handle.
 */
package com.velvevel.talk.api.jni;

public class IProxySettingsNative
{
	private IProxySettingsNative() {}
	
	public static native String GetProxyHostname(long nHandle);
	
	public static native String GetProxyPassword(long nHandle);
	
	public static native int GetProxyPort(long nHandle);
	
	public static native int GetProxyType(long nHandle);
	
	public static native String GetProxyUsername(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native boolean SetProxyHostname(long nHandle, String sHostname);
	
	public static native boolean SetProxyPassword(long nHandle, String sPassword);
	
	/**
	 * SetProxyType is void, while SetProxyPort and the string setters return a boolean. No port
	 * range is checked here, so a value such as 70000 reaches native code unchanged.
	 */
	public static native boolean SetProxyPort(long nHandle, int nPort);
	
	public static native void SetProxyType(long nHandle, int nType);
	
	public static native boolean SetProxyUsername(long nHandle, String sUsername);
}
