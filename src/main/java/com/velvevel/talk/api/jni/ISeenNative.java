/*
 * Native reads under two prefixes: ISeen_ for the notice itself and ISeenAuthor_ for an author
 * entry. ISeen_SeenBy returns a long array, and no Release is declared.
 */
package com.velvevel.talk.api.jni;

public class ISeenNative
{
	private ISeenNative() {}
	
	public static native long ISeenAuthor_Jid(long nHandle);
	
	public static native long ISeenAuthor_Timestamp(long nHandle);
	
	public static native long ISeen_AuthorID(long nHandle);
	
	public static native long ISeen_ConversationID(long nHandle);
	
	public static native long[] ISeen_SeenBy(long nHandle);
	
	public static native long ISeen_Timestamp(long nHandle);
}
