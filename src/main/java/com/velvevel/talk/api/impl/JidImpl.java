/*
 * Wraps a native jid. It exposes the node, domain and resource parts, the full and bare string
 * forms, and tests for bare, empty and valid. It also has setters for each part and for the whole
 * string. Every call forwards pThis to IJidNative and returns its result unchanged. Both factories
 * return the interface type IJid. The other wrappers here build their jid results through the
 * one-argument factory, which passes owner false.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IJidNative;

public class JidImpl extends BaseImpl implements IJid {

    private JidImpl(long handle, boolean owner) {
        super(handle, owner);
    }
    
    public static IJid CreateInstance(long handle) {
        return CreateInstance(handle, false);
    }

    @Override
    public String BareJidStr() {
        return IJidNative.BareJidStr(pThis);
    }

    @Override
    public String Domain() {
        return IJidNative.Domain(pThis);
    }

    @Override
    public boolean IsBare() {
        return IJidNative.IsBare(pThis);
    }

    @Override
    public boolean IsEmpty() {
        return IJidNative.IsEmpty(pThis);
    }

    @Override
    public boolean IsValid() {
        return IJidNative.IsValid(pThis);
    }

    @Override
    public String JidStr() {
        return IJidNative.JidStr(pThis);
    }

    @Override
    protected void NativeRelease(long handle) {
        IJidNative.Release(handle);
    }

    @Override
    public String Node() {
        return IJidNative.Node(pThis);
    }

    @Override
    public String Resource() {
        return IJidNative.Resource(pThis);
    }

    @Override
    public boolean SetDomain(String domain) {
        return IJidNative.SetDomain(pThis, domain);
    }

    @Override
    public boolean SetJidStr(String jidStr) {
        // SetJidStr replaces the whole jid in one call, while SetNode, SetDomain and SetResource
        // each change a single part; every one returns the native boolean.
        return IJidNative.SetJidStr(pThis, jidStr);
    }

    @Override
    public boolean SetNode(String node) {
        return IJidNative.SetNode(pThis, node);
    }

    @Override
    public boolean SetResource(String resource) {
        return IJidNative.SetResource(pThis, resource);
    }

    public static IJid CreateInstance(long handle, boolean owner) {
        // A zero handle gives null, so getters such as AuthorID in the other wrappers return null
        // rather than an empty jid when the native side has none.
        if (handle == 0) {
            return null;
        }
        return new JidImpl(handle, owner);
    }

}
