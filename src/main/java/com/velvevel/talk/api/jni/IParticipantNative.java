/*
 * Native reads of a participant's int affiliation and long id, plus Release.
 */
package com.velvevel.talk.api.jni;

public class IParticipantNative
{
	private IParticipantNative() { }
	
	public static native int Affiliation(long nHandle);
	
	public static native long Id(long nHandle);
	
	public static native void Release(long nHandle);
}
