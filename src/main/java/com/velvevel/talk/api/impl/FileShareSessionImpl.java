package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IFileShareSession;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.FILE_SHARING_HANGUP_REASON;
import com.velvevel.talk.api.datatypes.FILE_SHARING_P2P_ERROR_CODES;
import com.velvevel.talk.api.jni.IFileShareSessionNative;
import com.velvevel.talk.api.listeners.IFileShareSessionListener;

import java.util.ArrayList;

public class FileShareSessionImpl extends BaseImpl implements IFileShareSession {

    private final ArrayList<IFileShareSessionListener> listenersArray = new ArrayList<IFileShareSessionListener>();

    private FileShareSessionImpl(long pThis) {
        super(pThis, false);

        IFileShareSessionNative.AttachJavaObject(pThis, this);
    }

    public static FileShareSessionImpl CreateInstance(long pThis) {
        if (pThis == 0)
            return null;
        return new FileShareSessionImpl(pThis);
    }

    @Override
    public FILE_SHARING_P2P_ERROR_CODES Accept(String folderpath) {
        return FILE_SHARING_P2P_ERROR_CODES.get(IFileShareSessionNative.Accept(pThis, folderpath));
    }

    @Override
    public void AddListener(IFileShareSessionListener listener) {
        listenersArray.add(listener);
    }

    @Override
    public FILE_SHARING_P2P_ERROR_CODES Cancel() {
        return FILE_SHARING_P2P_ERROR_CODES.get(IFileShareSessionNative.Cancel(pThis));
    }

    @Override
    public FILE_SHARING_P2P_ERROR_CODES Decline() {
        return FILE_SHARING_P2P_ERROR_CODES.get(IFileShareSessionNative.Decline(pThis));
    }

    @Override
    public String GetFileName() {

        return IFileShareSessionNative.GetFileName(pThis);
    }

    @Override
    public String GetId() {

        return IFileShareSessionNative.GetId(pThis);
    }

    @Override
    public long GetProgress() {

        return IFileShareSessionNative.GetProgress(pThis);
    }

    @Override
    public long GetTotalSize() {

        return IFileShareSessionNative.GetTotalSize(pThis);
    }

    @Override
    public boolean IsClosed() {

        return IFileShareSessionNative.IsClosed(pThis);
    }

    @Override
    public boolean IsCompleted() {

        return IFileShareSessionNative.IsCompleted(pThis);
    }

    @Override
    public boolean IsInProgress() {

        return IFileShareSessionNative.IsInProgress(pThis);
    }

    @Override
    public boolean IsIncomingFile() {

        return IFileShareSessionNative.IsIncomingFile(pThis);
    }

    @Override
    protected void NativeRelease(long pThis) {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public IJid RemoteJid() {

        return JidImpl.CreateInstance(IFileShareSessionNative.RemoteJid(pThis));
    }

    @Override
    public void RemoveListener(IFileShareSessionListener listener) {
        listenersArray.remove(listener);
    }

	/* Native callback methods */

    protected void SignalOnProgressUpdate() {

        for (IFileShareSessionListener l: listenersArray) {

            l.OnProgressUpdate(this);
        }

    }

    protected void SignalOnTransferFinished(int reason) {

        FILE_SHARING_HANGUP_REASON r = FILE_SHARING_HANGUP_REASON.get(reason);

        for (IFileShareSessionListener l: listenersArray) {

            l.OnTransferFinished(this, r);
        }

    }
	
}
