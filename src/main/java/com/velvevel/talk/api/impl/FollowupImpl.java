/*
 * Wraps a native followup whose details are fields. A detail can be looked up by tag or walked
 * with FirstDetail and then NextDetail, and the followup's jid can be read and set. Every call
 * forwards pThis to IFollowupNative, and returned field and jid handles are wrapped by the
 * FieldImpl and JidImpl factories. Only the two-argument CreateInstance chooses the owner flag;
 * the one-argument form passes false. NativeRelease hands the handle it is given to
 * IFollowupNative.Release.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IField;
import com.velvevel.talk.api.IFollowup;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;
import com.velvevel.talk.api.jni.IFollowupNative;
import com.velvevel.talk.api.utils.TypeCast;

public class FollowupImpl extends BaseImpl implements IFollowup {

    private FollowupImpl(long handle, boolean owner) {
        super(handle, owner);
    }

    public static FollowupImpl CreateInstance(long handle) {
        return CreateInstance(handle, false);
    }

    @Override
    public IField Detail(String tag) {
        return FieldImpl.CreateInstance(IFollowupNative.Detail(pThis, tag));
    }

    @Override
    public IField FirstDetail() {
        return FieldImpl.CreateInstance(IFollowupNative.FirstDetail(pThis));
    }

    @Override
    public boolean IsEmpty() {
        return IFollowupNative.IsEmpty(pThis);
    }

    @Override
    public IJid Jid() {
        return JidImpl.CreateInstance(IFollowupNative.Jid(pThis));
    }

    @Override
    protected void NativeRelease(long handle) {
        IFollowupNative.Release(handle);
    }

    @Override
    public IField NextDetail() {
        return FieldImpl.CreateInstance(IFollowupNative.NextDetail(pThis));
    }

    @Override
    public String SetDetail(String tag, String code, String type, FIELD_TYPE type2, FIELD_CODE code2) {
        return IFollowupNative.SetDetail(pThis, tag, code, type, type2.getValue(), code2.getValue());
    }
    
    @Override
    public boolean SetDetail(IField field) {
        // The field is converted with TypeCast.ToNative before the call, and the native boolean
        // result is returned unchanged.
        return IFollowupNative.SetDetail(pThis, TypeCast.ToNative(field));
    }

    @Override
    public boolean SetJid(IJid jid) {
        return IFollowupNative.SetJid(pThis, TypeCast.ToNative(jid));
    }

    /**
     * Returns null for handle 0, so a followup missing on the native side reaches callers as null;
     * otherwise the owner flag goes to the base constructor as given.
     */
    public static FollowupImpl CreateInstance(long handle, boolean owner) {
        if (handle == 0) {
            return null;
        }
        return new FollowupImpl(handle, owner);
    }


}
