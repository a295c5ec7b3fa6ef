package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.FILE_SHARING_P2P_ERROR_CODES;
import com.velvevel.talk.api.listeners.IFileShareSessionListener;

/// File Share Session
public interface IFileShareSession {

    /// Returns the file share session id
    String GetId();

    /// Returns the file share session name
    String GetFileName();

    /// Returns the file share session total size
    long GetTotalSize();

    /// Returns the file share session progress
    long GetProgress();

    /// Returns true if the session is an incoming file
    boolean IsIncomingFile();

    /// Returns true if the session is already closed
    boolean IsClosed();

    /**
     * Returns true while the transfer is running
     */
    boolean IsInProgress();

    /**
     * Returns true once the transfer has finished
     */
    boolean IsCompleted();

    /**
     * Returns the jid of the other party
     */
    public IJid RemoteJid();

    /// Accepts the incoming file, storing it at the given path
    FILE_SHARING_P2P_ERROR_CODES Accept(String pathToStore);

    /**
     * Cancels the session and returns an error code
     */
    FILE_SHARING_P2P_ERROR_CODES Cancel();

    /**
     * Declines the incoming file and returns an error code
     */
    FILE_SHARING_P2P_ERROR_CODES Decline();

    /**
     * Adds a listener to the File Share Session
     */
    void AddListener(IFileShareSessionListener listener);

    /**
     * Removes a listener from the File Share Session
     */
    void RemoveListener(IFileShareSessionListener listener);
}
