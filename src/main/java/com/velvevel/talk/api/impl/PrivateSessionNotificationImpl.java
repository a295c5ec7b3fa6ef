/*
 * Presents a native private-session notification as an IPrivateSessionNotification. Every method
 * forwards to IPrivateSessionNotificationNative with the handle held in pThis. JID and timestamp
 * results come back as handles and are wrapped by JidImpl and DateTimeImpl, while status and type
 * travel as enum integers. SetConversationID goes the other way, passing the JID's native handle
 * obtained from TypeCast.ToNative.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IPrivateSessionNotification;
import com.velvevel.talk.api.datatypes.PRIVATE_SESSION_NOTIF_STATUS_TYPE;
import com.velvevel.talk.api.datatypes.PRIVATE_SESSION_OPERATION_TYPE;
import com.velvevel.talk.api.jni.IPrivateSessionNotificationNative;
import com.velvevel.talk.api.utils.TypeCast;

public class PrivateSessionNotificationImpl extends BaseImpl implements IPrivateSessionNotification{
    private PrivateSessionNotificationImpl(long pNativeObject,boolean p_is_temp)
    {
        super(pNativeObject, p_is_temp);
    }

    public static PrivateSessionNotificationImpl CreateInstance(long pNativeObject)
    {
        return CreateInstance(pNativeObject, false);
    }
    
    /**
     * A zero handle gives null instead of a wrapper; the one-argument overload passes false for
     * p_is_temp.
     */
    public static PrivateSessionNotificationImpl CreateInstance(long pNativeObject,boolean p_is_temp)
    {
        if(pNativeObject == 0)
        {
            return null;
        }
        return new PrivateSessionNotificationImpl(pNativeObject, p_is_temp);
    }
    @Override
    public IJid AuthorID() {
        return JidImpl.CreateInstance(IPrivateSessionNotificationNative.AuthorID(pThis));
    }

    @Override
    public IJid ConversationID() {
        return JidImpl.CreateInstance(IPrivateSessionNotificationNative.ConversationID(pThis));
    }

    @Override
    public String Id() {
        return IPrivateSessionNotificationNative.Id(pThis);
    }

    @Override
    public String LastReceivedItemId() {
        return IPrivateSessionNotificationNative.LastReceivedItemId(pThis);
    }

    @Override
    public IDateTime LastReceivedItemTimestamp() {
        return DateTimeImpl.CreateInstance(IPrivateSessionNotificationNative.LastReceivedItemTimestamp(pThis));
    }

    @Override
    protected void NativeRelease(long pNativeObject) {
        IPrivateSessionNotificationNative.Release(pNativeObject);
    }

    @Override
    public IJid PrivatePeerID() {
        return JidImpl.CreateInstance(IPrivateSessionNotificationNative.PrivatePeerID(pThis));
    }

    @Override
    public boolean SetConversationID(IJid p_jid) {
        // Returns the native result of the update; the JID is passed as its native handle,
        // obtained through TypeCast.ToNative.
        return IPrivateSessionNotificationNative.SetConversationID(pThis, TypeCast.ToNative(p_jid));
    }

    @Override
    public void SetStatus(PRIVATE_SESSION_NOTIF_STATUS_TYPE p_status) {
        // Only the status enum's integer value crosses to native code, and Status maps it back
        // with PRIVATE_SESSION_NOTIF_STATUS_TYPE.get; a null status throws NullPointerException
        // here.
        IPrivateSessionNotificationNative.SetStatus(pThis, p_status.getValue());
    }

    @Override
    public void SetType(PRIVATE_SESSION_OPERATION_TYPE p_type) {
        // Uses the same integer round trip as SetStatus and is read back by Type; a null type
        // throws NullPointerException.
        IPrivateSessionNotificationNative.SetType(pThis, p_type.getValue());
    }

    @Override
    public PRIVATE_SESSION_NOTIF_STATUS_TYPE Status() {
        return PRIVATE_SESSION_NOTIF_STATUS_TYPE.get(IPrivateSessionNotificationNative.Status(pThis));
    }

    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(IPrivateSessionNotificationNative.Timestamp(pThis));
    }

    @Override
    public PRIVATE_SESSION_OPERATION_TYPE Type() {
        return PRIVATE_SESSION_OPERATION_TYPE.get(IPrivateSessionNotificationNative.Type(pThis));
    }
}
