package com.velvevel.talk.api;

import android.view.SurfaceView;

import com.velvevel.talk.api.datatypes.AUDIO_DEVICE_TYPE;
import com.velvevel.talk.api.datatypes.AUDIO_OPTIONS;
import com.velvevel.talk.api.datatypes.BLUETOOTH_AUDIO_STATE;
import com.velvevel.talk.api.listeners.IMediaEngineListener;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Set;

//////////////////////////////////////////////////////////////
/// Media Engine
//////////////////////////////////////////////////////////////
public interface IMediaEngine {
	
	/// Returns the domain of the SIP gateway
	String GetSipDomain();

	/// Sets the domain of the SIP gateway
	boolean SetSipDomain(String value);

	/// Returns the domain of the CF gateway
	String GetCallForwardingDomain();

	/// Sets the domain of the CF gateway
	boolean SetCallForwardingDomain(String domain);

	/// Returns the number of instances of the CallInfo
	long GetCallsCount();

    /// Returns the call instance with the given id
    ICallInstance GetInstanceCallById(String id);

    /**
     * Returns the calls currently active in group chats, each with conversation, call id and
     * initiator
     */
    ArrayList<IActiveCallConversation> GetActiveGroupChatCalls();

	/**
	 * Sets the preferred audio codec; codecId is a GetId() value from GetAudioCodecs()
	 */
	boolean SetPreferredAudioCodec(int codecId);

    /**
     * Sets the preferred video codec; codecId is a codec identifier from GetVideoCodecs()
     */
    boolean SetPreferredVideoCodec(int codecId);

    /// Returns a list of audio codecs
    ArrayList<IAudioCodec> GetAudioCodecs();

    /// Returns a list of video codecs
    ArrayList<IVideoCodec> GetVideoCodecs();

    /// Returns a list of available video capture devices present on the device
    ArrayList<IDevice> GetVideoCaptureDevices();

    /// Sets the video capture device of the device
    boolean SetVideoCaptureDevice(IDevice value);

    /// Returns the video capture device currently in use
    IDevice GetUsedCaptureDevice();

    /**
     * Returns true if any call instance currently holds the focus
     */
    boolean HasAnyFocusedCall();

    /**
     * Gives the focus to the given call instance
     */
    boolean SetFocus(ICallInstance callInstance);
	
    /// Sends a request to place a call
    boolean PlaceCall(IJid jid, boolean shouldSendVideo);
    
    /// Sends a request to bind on push call
    boolean SendBindPushCallRequest(IJid jid, String callId);
    
    /// Sends a request to hang up a push call
    boolean HangupPushCall(IJid jid, String callId, IJid initiatorJid);

    /**
     * Starts the local preview renderer and returns the view it draws into
     */
    SurfaceView StartPreviewRenderer();

    /**
     * Stops the local preview renderer
     */
    boolean StopPreviewRenderer();

    /**
     * Turns the display of frames in the preview renderer on or off
     */
    boolean SetPreviewRenderer(boolean showFrames);

    /**
     * Turns local monitoring on or off
     */
    boolean SetLocalMonitor(boolean value);

    /// Returns the audio player
    IAudioPlayer GetAudioPlayer();

    /// Returns the available audio devices for the current device
    Set<AUDIO_DEVICE_TYPE> GetAvailableAudioDevices();

    /// Tells the Woow Talk library what audio options to use when configuring the audio in the devices
    boolean SetAudioOptions(EnumSet<AUDIO_OPTIONS> options);

    /// Sets the current audio device as input for audio capture
    boolean SetAudioDevice(AUDIO_DEVICE_TYPE device);

    /// Returns the current audio device used by the library
    AUDIO_DEVICE_TYPE GetAudioDevice();
    
    /// Sets the input volume for the current audio device
    boolean SetMicVolume(int volume);

    /// Returns the input volume of the current audio device used by the library
    int GetMicVolume();
    
    /// Sets the output volume for the current audio device
    boolean SetSpeakerVolume(int volume);

    /// Returns the output volume of the speaker
    int GetSpeakerVolume();

    /// Returns the current microphone level
    int GetMicrophoneLevel();
    
    /// Returns the state of the bluetooth connection
    BLUETOOTH_AUDIO_STATE GetBluetoothAudioState();
    
    /**
     * Returns true if the device supports HD quality
     */
    boolean DeviceSupportsHD();

    /**
     * Enables or disables HD quality
     */
    boolean SetEnableHDQuality(boolean value);

    /**
     * Returns true if HD quality is enabled
     */
    public boolean IsEnabledHDQuality();
    
    /**
     * Starts recording quality debug data into the given file
     */
    public boolean StartRecordingQualityDebug(String filePath);
    
    /**
     * Stops recording quality debug data
     */
    public boolean StopRecordingQualityDebug();
    
    /**
     * Returns true if the Media Engine is initialized
     */
    public boolean IsInitialized();

    /**
     * Adds a listener to the Media Engine
     */
    void AddListener(IMediaEngineListener listener);

    /**
     * Removes a listener from the Media Engine
     */
    void RemoveListener(IMediaEngineListener listener);

    /// Send a request for a call fast Join
    boolean SendJoinCallRequest(IJid conversationJid, String callId);
}
