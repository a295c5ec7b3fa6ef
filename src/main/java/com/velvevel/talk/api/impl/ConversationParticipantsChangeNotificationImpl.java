/*
 * Represents a notification that a conversation's participants changed, backed by a native object.
 * Accessors read the author, conversation, id, timestamp and whether the notification is new
 * directly through the handle. AffectedParticipants wraps each native participant handle in a new
 * ParticipantImpl and returns them as a list. The factories map a zero handle to null.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IParticipant;
import com.velvevel.talk.api.jni.IConversationParticipantsChangeNotificationNative;

import java.util.ArrayList;

public class ConversationParticipantsChangeNotificationImpl extends BaseImpl implements IConversationParticipantsChangeNotification
{

    private ConversationParticipantsChangeNotificationImpl(long ptr, boolean disposable)
    {
        super(ptr, disposable);
    }

    public static ConversationParticipantsChangeNotificationImpl CreateInstance(long ptr)
    {
        return CreateInstance(ptr, false);
    }

    @Override
    public ArrayList<IParticipant> AffectedParticipants()
    {
        // Builds a new list on each call, in native order; an empty native array yields an empty
        // list, not null.
        ArrayList<IParticipant> list = new ArrayList<>();

        long[] participantsArray = IConversationParticipantsChangeNotificationNative.AffectedParticipants(pThis);
        for (long thisParticipantPtr : participantsArray)
        {
            list.add(ParticipantImpl.CreateInstance(thisParticipantPtr));
        }

        return list;
    }

    @Override
    public IJid AuthorID()
    {
        return JidImpl.CreateInstance(IConversationParticipantsChangeNotificationNative.AuthorID(pThis));
    }

    @Override
    public IJid ConversationID()
    {
        return JidImpl.CreateInstance(IConversationParticipantsChangeNotificationNative.ConversationID(pThis));
    }

    @Override
    public String Id()
    {
        return IConversationParticipantsChangeNotificationNative.Id(pThis);
    }

    @Override
    public boolean IsNew()
    {
        // Read live from native code on each call.
        return IConversationParticipantsChangeNotificationNative.IsNew(pThis);
    }

    @Override
    protected void NativeRelease(long ptr)
    {
        // Frees the handle passed as the argument, not pThis.
        IConversationParticipantsChangeNotificationNative.Release(ptr);
    }

    @Override
    public IDateTime Timestamp()
    {
        return DateTimeImpl.CreateInstance(IConversationParticipantsChangeNotificationNative.Timestamp(pThis));
    }

    public static ConversationParticipantsChangeNotificationImpl CreateInstance(long ptr, boolean disposable)
    {
        // A zero handle yields null, so callers can test for a missing notification.
        return (ptr == 0L) ? null : new ConversationParticipantsChangeNotificationImpl(ptr, disposable);
    }
}
