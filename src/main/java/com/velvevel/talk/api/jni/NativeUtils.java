package com.velvevel.talk.api.jni;

/**
 * <p> NativeUtils is the class used for specific utilities that are common across all modules.
 * </p>
 *
 */
public class NativeUtils
{

	private NativeUtils(){
		/* Not instantiable */
	}

	/**
	 * Takes no nativeInstance, so it can be called without a handle from Alloc.
	 */
	public static native void NativeWriteLog(int level, String text);
	public static native void DisconnectWithNetworkIssue(long nativeInstance);
}
