/*
 * Wraps a native contact record, which holds a Jid plus a set of detail fields kept in native
 * code. Details can be read by key, or walked with FirstDetail followed by repeated NextDetail
 * calls. The iteration position therefore lives on the native side and is shared by everyone using
 * this wrapper. Setters write through immediately, and the factories return null for a zero
 * handle.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IField;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;
import com.velvevel.talk.api.jni.IContactInfoNative;
import com.velvevel.talk.api.utils.TypeCast;

public class ContactInfoImpl extends BaseImpl implements IContactInfo
{

    private ContactInfoImpl(long ptr, boolean disposable)
    {
        super(ptr, disposable);
    }

    public static ContactInfoImpl CreateInstance(long ptr)
    {
        return CreateInstance(ptr, false);
    }

    @Override
    public IField Detail(String key)
    {
        return FieldImpl.CreateInstance(IContactInfoNative.Detail(pThis, key));
    }

    @Override
    public IField FirstDetail()
    {
        return FieldImpl.CreateInstance(IContactInfoNative.FirstDetail(pThis));
    }

    @Override
    public boolean IsEmpty()
    {
        return IContactInfoNative.IsEmpty(pThis);
    }

    @Override
    public IJid Jid()
    {
        return JidImpl.CreateInstance(IContactInfoNative.Jid(pThis));
    }

    @Override
    protected void NativeRelease(long ptr)
    {
        IContactInfoNative.Release(ptr);
    }

    @Override
    public IField NextDetail()
    {
        // Advances from the position left by the previous FirstDetail or NextDetail call on this
        // same native object.
        return FieldImpl.CreateInstance(IContactInfoNative.NextDetail(pThis));
    }

    @Override
    public String SetDetail(String key, String value, String oldvalue, FIELD_TYPE type, FIELD_CODE code)
    {
        // The enum arguments are unwrapped with getValue, so a null type or code throws before the
        // native call. The String returned is whatever native SetDetail returns.
        return IContactInfoNative.SetDetail(pThis, key, value, oldvalue, type.getValue(), code.getValue());
    }

    @Override
    public boolean SetJid(IJid jid)
    {
        return IContactInfoNative.SetJid(pThis, TypeCast.ToNative(jid));
    }

    public static ContactInfoImpl CreateInstance(long ptr, boolean disposable)
    {
        return (ptr == 0L) ? null : new ContactInfoImpl(ptr, disposable);
    }

    @Override
    public boolean SetDetail(IField field)
    {
        // Overload that takes a whole field, passed to native code as its handle through
        // TypeCast.ToNative.
        return IContactInfoNative.SetDetail(pThis, TypeCast.ToNative(field));
    }
}
