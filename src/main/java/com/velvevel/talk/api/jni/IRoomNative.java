/*
 * Native reads of a room's id, name and last-modified value, with its participants returned as a
 * long array, plus Release.
 */
package com.velvevel.talk.api.jni;

public class IRoomNative
{
	private IRoomNative() {}
	
	public static native long[] GetParticipants(long nHandle);
	
	public static native long Id(long nHandle);
	
	public static native long LastModified(long nHandle);
	
	public static native String Name(long nHandle);
	
	public static native void Release(long nHandle);
}
