/*
 * Wraps a native conversation rename notification, reading the author, conversation, id, new name
 * and timestamp through the handle on each call. Only the static factories construct it, and they
 * return null for a zero handle.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IConversationRenameNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IConversationRenameNotificationNative;

public class ConversationRenameNotificationImpl extends BaseImpl implements IConversationRenameNotification
{

    private ConversationRenameNotificationImpl(long ptr, boolean disposable)
    {
        super(ptr, disposable);
    }

    public static ConversationRenameNotificationImpl CreateInstance(long ptr)
    {
        return CreateInstance(ptr, false);
    }

    @Override
    public IJid AuthorID()
    {
        return JidImpl.CreateInstance(IConversationRenameNotificationNative.AuthorID(pThis));
    }

    @Override
    public IJid ConversationID()
    {
        return JidImpl.CreateInstance(IConversationRenameNotificationNative.ConversationID(pThis));
    }

    @Override
    public String Id()
    {
        return IConversationRenameNotificationNative.Id(pThis);
    }

    @Override
    public String Name()
    {
        // The name is read from the native object on each call, not stored here.
        return IConversationRenameNotificationNative.Name(pThis);
    }

    @Override
    protected void NativeRelease(long ptr)
    {
        // Receives the handle to free as a parameter and hands it to the native Release call.
        IConversationRenameNotificationNative.Release(ptr);
    }

    @Override
    public IDateTime Timestamp()
    {
        return DateTimeImpl.CreateInstance(IConversationRenameNotificationNative.Timestamp(pThis));
    }

    public static ConversationRenameNotificationImpl CreateInstance(long ptr, boolean disposable)
    {
        // A zero handle yields null; the one-argument factory passes false for disposable.
        return (ptr == 0L) ? null : new ConversationRenameNotificationImpl(ptr, disposable);
    }
}
