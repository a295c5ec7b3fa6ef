/*
 * Wraps a native history request that carries a conversation jid, a start and an end timestamp, a
 * page size and an id. Each has a getter and a setter, and all of them forward to
 * IHistoryRequestNative with pThis. Setters convert jid and DateTime arguments with
 * TypeCast.ToNative and return the native boolean, except SetPageSize, which returns nothing.
 * Getters wrap returned handles through the JidImpl and DateTimeImpl factories. The owner flag is
 * fixed by CreateInstance, whose one-argument form passes false.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IHistoryRequest;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IHistoryRequestNative;
import com.velvevel.talk.api.utils.TypeCast;

public class HistoryRequestImpl extends BaseImpl implements IHistoryRequest {

    private HistoryRequestImpl(long handle, boolean owner) {
        super(handle, owner);
    }
    
    public static HistoryRequestImpl CreateInstance(long handle) {
        return CreateInstance(handle, false);
    }

    @Override
    public IJid ConversationID() {
        return JidImpl.CreateInstance(IHistoryRequestNative.ConversationID(pThis));
    }

    @Override
    public IDateTime EndTimestamp() {
        return DateTimeImpl.CreateInstance(IHistoryRequestNative.EndTimestamp(pThis));
    }

    @Override
    public String Id() {
        return IHistoryRequestNative.Id(pThis);
    }

    @Override
    protected void NativeRelease(long handle) {
        IHistoryRequestNative.Release(handle);
    }

    @Override
    public long PageSize() {
        // Page size is a Java long with no bounds check here, so a value such as 0 or a negative
        // size passes through unchanged.
        return IHistoryRequestNative.PageSize(pThis);
    }

    @Override
    public boolean SetConversationID(IJid converasationId) {
        return IHistoryRequestNative.SetConversationID(pThis, TypeCast.ToNative(converasationId));
    }

    @Override
    public boolean SetEndTimestamp(IDateTime dateTime) {
        return IHistoryRequestNative.SetEndTimestamp(pThis, TypeCast.ToNative(dateTime));
    }

    @Override
    public boolean SetId(String id) {
        return IHistoryRequestNative.SetId(pThis, id);
    }

    @Override
    public void SetPageSize(long size) {
        // Unlike the other setters this one returns void, so no native outcome is reported back to
        // the caller.
        IHistoryRequestNative.SetPageSize(pThis, size);
    }

    @Override
    public boolean SetStartTimestamp(IDateTime dateTime) {
        // Start and end are set independently, and nothing here checks that the start comes before
        // the end.
        return IHistoryRequestNative.SetStartTimestamp(pThis, TypeCast.ToNative(dateTime));
    }

    @Override
    public IDateTime StartTimestamp() {
        return DateTimeImpl.CreateInstance(IHistoryRequestNative.StartTimestamp(pThis));
    }

    public static HistoryRequestImpl CreateInstance(long handle, boolean owner) {
        // A zero handle gives null, so an absent native request is never wrapped.
        if (handle == 0) {
            return null;
        }
        return new HistoryRequestImpl(handle, owner);
    }

}
