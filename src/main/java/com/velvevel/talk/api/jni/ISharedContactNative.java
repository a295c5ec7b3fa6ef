/*
 * Native getters and setters on a shared-contact item handle, with the shared contact itself
 * referenced by a long id.
 */
package com.velvevel.talk.api.jni;

public class ISharedContactNative
{
	private ISharedContactNative() {}
	
	public static native long AuthorID(long nHandle);
	
	public static native long ConversationID(long nHandle);
	
	public static native String Id(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native boolean SetConversationID(long nHandle, long nConversationID);
	
	public static native boolean SetId(long nHandle, String sId);
	
	/**
	 * All three setters return a boolean, while the author and the timestamp can only be read
	 * here.
	 */
	public static native boolean SetSharedContactID(long nHandle, long nSharedContactID);
	
	public static native long SharedContactID(long nHandle);
	
	public static native long Timestamp(long nHandle);
}
