/*
 * Wraps a native call session handle for Java callers. Queries such as state, quality scores and
 * identity go straight to ICallSessionNative with the handle. Native code calls back into the
 * protected Signal methods, which pass each event on to the registered listeners. The constructor
 * registers this object with native code through AttachJavaObject so those callbacks can reach it.
 * The listener list is guarded by its own monitor, and each callback iterates a copy of it. The
 * remote frame size is cached from the size callback and reset to zero when the remote renderer
 * stops successfully.
 */
package com.velvevel.talk.api.impl;

import android.content.Context;
import android.view.SurfaceView;

import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IConnectionInfo;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.CALL_SESSION_STATE;
import com.velvevel.talk.api.jni.ICallSessionNative;
import com.velvevel.talk.api.listeners.ICallSessionListener;

import java.util.ArrayList;

public class CallSessionImpl extends BaseImpl implements ICallSession
{
    private Context context = null;

    /**
     * Serves both as the list and as its lock; add, remove and snapshot all synchronize on this
     * same object.
     */
    private ArrayList<ICallSessionListener> listenersArray = null;

    /**
     * Cached from SignalOnRemoteFrameSizeChanged so the getters need no native call; stays 0 until
     * the first size callback and returns to 0 after a successful StopRemoteRenderer.
     */
    private int last_remote_frame_width = 0;
    private int last_remote_frame_height = 0;

    /**
     * One renderer for the life of the session, built from the shared EGL context;
     * StartRemoteRenderer and StopRemoteRenderer both go through it.
     */
    private final VideoRenderImpl preview_render;

    public CallSessionImpl(long ptr, RefCountedEglContext egl_context, Context android_context)
    {
        // The base class must receive the handle before AttachJavaObject below reads pThis.
        super(ptr, false);
        listenersArray = new ArrayList<>();
        context = android_context;
        preview_render = new VideoRenderImpl(egl_context);
        // Comes last, after listenersArray and preview_render are assigned, so any callback that
        // arrives once the object is attached finds those fields set.
        ICallSessionNative.AttachJavaObject(pThis, this);
    }

    @Override
    public void AddListener(ICallSessionListener listener)
    {
        synchronized (listenersArray)
        {
            listenersArray.add(listener);
        }
    }

    /**
     * Copies the list under the lock and returns the copy, so listeners run without the lock held.
     * A listener that calls AddListener or RemoveListener from inside a callback therefore cannot
     * cause a ConcurrentModificationException in the dispatch loop.
     */
    private ArrayList<ICallSessionListener> snapshotListeners()
    {
        synchronized (listenersArray)
        {
            return new ArrayList<>(listenersArray);
        }
    }

    /**
     * Stops the remote renderer, which also clears the cached frame size if the stop succeeds.
     */
    public void DisposeInternals()
    {
        StopRemoteRenderer();
    }

    @Override
    public float GetCurrentAudioQuality()
    {
        return ICallSessionNative.GetCurrentAudioQuality(pThis);
    }

    @Override
    public float GetCurrentVideoRcvQuality()
    {
        return ICallSessionNative.GetCurrentVideoRcvQuality(pThis);
    }

    @Override
    public float GetCurrentVideoSendQuality()
    {
        return ICallSessionNative.GetCurrentVideoSendQuality(pThis);
    }

    @Override
    public String GetId()
    {
        return ICallSessionNative.GetId(pThis);
    }

    @Override
    public IJid GetJid()
    {
        return JidImpl.CreateInstance(ICallSessionNative.GetJid(pThis));
    }

    @Override
    public int GetLastRemoteFrameHeight()
    {
        return last_remote_frame_height;
    }

    @Override
    public int GetLastRemoteFrameWidth()
    {
        return last_remote_frame_width;
    }

    @Override
    public CALL_SESSION_STATE GetSessionState()
    {
        return CALL_SESSION_STATE.get(ICallSessionNative.GetSessionState(pThis));
    }

    @Override
    public boolean IsMixer()
    {
        return  ICallSessionNative.IsMixer(pThis);
    }

    @Override
    public boolean IsSip()
    {
        return  ICallSessionNative.IsSip(pThis);
    }

    @Override
    public boolean IsVideoMuted()
    {
        return ICallSessionNative.IsVideoMuted(pThis);
    }

    @Override
    protected void NativeRelease(long ptr)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void RemoveListener(ICallSessionListener listener)
    {
        synchronized (listenersArray)
        {
            listenersArray.remove(listener);
        }
    }

    // JNI Callback from native
    protected void SignalOnRemoteFrameSizeChanged(int width, int height)
    {
        // The size is stored before listeners are notified, so a listener that calls
        // GetLastRemoteFrameWidth or GetLastRemoteFrameHeight sees the new values.
        last_remote_frame_width = width;
        last_remote_frame_height = height;
        for (ICallSessionListener listener : snapshotListeners())
        {
            listener.OnVideoFrameSizeChanged(this, width, height);
        }
    }

    // JNI Callback from native
    protected void SignalOnSessionConnectionMonitor(long[] connections)
    {
        // Each pointer is read at once into a ConnectionInfoImpl, which copies every value in its
        // constructor. All listeners receive this same list, and an empty array is delivered as an
        // empty list.
        ArrayList<IConnectionInfo> list = new ArrayList<>();
        for (long ptr : connections)
        {
            list.add(new ConnectionInfoImpl(ptr));
        }

        for (ICallSessionListener listener : snapshotListeners())
        {
            listener.OnSessionConnectionMonitor(this, list);
        }
    }

    // JNI Callback from native
    protected void SignalOnSessionStateChanged(int state)
    {
        // Converted once, outside the loop, so every listener receives the same enum value.
        CALL_SESSION_STATE session_state = CALL_SESSION_STATE.get(state);

        for (ICallSessionListener listener : snapshotListeners())
        {
            listener.OnSessionStateChanged(this, session_state);
        }
    }

    // JNI Callback from native
    protected void SignalOnUpdateAudioQualityScore(float score)
    {
        for (ICallSessionListener listener : snapshotListeners())
        {
            listener.OnUpdateAudioQualityScore(this, score);
        }
    }

    // JNI Callback from native
    protected void SignalOnUpdateVideoQualityScore(float rcv_score, float send_score)
    {
        for (ICallSessionListener listener : snapshotListeners())
        {
            listener.OnUpdateVideoQualityScore(this, rcv_score, send_score);
        }
    }

    // JNI Callback from native
    protected void SignalOnVideoMutedChanged(boolean isMuted)
    {
        for (ICallSessionListener listener : snapshotListeners())
        {
            listener.OnVideoMutedChanged(this, isMuted);
        }
    }

    @Override
    public SurfaceView StartRemoteRenderer()
    {
        // The callback hands the renderer's native pointer to
        // ICallSessionNative.StartRemoteRenderer and returns that call's boolean result to
        // VideoRenderImpl. The SurfaceView returned to the caller comes from StartPreviewRenderer.
        return preview_render.StartPreviewRenderer(this.context, new VideoRenderImpl.StartCallback() {

            @Override
            public boolean SetPreviewRenderer(long ptr)
            {
                return ICallSessionNative.StartRemoteRenderer(CallSessionImpl.this.pThis, ptr);
            }
        });
    }

    @Override
    public boolean StopRemoteRenderer()
    {
        // The renderer calls back to ICallSessionNative.StopRemoteRenderer. Only a true result
        // clears the cached frame size, so after a failed stop the last width and height stay
        // readable.
        boolean result = preview_render.StopPreviewRenderer(new VideoRenderImpl.StopCallback() {
            @Override
            public boolean CleanPreviewRenderer()
            {
                return ICallSessionNative.StopRemoteRenderer(CallSessionImpl.this.pThis);
            }
        });

        if (result)
        {
            last_remote_frame_width = 0;
            last_remote_frame_height = 0;
        }

        return result;
    }
}
