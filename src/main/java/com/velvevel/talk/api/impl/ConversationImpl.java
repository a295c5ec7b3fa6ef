/*
 * Wraps a native conversation and reads its id, name, type, unread count, participants and last
 * activity on demand from the native object. Participant handles arrive as a long array, and each
 * one is wrapped in a ParticipantImpl. The factories turn a zero handle into null.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IConversation;
import com.velvevel.talk.api.IHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IParticipant;
import com.velvevel.talk.api.datatypes.CONVERSATION_TYPE;
import com.velvevel.talk.api.jni.IConversationNative;

import java.util.ArrayList;

public class ConversationImpl extends BaseImpl implements IConversation
{

    private ConversationImpl(long ptr, boolean disposable)
    {
        super(ptr, disposable);
    }

    public static ConversationImpl CreateInstance(long ptr)
    {
        return CreateInstance(ptr, false);
    }

    @Override
    public ArrayList<IParticipant> GetParticipants()
    {
        // A new list is built on each call, so callers can modify the returned list without
        // affecting the conversation.
        ArrayList<IParticipant> list = new ArrayList<>();

        long[] participantsArray = IConversationNative.GetParticipants(pThis);

        // Creates one wrapper per native handle, in the order native code returned them.
        for (long thisParticipantPtr : participantsArray)
        {
            list.add(ParticipantImpl.CreateInstance(thisParticipantPtr));
        }

        return list;
    }

    @Override
    public IJid Id()
    {
        return JidImpl.CreateInstance(IConversationNative.Id(pThis));
    }

    @Override
    public IHistoryItem LastActivity()
    {
        long itemPtr = IConversationNative.LastActivity(pThis);
        // Checks for zero here, so a conversation with no last activity gives null without calling
        // HistoryItemImpl.
        return (itemPtr == 0L) ? null : HistoryItemImpl.CreateInstance(itemPtr);
    }

    @Override
    public String Name()
    {
        return IConversationNative.Name(pThis);
    }

    @Override
    protected void NativeRelease(long ptr)
    {
        IConversationNative.Release(ptr);
    }

    @Override
    public CONVERSATION_TYPE Type()
    {
        return CONVERSATION_TYPE.get(IConversationNative.Type(pThis));
    }

    @Override
    public long UnreadCount()
    {
        // Read directly from native code each time, not cached.
        return IConversationNative.UnreadCount(pThis);
    }

    public static ConversationImpl CreateInstance(long ptr, boolean disposable)
    {
        return (ptr == 0L) ? null : new ConversationImpl(ptr, disposable);
    }
}
