/*
 * Wraps a native room handle as an IRoom, reading its ID, name, last-modified time and
 * participants through IRoomNative and wrapping the returned handles in JidImpl, DateTimeImpl and
 * ParticipantImpl.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IParticipant;
import com.velvevel.talk.api.IRoom;
import com.velvevel.talk.api.jni.IRoomNative;

import java.util.ArrayList;

public class RoomImpl extends BaseImpl implements IRoom
{
        private RoomImpl(long pNativeObject,boolean p_is_temp)
    {
        super(pNativeObject,p_is_temp);
    }
    
    public static RoomImpl CreateInstance(long pNativeObject)
    {
        return CreateInstance(pNativeObject,false);
    }
    
    /**
     * A zero handle gives null.
     */
    public static RoomImpl CreateInstance(long pNativeObject,boolean p_is_temp)
    {
        if(pNativeObject==0)
        {
            return null;
        }
        return new RoomImpl(pNativeObject,p_is_temp);
    }
    
    @Override
    public ArrayList<IParticipant> GetParticipants() {
        ArrayList<IParticipant> l_participants_array = new ArrayList<>();
        long[] l_participants = IRoomNative.GetParticipants(pThis);
                
        for(long l_participant:l_participants)
        {
            l_participants_array.add(ParticipantImpl.CreateInstance(l_participant));
        }
        
        return l_participants_array;
    }

    @Override
    public IJid Id() {
        return JidImpl.CreateInstance(IRoomNative.Id(pThis));
    }

    @Override
    public IDateTime LastModified() {
        return DateTimeImpl.CreateInstance(IRoomNative.LastModified(pThis));
    }

    @Override
    public String Name() {
        return IRoomNative.Name(pThis);
    }

    @Override
    protected void NativeRelease(long pNativeObject) {
        IRoomNative.Release(pNativeObject);
    }
}
