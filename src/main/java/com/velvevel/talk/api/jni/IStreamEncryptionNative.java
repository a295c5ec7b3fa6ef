/*
 * Native calls on a stream encryption handle. Init takes key and IV strings, a key size in bits
 * and a direction flag. Byte arrays go through Process and ProcessFinal, while ProcessFile works
 * from one path to another.
 */
package com.velvevel.talk.api.jni;

public class IStreamEncryptionNative
{
	private IStreamEncryptionNative() {}
	
	public static native boolean Init(long nHandle, String sKey, String sIV, int nKeyBits, boolean bEncrypt);
	
	public static native byte[] Process(long nHandle, byte[] anInputData);
	
	public static native boolean ProcessFile(long nHandle, String sInputFilePath, String sOutputFilePath);
	
	public static native byte[] ProcessFinal(long nHandle);
	
	public static native void Release(long nHandle);
}
