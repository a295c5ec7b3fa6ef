/*
 * Read-only native getters on a file-transfer history item handle. No setter and no Release are
 * declared, so every call here only reads.
 */
package com.velvevel.talk.api.jni;

public class IFileTransferHistoryItemNative
{
	private IFileTransferHistoryItemNative() {}
	
	public static native long AuthorID(long nHandle);
	
	public static native long ConversationID(long nHandle);
	
	public static native String Id(long nHandle);
	
	public static native String Name(long nHandle);
	
	public static native long Size(long nHandle);
	
	public static native long Timestamp(long nHandle);
}
