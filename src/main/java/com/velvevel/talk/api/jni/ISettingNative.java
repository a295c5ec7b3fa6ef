/*
 * Native reads of a setting handle: an int type, applicability as a long, a boolean view, a long
 * date-time view, and Release.
 */
package com.velvevel.talk.api.jni;

public class ISettingNative
{
	private ISettingNative() {}
	
	public static native long ApplicableTo(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native boolean ToBool(long nHandle);
	
	public static native long ToIDateTime(long nHandle);
	
	public static native int Type(long nHandle);
}
