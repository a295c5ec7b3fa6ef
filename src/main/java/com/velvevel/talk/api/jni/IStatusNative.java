/*
 * Native calls on a status handle for availability, capabilities, show value, status text, jid,
 * version and timestamps.
 */
package com.velvevel.talk.api.jni;

public class IStatusNative
{
	private IStatusNative() {}
	
	public static native boolean Available(long nHandle);
	
	public static native long Capabilities(long nHandle);
	
	public static native int CapabilityVersion(long nHandle, int nCapability);
	
	public static native long Jid(long nHandle);
	
	public static native long LastOnMobile(long nHandle);
	
	public static native void Release(long nHandle);
	
	/**
	 * Capabilities are set and read as a single long named nBitType, while CapabilityVersion looks
	 * up one int capability and returns an int.
	 */
	public static native void SetCapabilities(long nHandle, long nBitType);
	
	/**
	 * SetShow takes an int id and a boolean bLiteral and returns nothing, so the caller gets no
	 * result to check.
	 */
	public static native void SetShow(long nHandle, int nID, boolean bLiteral);
	
	public static native boolean SetStatus(long nHandle, String sStatus);
	
	public static native int Show(long nHandle);
	
	public static native String Status(long nHandle);
	
	public static native long Timestamp(long nHandle);
	
	public static native String Version(long nHandle);
}
