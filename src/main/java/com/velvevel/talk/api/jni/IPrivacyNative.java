/*
 * Native calls on a privacy list item. The IPrivacyListItem_ prefix is part of each Java name and
 * therefore part of the name the native side binds to.
 */
package com.velvevel.talk.api.jni;

public class IPrivacyNative
{
	private IPrivacyNative() {}

	public static native int IPrivacyListItem_ItemAction(long nHandle);

	/**
	 * Order is a long while action, stanza flags and type are ints. Only SetItemValue returns a
	 * boolean; the other setters are void.
	 */
	public static native long IPrivacyListItem_ItemOrder(long nHandle);

	public static native int IPrivacyListItem_ItemStanzaFlags(long nHandle);

	public static native int IPrivacyListItem_ItemType(long nHandle);

	public static native String IPrivacyListItem_ItemValue(long nHandle);

	public static native void IPrivacyListItem_Release(long nHandle);

	public static native void IPrivacyListItem_SetItemAction(long nHandle, int nAction);

	public static native void IPrivacyListItem_SetItemOrder(long nHandle, long nOrder);

	public static native void IPrivacyListItem_SetItemStanzaFlags(long nHandle, int nStanzaFlags);

	public static native void IPrivacyListItem_SetItemType(long nHandle, int nType);

	public static native boolean IPrivacyListItem_SetItemValue(long nHandle, String sValue);
}
