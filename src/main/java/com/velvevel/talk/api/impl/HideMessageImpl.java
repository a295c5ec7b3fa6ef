/*
 * Wraps a native hide-message, reading its author, conversation, id and timestamp and letting the
 * id and timestamp be set, each through IHideMessageNative with pThis. The timestamp argument is
 * converted by TypeCast.ToNative, and returned handles are wrapped by the JidImpl and DateTimeImpl
 * factories. The two-argument CreateInstance sets the owner flag; the one-argument form passes
 * false. A zero handle gives null.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IHideMessage;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IHideMessageNative;
import com.velvevel.talk.api.utils.TypeCast;

public class HideMessageImpl extends BaseImpl implements IHideMessage {

    private HideMessageImpl(long handle, boolean owner) {
        super(handle, owner);
    }
    
    public static HideMessageImpl CreateInstance(long handle) {
        return CreateInstance(handle, false);
    }

    @Override
    public IJid AuthorID() {
        return JidImpl.CreateInstance(IHideMessageNative.AuthorID(pThis));
    }

    @Override
    public IJid ConversationID() {
        return JidImpl.CreateInstance(IHideMessageNative.ConversationID(pThis));
    }

    @Override
    public String Id() {
        return IHideMessageNative.Id(pThis);
    }

    @Override
    protected void NativeRelease(long handle) {
        // Release receives the handle argument passed to NativeRelease, not pThis.
        IHideMessageNative.Release(handle);
    }

    @Override
    public boolean SetId(String id) {
        return IHideMessageNative.SetId(pThis, id);
    }

    @Override
    public boolean SetTimestamp(IDateTime timestamp) {
        // The setter's boolean comes straight from the native call and is not checked here.
        return IHideMessageNative.SetTimestamp(pThis, TypeCast.ToNative(timestamp));
    }

    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(IHideMessageNative.Timestamp(pThis));
    }

    public static HideMessageImpl CreateInstance(long handle, boolean owner) {
        // Returning null for 0 keeps callers from holding a wrapper around an empty native handle.
        if (handle == 0) {
            return null;
        }
        return new HideMessageImpl(handle, owner);
    }
}
