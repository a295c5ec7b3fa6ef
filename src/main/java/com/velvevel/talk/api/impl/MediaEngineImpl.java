/*
 * Bridges a native media engine to Java: it forwards settings and call requests through
 * IMediaEngineNative using pThis, and turns native Signal callbacks into IMediaEngineListener
 * events. Calls reported by SignalOnCallCreate are wrapped, kept in calls_map by id and registered
 * for capture-device changes until SignalOnCallDestroy notifies listeners, removes and disposes
 * them. A DeviceManager handles audio routing and starting and stopping the VoIP session;
 * SignalOnTerminate drops it and SignalOnInitialized recreates it, so the audio methods return a
 * default or false while it is null. One preview VideoRenderImpl shares the engine's EGL context
 * and mirror setting with newly created calls.
 */
package com.velvevel.talk.api.impl;

import android.content.Context;
import android.view.SurfaceView;

import com.velvevel.talk.api.IActiveCallConversation;
import com.velvevel.talk.api.IAudioCodec;
import com.velvevel.talk.api.IAudioPlayer;
import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IDevice;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMediaEngine;
import com.velvevel.talk.api.IVideoCodec;
import com.velvevel.talk.api.audio.DeviceManager;
import com.velvevel.talk.api.audio.DeviceManagerListener;
import com.velvevel.talk.api.datatypes.AUDIO_DEVICE_TYPE;
import com.velvevel.talk.api.datatypes.AUDIO_OPTIONS;
import com.velvevel.talk.api.datatypes.BLUETOOTH_AUDIO_STATE;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;
import com.velvevel.talk.api.jni.ICallInstanceNative;
import com.velvevel.talk.api.jni.IMediaEngineNative;
import com.velvevel.talk.api.listeners.ICaptureDeviceChangeListener;
import com.velvevel.talk.api.listeners.IMediaEngineListener;
import com.velvevel.talk.api.utils.TypeCast;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Serves both as the engine API and as the DeviceManager's listener, relaying audio device events
 * to the engine listeners.
 */
public class MediaEngineImpl extends BaseImpl implements IMediaEngine, DeviceManagerListener
{
    private final Context context;
    private DeviceManager device_manager;
    /**
     * True while the local monitor is on; while it is true, StopVoipSessionIfNeeded leaves the
     * VoIP session running even when no call needs it.
     */
    private boolean local_monitor_running = false;

    /**
     * Wrapper around the native audio player, fetched once in the constructor; GetAudioPlayer
     * returns this same object every time.
     */
    private final AudioPlayerImpl audio_player;

    // Video settings

    private boolean mirror_local_renderer = true;

    // End of Video settings



    /*
        Constructor
     */
    public MediaEngineImpl( long handle, Context context )
    {
        // Field initializers run right after this call and before the rest of this body, including
        // eglContext, calls_map and the listener lists declared further down, so they are ready
        // for use below.
        super(handle, false);

        this.context = context;

        // Create audio player object
        audio_player = AudioPlayerImpl.CreateInstance(IMediaEngineNative.GetAudioPlayer(handle));

        // Attach managed object
        IMediaEngineNative.AttachJavaObject(pThis,this);
        // Gives the native engine, addressed by pThis, both this Java object and the Android
        // context.
        IMediaEngineNative.AttachJavaContext(pThis, context);

        // Manage devices
        device_manager = DeviceManager.create(context);
        // Registering as listener routes audio device and Bluetooth changes to OnAudioDeviceChange
        // and OnBluetoothAudioStateChange.
        device_manager.AddListener(this);

        // Setup preview renderer
        preview_render = new VideoRenderImpl(eglContext);

        // The preview starts mirrored because mirror_local_renderer starts true;
        // NotifyDeviceChange later sets it from the camera facing.
        preview_render.setMirror(mirror_local_renderer);
        preview_render.setOverlay(true);
    }

    @Override
    protected void NativeRelease(long handle)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }






    /* CALLBACKS */

    protected void SignalOnPushCallBindingFailed(long jidPtr, String reason, int hangupReason )
    {
        // The Jid pointer is wrapped and the int reason mapped to HANGUP_REASON once, and every
        // registered listener receives those same objects.
        IJid jid = JidImpl.CreateInstance(jidPtr);
        HANGUP_REASON callHangupReason = HANGUP_REASON.get(hangupReason);

        for(IMediaEngineListener listener : listenersArray)
        {
            listener.OnPushCallBindingFailed(jid, reason, callHangupReason);
        }
    }

    /**
     * Same relay as the push-call failure above, for a failed join-call binding.
     */
    protected void SignalOnJoinCallBindingFailed(long jidPtr, String reason, int hangupReason )
    {
        IJid jid = JidImpl.CreateInstance(jidPtr);
        HANGUP_REASON callHangupReason = HANGUP_REASON.get(hangupReason);

        for(IMediaEngineListener listener : listenersArray)
        {
            listener.OnJoinCallBindingFailed(jid, reason, callHangupReason);
        }
    }

    protected void SignalOnCallCreate(long pCallInstance )
    {
        // Passes the shared EGL context and the current mirror setting, so the call's local view
        // starts with the same facing as the preview.
        CallInstanceImpl callInstance = new CallInstanceImpl(pCallInstance, device_manager, eglContext, context, mirror_local_renderer);

        // Add call instance to map
        calls_map.put(callInstance.GetId(), callInstance);

        // Add capture device change listener
        AddDeviceChangeListener(callInstance);

        // The call is stored and registered before listeners run, so a listener can already find
        // it with GetInstanceCallById and it will receive capture device changes.
        for(IMediaEngineListener listener : listenersArray)
        {
            listener.OnCallCreate(callInstance);
        }
    }

    /**
     * Teardown order matters: listeners see the instance while it is still in calls_map, then it
     * is unregistered, removed and disposed; removal must come before StopVoipSessionIfNeeded,
     * which scans calls_map and would otherwise count the ending call.
     */
    protected void SignalOnCallDestroy(long pCallInstance )
    {
        // The id read from the native call is the same key used when the call was stored at
        // creation.
        String callId = ICallInstanceNative.GetId(pCallInstance);
        CallInstanceImpl callInstance = calls_map.get(callId);

        for(IMediaEngineListener listener : listenersArray)
        {
            listener.OnCallDestroy(callInstance);
        }

        // Remove capture device change listener
        RemoveDeviceChangeListener(callInstance);

        // Remove call instance from map
        calls_map.remove(callId);

        // Dispose internals
        callInstance.DisposeInternals();

        // With this call gone, the VoIP session stops unless another call or the local monitor
        // still needs it.
        StopVoipSessionIfNeeded();
    }

    protected void SignalOnCallFocusChange(long pCallInstance, long pPreviousCallInstance )
    {
        // A zero pointer, meaning no call, maps to null without asking native code; an id missing
        // from calls_map also yields null.
        ICallInstance callInstance = ((pCallInstance != 0 ) ? calls_map.get(ICallInstanceNative.GetId(pCallInstance)) : null );
        ICallInstance previousCallInstance = ((pPreviousCallInstance != 0) ? calls_map.get(ICallInstanceNative.GetId(pPreviousCallInstance)) : null );

        for(IMediaEngineListener listener : listenersArray)
        {
            listener.OnCallFocusChange(callInstance, previousCallInstance);
        }
    }

    protected void SignalOnPreviewFrameSizeChanged(int width, int height )
    {
        for(IMediaEngineListener listener : listenersArray)
        {
            listener.OnPreviewFrameSizeChanged(width, height);
        }
    }

    protected void SignalOnActiveGroupChatCallListChanged()
    {
        for(IMediaEngineListener listener : listenersArray)
        {
            listener.OnActiveGroupChatCallListChanged();
        }
    }

    // Audio device callbacks

    @Override
    public void OnAudioDeviceChange( Set<AUDIO_DEVICE_TYPE> devices )
    {
        for(IMediaEngineListener listener : listenersArray)
        {
            listener.OnAvailableAudioDevicesChanged(devices);
        }
    }

    @Override
    public void OnBluetoothAudioStateChange( BLUETOOTH_AUDIO_STATE state )
    {
        for(IMediaEngineListener listener : listenersArray)
        {
            listener.OnBluetoothAudioStateChange(state);
        }
    }

    // End of Audio Device callbacks


    // Other Native Callbacks

    protected void SignalOnInitialized()
    {
        // Check device manager
        if(device_manager == null)
        {
            // Manage devices
            device_manager = DeviceManager.create(context);
            // Recreates the device manager only when SignalOnTerminate has dropped it, so repeated
            // initialization keeps a single instance and a single listener registration.
            device_manager.AddListener(this);
        }
    }

    /**
     * Terminates and drops the device manager; until the next SignalOnInitialized the audio
     * getters return defaults, and PlaceCall, SetAudioDevice and SetLocalMonitor(true) return
     * false.
     */
    protected void SignalOnTerminate()
    {
        if(device_manager != null)
        {
            // Clean up device manager
            device_manager.Terminate();
            device_manager = null;
        }
    }

    // End of Other Native callbacks



    @Override
    public void RemoveListener(IMediaEngineListener listener)
    {
        // Removes only the first matching entry, so a listener added twice stays registered once.
        listenersArray.remove(listener);
    }





    /* PRIVATE FUNCTIONS */

    private void StopVoipSessionIfNeeded()
    {
        // A true flag here means the session is kept: the session stays while the local monitor
        // runs, while any call is outgoing, or while any session of an incoming call is in
        // progress.
        boolean stopSession = false;

        if(local_monitor_running)
        {
            return;
        }

        // Example: a single incoming call with no session in progress leaves the flag false and
        // the session is stopped; an outgoing call sets the flag on the first check and ends the
        // loop.
        for(ICallInstance callInstance : calls_map.values())
        {
            if(callInstance.IsIncomingCall() == false)
            {
                // We have an outgoing call, so the session is kept

                stopSession = true;
                break;
            }

            // This break only leaves the session loop; the check after it then ends the outer loop
            // too.
            for(ICallSession session : callInstance.GetSessions().values())
            {
                if(session.GetSessionState().inProgress())
                {
                    stopSession = true;
                    break;
                }
            }

            if(stopSession)
            {
                break;
            }
        }

        if(stopSession == false)
        {
            // Without a device manager there is no session to stop, so nothing is done.
            if(device_manager != null)
            {
                device_manager.StopVoipSession();
            }
        }
    }


    /* IMediaEngine implementation */

    @Override
    public void AddListener(IMediaEngineListener listener) {

        // Duplicates are not filtered, so a listener added twice receives each event twice.
        listenersArray.add(listener);
    }

    @Override
    public boolean DeviceSupportsHD() {

        return IMediaEngineNative.DeviceSupportsHD(pThis);
    }

    @Override
    public ArrayList<IActiveCallConversation> GetActiveGroupChatCalls() {

        ArrayList<IActiveCallConversation> activeGroupChatCalls = new ArrayList<IActiveCallConversation>();

        // Native code returns an array of pointers; each one is wrapped, and an empty array gives
        // an empty list.
        long[] activeCalls = IMediaEngineNative.GetActiveGroupChatCalls(pThis);

        for(long activeCallPtr : activeCalls)
        {
            activeGroupChatCalls.add(ActiveCallConversationImpl.CreateInstance(activeCallPtr));
        }

        return activeGroupChatCalls;
    }

    @Override
    public ArrayList<IAudioCodec> GetAudioCodecs() {

        ArrayList<IAudioCodec> audioCodecList = new ArrayList<IAudioCodec>();

        long[] audioCodecs = IMediaEngineNative.GetAudioCodecs(pThis);

        for(long audioCodecPtr : audioCodecs)
        {
            audioCodecList.add(AudioCodecImpl.CreateInstance(audioCodecPtr, true));
        }

        return audioCodecList;
    }

    @Override
    public AUDIO_DEVICE_TYPE GetAudioDevice() {

        // Without a device manager the reported route falls back to SPEAKER_PHONE rather than
        // null.
        return (device_manager == null) ? AUDIO_DEVICE_TYPE.SPEAKER_PHONE : device_manager.getCurrentAudioDevice();
    }

    @Override
    public IAudioPlayer GetAudioPlayer() {

        return audio_player;
    }

    @Override
    public Set<AUDIO_DEVICE_TYPE> GetAvailableAudioDevices() {

        // Returns a new empty set when there is no device manager, so this path never returns
        // null.
        return (device_manager == null) ? new HashSet<AUDIO_DEVICE_TYPE>() : device_manager.GetAvailableAudioDevices();
    }

    @Override
    public BLUETOOTH_AUDIO_STATE GetBluetoothAudioState() {

        // Reports CONNECTING while no device manager exists.
        return (device_manager == null) ? BLUETOOTH_AUDIO_STATE.CONNECTING : device_manager.getBluetoothAudioState();
    }

    @Override
    public String GetCallForwardingDomain() {

        return IMediaEngineNative.GetCallForwardingDomain(pThis);
    }

    @Override
    public long GetCallsCount() {

        // Counts calls on the native side, not the entries in calls_map.
        return IMediaEngineNative.GetCallsCount(pThis);
    }

    @Override
    public ICallInstance GetInstanceCallById(String callId) {

        // Finds only calls created by SignalOnCallCreate and not yet destroyed; any other id gives
        // null.
        return calls_map.get(callId);
    }

    @Override
    public int GetMicVolume() {

        return IMediaEngineNative.GetMicVolume(pThis);
    }

    @Override
    public int GetMicrophoneLevel() {

        return IMediaEngineNative.GetMicrophoneLevel(pThis);
    }

    @Override
    public String GetSipDomain() {

        return IMediaEngineNative.GetSipDomain(pThis);
    }

    @Override
    public int GetSpeakerVolume() {

        return IMediaEngineNative.GetSpeakerVolume(pThis);
    }

    @Override
    public IDevice GetUsedCaptureDevice() {

        return DeviceImpl.CreateInstance(IMediaEngineNative.GetUsedCaptureDevice(pThis), true);
    }

    @Override
    public ArrayList<IDevice> GetVideoCaptureDevices() {

        ArrayList<IDevice> videoCaptureDevices = new ArrayList<IDevice>();

        long[] videoCaptureDevicesArray = IMediaEngineNative.GetVideoCaptureDevices(pThis);

        for(long videoCaptureDevicesPtr : videoCaptureDevicesArray)
        {
            videoCaptureDevices.add(DeviceImpl.CreateInstance(videoCaptureDevicesPtr, true));
        }

        return videoCaptureDevices;
    }

    @Override
    public ArrayList<IVideoCodec> GetVideoCodecs() {

        ArrayList<IVideoCodec> videoCodecs = new ArrayList<IVideoCodec>();

        long[] videoCodecsArray = IMediaEngineNative.GetVideoCodecs(pThis);

        for(long videoCodecPtr : videoCodecsArray)
        {
            videoCodecs.add(VideoCodecImpl.CreateInstance(videoCodecPtr, true));
        }

        return videoCodecs;
    }

    @Override
    public boolean HangupPushCall(IJid peerId, String callId, IJid recipientId) {

        return IMediaEngineNative.HangupPushCall(pThis, TypeCast.ToNative(peerId), callId, TypeCast.ToNative(recipientId));
    }

    @Override
    public boolean HasAnyFocusedCall() {

        return IMediaEngineNative.HasAnyFocusedCall(pThis);
    }

    @Override
    public boolean IsEnabledHDQuality() {

        return IMediaEngineNative.IsEnabledHDQuality(pThis);
    }

    @Override
    public boolean IsInitialized() {

        return IMediaEngineNative.IsInitialized(pThis);
    }

    @Override
    public boolean PlaceCall(IJid peerContactId, boolean h264HwSupport) {

        // Without a device manager there is no audio session, so the call is refused before native
        // code is asked.
        if(device_manager == null)
        {
            return false;
        }

        // The VoIP session starts before the native call is placed; StopVoipSessionIfNeeded stops
        // it later, once calls end.
        device_manager.StartVoipSession();

        return IMediaEngineNative.PlaceCall(pThis, TypeCast.ToNative(peerContactId), h264HwSupport);
    }

    @Override
    public boolean SendBindPushCallRequest(IJid peerId, String callId) {

        return IMediaEngineNative.SendBindPushCallRequest(pThis, TypeCast.ToNative(peerId), callId);
    }

    @Override
    public boolean SendJoinCallRequest(IJid peerId, String callId) {

        return IMediaEngineNative.SendJoinCallRequest(pThis, TypeCast.ToNative(peerId), callId);
    }

    @Override
    public boolean SetAudioDevice(AUDIO_DEVICE_TYPE device) {

        if(device_manager == null)
        {
            return false;
        }

        return device_manager.setAudioDevice(device);
    }

    @Override
    public boolean SetAudioOptions(EnumSet<AUDIO_OPTIONS> options) {

        // Folds the set into one int by OR-ing each option's value: an empty set gives 0, and
        // options valued 1 and 4 would give 5.
        int optionsBitMask = 0;

        for(Iterator<AUDIO_OPTIONS> it = options.iterator(); it.hasNext();)
        {
            AUDIO_OPTIONS option = it.next();
            optionsBitMask |= option.getValue();
        }

        return IMediaEngineNative.SetAudioOptions(pThis, optionsBitMask);
    }

    @Override
    public boolean SetCallForwardingDomain(String callForwardingDomain) {

        return IMediaEngineNative.SetCallForwardingDomain(pThis, callForwardingDomain);
    }

    @Override
    public boolean SetEnableHDQuality(boolean value) {

        return IMediaEngineNative.SetEnableHDQuality(pThis, value);
    }

    @Override
    public boolean SetFocus(ICallInstance callInstance) {

        return IMediaEngineNative.SetFocus(pThis, TypeCast.ToNative(callInstance));
    }

    @Override
    public boolean SetLocalMonitor(boolean value) {

        boolean result = false;

        // Recorded first so that, when turning off, StopVoipSessionIfNeeded already sees the
        // monitor as off and may stop the session; while it is true, it keeps the session alive
        // after calls end.
        local_monitor_running = value;

        if(value)
        {
            if(device_manager == null)
            {
                return false;
            }

            device_manager.StartVoipSession();

            result = IMediaEngineNative.SetLocalMonitor(pThis, true);
        }
        else
        {
            // The monitor is turned off natively before checking whether the session can stop.
            result = IMediaEngineNative.SetLocalMonitor(pThis, false);

            StopVoipSessionIfNeeded();
        }

        return result;
    }

    @Override
    public boolean SetMicVolume(int volume) {

        return IMediaEngineNative.SetMicVolume(pThis, volume);
    }



    @Override
    public boolean SetPreferredAudioCodec(int preferredAudioCodec) {

        return IMediaEngineNative.SetPreferredAudioCodec(pThis, preferredAudioCodec);
    }

    @Override
    public boolean SetPreferredVideoCodec(int preferredVideoCodec) {

        return IMediaEngineNative.SetPreferredVideoCodec(pThis, preferredVideoCodec);
    }

    @Override
    public boolean SetPreviewRenderer(boolean setRenderer) {

        return IMediaEngineNative.SetPreviewRenderer(pThis, setRenderer);
    }

    @Override
    public boolean SetSipDomain(String sipDomain) {

        return IMediaEngineNative.SetSipDomain(pThis, sipDomain);
    }

    @Override
    public boolean SetSpeakerVolume(int volume) {

        return IMediaEngineNative.SetSpeakerVolume(pThis, volume);
    }

    @Override
    public boolean SetVideoCaptureDevice(IDevice device) {

        boolean result = IMediaEngineNative.SetVideoCaptureDevice(pThis, TypeCast.ToNative(device));

        // Only a successful switch updates the mirror flag and notifies the call instances.
        if(result)
        {
            // Notify that device has changed

            NotifyDeviceChange(device);
        }

        return result;
    }

    @Override
    public boolean StartRecordingQualityDebug(String pathForDebugFiles) {

        return IMediaEngineNative.StartRecordingQualityDebug(pThis, pathForDebugFiles);
    }

    @Override
    public boolean StopRecordingQualityDebug() {

        return IMediaEngineNative.StopRecordingQualityDebug(pThis);
    }

    /* END of IMediaEngine implementation */






    /* IMediaEngine Video implementation */

    @Override
    public SurfaceView StartPreviewRenderer() {

        // The callback hands the renderer pointer from VideoRenderImpl to native code;
        // MediaEngineImpl.this is needed to reach the engine's pThis from inside the anonymous
        // class.
        return preview_render.StartPreviewRenderer(context, new VideoRenderImpl.StartCallback() {
            @Override
            public boolean SetPreviewRenderer(long pRenderer) {
                return IMediaEngineNative.SetPreviewRenderer(MediaEngineImpl.this.pThis, pRenderer);
            }
        });
    }

    @Override
    public boolean StopPreviewRenderer() {

        // Gives VideoRenderImpl a callback that clears the native preview renderer.
        return preview_render.StopPreviewRenderer(new VideoRenderImpl.StopCallback() {
            @Override
            public boolean CleanPreviewRenderer() {
                return IMediaEngineNative.CleanPreviewRenderer(MediaEngineImpl.this.pThis);
            }
        });
    }

    /* END of IMediaEngine Video implementation */






    /* IMediaEngine Video private fields */

    private final RefCountedEglContext eglContext = new RefCountedEglContext();

    /**
     * Renderer for the local camera preview, built in the constructor on eglContext.
     */
    private final VideoRenderImpl preview_render;

    private final ArrayList<IMediaEngineListener> listenersArray = new ArrayList<IMediaEngineListener>();

    /**
     * Holds the call instances registered at creation; NotifyDeviceChange tells each one about a
     * new capture device.
     */
    private final ArrayList<ICaptureDeviceChangeListener> deviceChangeListenerArray = new ArrayList<ICaptureDeviceChangeListener>();

    private void AddDeviceChangeListener( ICaptureDeviceChangeListener listener )
    {
        deviceChangeListenerArray.add(listener);
    }

    private void RemoveDeviceChangeListener(ICaptureDeviceChangeListener listener)
    {
        deviceChangeListenerArray.remove(listener);
    }

    private void NotifyDeviceChange( IDevice device )
    {
        // Front cameras are shown mirrored; the new value also applies to calls created later,
        // which receive it at construction.
        mirror_local_renderer = device.IsFrontCamera();
        preview_render.setMirror(mirror_local_renderer);

        for(ICaptureDeviceChangeListener listener : deviceChangeListenerArray)
        {
            // Passes this engine as the source together with the new device.
            listener.OnDeviceChanged(this, device);
        }
    }

    /**
     * Maps a call id to its Java wrapper; an entry lives from SignalOnCallCreate until
     * SignalOnCallDestroy.
     */
    private final HashMap<String, CallInstanceImpl> calls_map = new HashMap<String, CallInstanceImpl>();

    /* END of IMediaEngine Video private fields */

}
