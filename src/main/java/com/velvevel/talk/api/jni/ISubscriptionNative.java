/*
 * Native calls on a subscription handle. It holds a jid as a long, message text, a group, an int
 * subscription type and a timestamp.
 */
package com.velvevel.talk.api.jni;

public class ISubscriptionNative
{
	private ISubscriptionNative() { }

	public static native long Jid(long nHandle);

	public static native String Message(long nHandle);

	public static native void Release(long nHandle);

	/**
	 * SetGroup has no matching getter here, and SetSubscriptionType is the only setter that
	 * returns nothing.
	 */
	public static native boolean SetGroup(long nHandle, String sGroup);

	public static native boolean SetJid(long nHandle, long nJid);

	public static native boolean SetMessage(long nHandle, String sMessage);

	public static native void SetSubscriptionType(long nHandle, int nType);

	public static native int SubscriptionType(long nHandle);

	public static native long Timestamp(long nHandle);
}
