/*
 * Native getters and setters on a history request handle, covering its conversation, time window,
 * page size and id.
 */
package com.velvevel.talk.api.jni;

public class IHistoryRequestNative
{
	private IHistoryRequestNative() {}
	
	public static native long ConversationID(long nHandle);
	
	public static native long EndTimestamp(long nHandle);
	
	public static native String Id(long nHandle);
	
	public static native long PageSize(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native boolean SetConversationID(long nHandle, long nConversationID);
	
	public static native boolean SetEndTimestamp(long nHandle, long nUTC);
	
	public static native boolean SetId(long nHandle, String sId);
	
	/**
	 * SetPageSize is void, while the other setters return a boolean. Page size is a long and no
	 * bound is checked here, so 0 or -1 goes straight to native code.
	 */
	public static native void SetPageSize(long nHandle, long nPageSize);
	
	public static native boolean SetStartTimestamp(long nHandle, long nUTC);
	
	public static native long StartTimestamp(long nHandle);
}
