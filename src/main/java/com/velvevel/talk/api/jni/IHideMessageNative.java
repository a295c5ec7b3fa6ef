/*
 * Native calls on a hide-message item handle. The timestamp is both set and read as a long, and
 * the setter names that long nUTC.
 */
package com.velvevel.talk.api.jni;

public class IHideMessageNative
{
	private IHideMessageNative() {}
	
	public static native long AuthorID(long nHandle);
	
	public static native long ConversationID(long nHandle);
	
	public static native String Id(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native boolean SetId(long nHandle, String sItemId);
	
	public static native boolean SetTimestamp(long nHandle, long nUTC);
	
	public static native long Timestamp(long nHandle);
}
