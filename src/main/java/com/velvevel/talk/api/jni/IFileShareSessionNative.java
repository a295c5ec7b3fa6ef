/*
 * Native calls on a file-share session addressed by a long handle, plus a hook that passes a Java
 * IFileShareSession object to native code. Accept, Cancel and Decline return an int rather than a
 * boolean.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IFileShareSession;

public class IFileShareSessionNative
{
	private IFileShareSessionNative() { }
	
	public static native void AttachJavaObject(long nHandle, IFileShareSession cFileShareSession);
	
	public static native int Accept(long nHandle, String sFileName);
	
	public static native int Cancel(long nHandle);
	
	public static native int Decline(long nHandle);
	
	public static native String GetFileName(long nHandle);
	
	public static native String GetId(long nHandle);
	
	/**
	 * Progress and total size both come back as long, so their ratio must be computed in floating
	 * point, or with a guard for a total of zero.
	 */
	public static native long GetProgress(long nHandle);
	
	public static native long GetTotalSize(long nHandle);
	
	public static native boolean IsClosed(long nHandle);
	
	public static native boolean IsCompleted(long nHandle);
	
	public static native boolean IsInProgress(long nHandle);
	
	public static native boolean IsIncomingFile(long nHandle);
	
	public static native long RemoteJid(long nHandle);
}
