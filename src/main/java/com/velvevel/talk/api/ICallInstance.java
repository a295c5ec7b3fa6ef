package com.velvevel.talk.api;

import android.view.SurfaceView;

import com.velvevel.talk.api.datatypes.HANGUP_REASON;
import com.velvevel.talk.api.datatypes.REJECT_REASON;
import com.velvevel.talk.api.listeners.ICallInstanceListener;

import java.util.HashMap;

//////////////////////////////////////////////////////////////
/// Call Instance
//////////////////////////////////////////////////////////////
public interface ICallInstance {
    
    /// Returns true if the CallInfo has already been created and represents a live call
    boolean IsCallInitalized();
    
    /// Returns true if current call has support for conferencing
    boolean HasConferenceCallSupport();
    
    /// Return true if the call was the focus call when created
    boolean IsFocusCall();
    
    /// Returns the sessions stored on the ICallInstance, keyed by id
    HashMap<String, ICallSession> GetSessions();
    
    /// Mute or unmute the call for both audio and video
    void SetMute(boolean mute);
    
    /// Mute or unmute the call for just video
    void SetMuteVideo(boolean mute);
    
    /// Hangup the call without any specific reason
    void Hangup();
    
    /// Hangup the call with a specific reason
    void Hangup(HANGUP_REASON reason);
    
    /// Reject the incoming call with a specific reason
    boolean Reject(REJECT_REASON reason);
    
    /// Accept the incoming call with audio only or with audio and video
    boolean Accept(boolean sendVideo);
    
    /// Returns the call instance identifier
    String GetId();
    
    /// Returns the identifier for the call instance receiving the local media
    String GetBindingId();
    
    /// Returns the id of the call that was replaced
    String GetCallReplacedId();
    
    /// Returns true if the call is an incoming call
    boolean IsIncomingCall();
    
    /// Returns the jid of the associated conference room if the call is a focus call
    IJid GetConferenceJid();
    
    /// Update the jid of the associated conference room
    boolean UpdateConferenceJid(IJid conferenceJid);
    
    /// Add a participant to the conference call
    boolean AddParticipant(IJid jid, String nickname);
    
    /// Starts the renderer linked to the instance that receives local media
    SurfaceView StartLocalRenderer();
    
    /// Stops the renderer linked to the instance that receives local media
    boolean StopLocalRenderer();
    
    /// Returns true if the instance that receives local media is muted
    boolean IsMuted();
    
    /// Returns true if the video of the instance that receives local media is muted
    boolean IsVideoMuted();
    
    /// Returns the last local frame capture width
    int GetLastLocalFrameWidth();
    
    /// Returns the last local frame caption height
    int GetLastLocalFrameHeight();

    /// Add a listener to the Call Instance
    void AddListener(ICallInstanceListener listener);

    /// Removes a listener from the Call Instance
    void RemoveListener(ICallInstanceListener listener);
    
    /// Should the incoming call be auto-answered
    boolean ShouldAutoAnswer();
    
    /// Should the incoming auto-answered call start with video
    boolean ShouldAutoAnswerWithVideo();
    
    /// Present a given DTMF tone for the current call
    boolean PressDTMF(int value);

    /// Returns true if recording is active
    boolean  IsRecordingPlayout();

    /// Starting the playout recording on this call instance
    boolean StartRecordingPlayout(String fileName);

    /// Stopping the playout recording on this call instance
    boolean StopRecordingPlayout();
}
