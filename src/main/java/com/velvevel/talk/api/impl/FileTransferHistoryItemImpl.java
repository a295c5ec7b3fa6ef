/*
 * Wraps a native file-transfer history item and reads its author, conversation, id, name, size and
 * timestamp by passing the inherited pThis value to static calls on
 * IFileTransferHistoryItemNative. Instances come only from CreateInstance, which turns a zero
 * handle into null. The private constructor always passes false as the owner flag. Jid and
 * timestamp results are wrapped through the JidImpl and DateTimeImpl factories.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IFileTransferHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IFileTransferHistoryItemNative;

public class FileTransferHistoryItemImpl extends BaseImpl implements IFileTransferHistoryItem {
    
    private FileTransferHistoryItemImpl(long handle) {
        super(handle, false);
    }
    
    /**
     * A zero handle yields null instead of a wrapper. For example, CreateInstance(0) returns null,
     * while CreateInstance(42) wraps 42 with owner false.
     */
    public static FileTransferHistoryItemImpl CreateInstance(long handle) {
        if (handle == 0) {
            return null;
        }
        return new FileTransferHistoryItemImpl(handle);
    }

    public IJid AuthorID() {
        return JidImpl.CreateInstance(IFileTransferHistoryItemNative.AuthorID(pThis));
    }

    public IJid ConversationID() {
        return JidImpl.CreateInstance(IFileTransferHistoryItemNative.ConversationID(pThis));
    }

    public String Id() {
        return IFileTransferHistoryItemNative.Id(pThis);
    }

    public String Name() {
        return IFileTransferHistoryItemNative.Name(pThis);
    }

    protected void NativeRelease(long handle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public long Size() {
        // Size is returned as the native long, with no conversion here.
        return IFileTransferHistoryItemNative.Size(pThis);
    }

    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(IFileTransferHistoryItemNative.Timestamp(pThis));
    }
    
}
