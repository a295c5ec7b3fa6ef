/*
 * Native calls on a followup object. Details are read either by language or through a first/next
 * pair, and they are set along with the jid.
 */
package com.velvevel.talk.api.jni;

public class IFollowupNative
{
	private IFollowupNative() {}
	
	public static native long Detail(long nHandle, String sLang);
	
	public static native long FirstDetail(long nHandle);
	
	public static native boolean IsEmpty(long nHandle);
	
	public static native long Jid(long nHandle);
	
	public static native long NextDetail(long nHandle);
	
	public static native void Release(long nHandle);
	
	/**
	 * SetDetail is overloaded. This form builds a detail from strings and ints and returns a
	 * String, while the next form takes the long of a field object and returns a boolean.
	 */
	public static native String SetDetail(long nHandle, String sLang, String sDetail, String sTag, int nOrder, int nFlags);
	
	public static native boolean SetDetail(long nHandle, long nIField);
	
	public static native boolean SetJid(long nHandle, long nIJid);
}
