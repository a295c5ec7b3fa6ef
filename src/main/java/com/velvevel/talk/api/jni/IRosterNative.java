/*
 * Native calls on a roster item, each prefixed IRosterItem_, plus an unprefixed GroupchatItem that
 * takes the same kind of long handle.
 */
package com.velvevel.talk.api.jni;

public class IRosterNative
{
	private IRosterNative() { }

	public static native boolean GroupchatItem(long nHandle);

	public static native String IRosterItem_Group(long nHandle);

	public static native long IRosterItem_Jid(long nHandle);

	public static native boolean IRosterItem_Pending(long nHandle);

	public static native void IRosterItem_Release(long nHandle);

	public static native boolean IRosterItem_SetGroup(long nHandle, String sGroup);

	/**
	 * SetJid takes the long of a jid object rather than a string, and IRosterItem_Jid reads one
	 * back as a long.
	 */
	public static native boolean IRosterItem_SetJid(long nHandle, long nIJid);

	public static native void IRosterItem_SetSubscriptionState(long nHandle, int nState);

	public static native int IRosterItem_SubscriptionState(long nHandle);

	public static native long IRosterItem_Timestamp(long nHandle);
}
