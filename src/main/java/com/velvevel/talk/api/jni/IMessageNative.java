/*
 * Native getters and setters on a message handle. They cover plain and XHTML bodies, id,
 * conversation, timestamp, type, a modified flag, and the details of the message being replied to.
 */
package com.velvevel.talk.api.jni;

public class IMessageNative
{
	private IMessageNative() {}
	
	public static native long AuthorID(long nHandle);
	
	public static native String Body(long nHandle);
	
	public static native long ConversationID(long nHandle);
	
	public static native String Id(long nHandle);
	
	public static native boolean Modified(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native long RepliedToAuthorID(long nHandle);
	
	public static native String RepliedToBody(long nHandle);
	
	public static native String RepliedToID(long nHandle);
	
	public static native boolean SetBody(long nHandle, String sBody);
	
	public static native boolean SetConversationID(long nHandle, long nConversationID);
	
	public static native boolean SetId(long nHandle, String sId);
	
	/**
	 * SetRepliedTo sets the replied-to id, author and body in one call, but they are read back
	 * through three separate getters.
	 */
	public static native boolean SetRepliedTo(long nHandle, String sId, long nAuthor, String sBody);
	
	public static native boolean SetTimestamp(long nHandle, long nUTC);
	
	public static native boolean SetXHTMLBody(long nHandle, String sXHTMLBody);
	
	public static native long Timestamp(long nHandle);
	
	public static native int Type(long nHandle);
	
	public static native String XHTMLBody(long nHandle);
}
