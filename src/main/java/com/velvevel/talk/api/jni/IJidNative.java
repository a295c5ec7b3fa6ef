/*
 * Native calls on a jid handle. They read its full and bare string forms and its parts, test
 * whether it is empty, bare or valid, and set its parts.
 */
package com.velvevel.talk.api.jni;

public class IJidNative
{
	private IJidNative() {}
	
	public static native String BareJidStr(long nHandle);
	
	public static native String Domain(long nHandle);
	
	public static native boolean IsBare(long nHandle);
	
	public static native boolean IsEmpty(long nHandle);
	
	public static native boolean IsValid(long nHandle);
	
	public static native String JidStr(long nHandle);
	
	public static native String Node(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native String Resource(long nHandle);
	
	public static native boolean SetDomain(long nHandle, String sDomain);
	
	/**
	 * SetJidStr replaces the whole jid from one string, while SetNode, SetDomain and SetResource
	 * each change a single part. All four return a boolean.
	 */
	public static native boolean SetJidStr(long nHandle, String sFullJid);
	
	public static native boolean SetNode(long nHandle, String sNode);
	
	public static native boolean SetResource(long nHandle, String sResource);
}
