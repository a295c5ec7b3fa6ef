package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.IFileShareSession;
import com.velvevel.talk.api.datatypes.FILE_SHARING_HANGUP_REASON;

/**
 * IFileShareSessionListener contains all the callback methods that can be received per session of a file share transfer,
 * that could be either an outgoing (sending file) or incoming (receiving file).
 *
 */
public interface IFileShareSessionListener {
    /**
     * The file session transfer progress has been updated
     *
     * @param fileShareSession  The IFileShareSession receiving the callback
     */
    void OnProgressUpdate(IFileShareSession fileShareSession);

    /**
     * The file session has finished.
     *
     * @param fileShareSession  The IFileShareSession receiving the callback
     * @param reason            The FILE_SHARING_HANGUP_REASON with the reason of the session transfer termination
     */
    void OnTransferFinished(IFileShareSession fileShareSession, FILE_SHARING_HANGUP_REASON reason);
}
