/*
 * Native getters and setters for a field object addressed by a long handle. The string setters
 * return a boolean that the caller can check, while the int setters for code and type are void and
 * report nothing.
 */
package com.velvevel.talk.api.jni;

public class IFieldNative
{
	private IFieldNative() {}
	
	public static native int Code(long nHandle);
	
	public static native String Id(long nHandle);
	
	public static native String Name(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native void SetCode(long nHandle, int nCode);
	
	public static native boolean SetId(long nHandle, String sId);
	
	public static native boolean SetName(long nHandle, String sName);
	
	public static native void SetType(long nHandle, int nType);
	
	public static native boolean SetValue(long nHandle, String sValue);
	
	public static native int Type(long nHandle);
	
	public static native String Value(long nHandle);
}
