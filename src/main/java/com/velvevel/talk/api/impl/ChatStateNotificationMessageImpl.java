/*
 * Exposes a native chat state notification message through IChatStateNotificationMessage. Each
 * getter reads from the native object through its handle and wraps the result as a JidImpl, a
 * DateTimeImpl or an enum, and each setter writes straight back. Instances come only from the
 * static factories, which map a zero handle to null; the one-argument form passes false as the
 * disposable flag.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IChatStateNotificationMessage;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.CHAT_STATE_NOTIFICATION;
import com.velvevel.talk.api.datatypes.MESSAGE_TYPE;
import com.velvevel.talk.api.jni.IChatStateNotificationMessageNative;
import com.velvevel.talk.api.utils.TypeCast;

public class ChatStateNotificationMessageImpl extends BaseImpl implements IChatStateNotificationMessage
{

    private ChatStateNotificationMessageImpl(long ptr, boolean disposable)
    {
        super(ptr, disposable);
    }

    public static ChatStateNotificationMessageImpl CreateInstance(long ptr)
    {
        // Delegates to the two-argument factory, so a zero pointer yields null here too.
        return CreateInstance(ptr, false);
    }

    @Override
    public IJid AuthorID()
    {
        return JidImpl.CreateInstance(IChatStateNotificationMessageNative.AuthorID(pThis));
    }

    @Override
    public CHAT_STATE_NOTIFICATION ChatStateNotifications()
    {
        // The native int is mapped to the enum by CHAT_STATE_NOTIFICATION.get.
        return CHAT_STATE_NOTIFICATION.get(IChatStateNotificationMessageNative.ChatStateNotifications(pThis));
    }

    @Override
    public IJid ConversationID()
    {
        return JidImpl.CreateInstance(IChatStateNotificationMessageNative.ConversationID(pThis));
    }

    @Override
    public String Id()
    {
        return IChatStateNotificationMessageNative.Id(pThis);
    }

    @Override
    protected void NativeRelease(long ptr)
    {
        // Frees the handle passed as an argument, rather than pThis, by forwarding it to the
        // native Release call.
        IChatStateNotificationMessageNative.Release(ptr);
    }

    @Override
    public void SetChatStateNotifications(CHAT_STATE_NOTIFICATION js)
    {
        // js is dereferenced for getValue, so a null argument throws NullPointerException before
        // native code is reached.
        IChatStateNotificationMessageNative.SetChatStateNotifications(pThis, js.getValue());
    }

    @Override
    public boolean SetConversationID(IJid jid)
    {
        // TypeCast.ToNative converts the Jid to its native handle; the boolean returned is the
        // native setter's result.
        return IChatStateNotificationMessageNative.SetConversationID(pThis, TypeCast.ToNative(jid));
    }

    @Override
    public boolean SetId(String id)
    {
        return IChatStateNotificationMessageNative.SetId(pThis, id);
    }

    @Override
    public IDateTime Timestamp()
    {
        return DateTimeImpl.CreateInstance(IChatStateNotificationMessageNative.Timestamp(pThis));
    }

    @Override
    public MESSAGE_TYPE Type()
    {
        return MESSAGE_TYPE.get(IChatStateNotificationMessageNative.Type(pThis));
    }

    public static ChatStateNotificationMessageImpl CreateInstance(long ptr, boolean disposable)
    {
        // A zero handle means there is no native object, so callers get null rather than a wrapper
        // around it.
        return (ptr == 0L) ? null : new ChatStateNotificationMessageImpl(ptr, disposable);
    }
}
