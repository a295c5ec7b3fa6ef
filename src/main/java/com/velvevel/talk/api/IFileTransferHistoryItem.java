package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// File Transfer History Item
//////////////////////////////////////////////////////////////
public interface IFileTransferHistoryItem {

    /// Returns the file transfer request id
    String Id();

    /// Returns the file transfer conversation partner id
    IJid ConversationID();

    /// Returns the file transfer author id
    IJid AuthorID();

    /// Returns the file transfer timestamp
    IDateTime Timestamp();

    /// Returns the name
    String Name();

    /// Returns the file size
    long Size();
}
