/*
 * Native reads of a video codec handle's int id, name, preference, width, height and frame rate,
 * plus Release.
 */
package com.velvevel.talk.api.jni;

public class IVideoCodecNative
{
	private IVideoCodecNative() {}

	public static native int GetFramerate(long nHandle);

	public static native int GetHeight(long nHandle);

	public static native int GetId(long nHandle);

	public static native String GetName(long nHandle);

	public static native int GetPreference(long nHandle);

	public static native int GetWidth(long nHandle);

	public static native void Release(long nHandle);
}
