/*
 * Declares read access to a room's ID, name, modification time and participant list.
 */
package com.velvevel.talk.api;

import java.util.ArrayList;

public interface IRoom {
    IJid Id();
    String Name();
    IDateTime LastModified();
    ArrayList<IParticipant> GetParticipants();
    void Release();
}
