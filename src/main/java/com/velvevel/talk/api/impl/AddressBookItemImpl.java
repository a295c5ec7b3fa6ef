/*
 * Java wrapper for a native address book item. Every method forwards to IAddressBookItemNative
 * with the native pointer held by BaseImpl, converting enum and field arguments to native form and
 * wrapping returned field pointers in FieldImpl.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAddressBookItem;
import com.velvevel.talk.api.IField;
import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;
import com.velvevel.talk.api.jni.IAddressBookItemNative;
import com.velvevel.talk.api.utils.TypeCast;

/**
 * Implements an address book item.
 *
 */
public class AddressBookItemImpl extends BaseImpl implements IAddressBookItem {

	private AddressBookItemImpl(long pThis, boolean freeObject) { super(pThis, freeObject); }
	public static AddressBookItemImpl CreateInstance(long pThis, boolean freeObject) {
		if (0 == pThis) return null;
		return new AddressBookItemImpl(pThis, freeObject);
	}
	/**
	 * Defaults freeObject to false, so BaseImpl never releases the native item for objects made
	 * this way.
	 */
	public static AddressBookItemImpl CreateInstance(long pThis) {
		return CreateInstance(pThis, false);
	}
	
	@Override
	protected void NativeRelease(long pNative) { IAddressBookItemNative.Release(pNative); }

	@Override
	public boolean SetId(String pId) { return IAddressBookItemNative.SetId(pThis, pId); }
	@Override
	public String Id() { return IAddressBookItemNative.Id(pThis); }
	@Override
	public String SetDetail(String pName, String pValue, String pCaption, FIELD_TYPE pFT, FIELD_CODE pFC) {
		// The field type and code go across as their integer values, so neither may be null.
		return IAddressBookItemNative.SetDetail(pThis, pName, pValue, pCaption, pFT.getValue(), pFC.getValue());
	}
	@Override
	public boolean SetDetail(IField pField) { return IAddressBookItemNative.SetDetail(pThis, TypeCast.ToNative(pField)); }
	@Override
	public IField Detail(String pName) { return FieldImpl.CreateInstance(IAddressBookItemNative.Detail(pThis, pName)); }
	@Override
	public IField FirstDetail() { return FieldImpl.CreateInstance(IAddressBookItemNative.FirstDetail(pThis)); }
	/**
	 * Iteration state lives on the native side, since only the item pointer is passed, so call
	 * FirstDetail before walking on with NextDetail.
	 */
	@Override
	public IField NextDetail() { return FieldImpl.CreateInstance(IAddressBookItemNative.NextDetail(pThis)); }
	@Override
	public boolean IsEmpty() { return IAddressBookItemNative.IsEmpty(pThis); }
}
