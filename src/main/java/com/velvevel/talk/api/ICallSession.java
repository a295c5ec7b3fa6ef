package com.velvevel.talk.api;

import android.view.SurfaceView;

import com.velvevel.talk.api.datatypes.CALL_SESSION_STATE;
import com.velvevel.talk.api.listeners.ICallSessionListener;

//////////////////////////////////////////////////////////////
/// Call Session
//////////////////////////////////////////////////////////////
public interface ICallSession {
    
    /// Returns the JID linked to the current call session
    IJid GetJid();
    
    /// Returns the unique identifier of the call session
    String GetId();
    
    /// Returns true if the RTP session is a Mixer session
    boolean IsMixer();
    
    /// Returns the state of the call session
    CALL_SESSION_STATE GetSessionState();
    
    /// Returns true if this RTP session is a SIP session
    boolean IsSip();
    
    /// Starts the renderer for the remote media
    SurfaceView StartRemoteRenderer();
    
    /// Stops the renderer for the remote media
    boolean StopRemoteRenderer();
    
    /**
     * Returns true if the remote video of this session is muted
     */
    boolean IsVideoMuted();
    
    /**
     * Returns the last remote frame width
     */
    int GetLastRemoteFrameWidth();
    
    /**
     * Returns the last remote frame height
     */
    int GetLastRemoteFrameHeight();
    
    /**
     * Returns the current audio quality
     */
    float GetCurrentAudioQuality();
    
    /**
     * Returns the current video send quality
     */
    float GetCurrentVideoSendQuality();
    
    /**
     * Returns the current video receive quality
     */
    float GetCurrentVideoRcvQuality();
    
    /**
     * Adds a listener to the Call Session
     */
    void AddListener(ICallSessionListener listener);

    /**
     * Removes a listener from the Call Session
     */
    void RemoveListener(ICallSessionListener listener);
   }
