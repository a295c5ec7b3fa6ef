/*
 * Tracks and switches the Android audio output route for a voice session among speakerphone,
 * earpiece and Bluetooth, and reports changes to registered listeners. The constructor starts a
 * BluetoothManager that is handed this instance, picks the first selection from the current
 * speakerphone state, and builds the set of available devices. StartVoipSession saves the audio
 * mode and microphone mute state, takes transient audio focus and enters communication mode;
 * StopVoipSession puts them back, and the initialized flag lets each of the pair act only once in
 * turn. setAudioDevice routes output by toggling the speakerphone and starting or stopping SCO
 * audio, while the two update methods, which must run on the main thread, refresh state and notify
 * listeners.
 */
package com.velvevel.talk.api.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.velvevel.talk.api.datatypes.AUDIO_DEVICE_TYPE;
import com.velvevel.talk.api.datatypes.BLUETOOTH_AUDIO_STATE;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.webrtc.Logging;
import org.webrtc.ThreadUtils;

public class DeviceManager {

    private final static String TAG = "DeviceManager";

    private final Context ctx;
    private final AudioManager audioManager;
    private final BluetoothManager bluetoothManager;
    /**
     * Listeners are called in the order they were added; ArrayList allows duplicates, so a
     * listener added twice is called twice per event.
     */
    private final ArrayList<DeviceManagerListener> listenersArray;
    /**
     * Guards the Start/Stop pair: a second StartVoipSession without a Stop returns at once, so the
     * saved mode and mute state are not overwritten by the communication-mode values.
     */
    private boolean initialized = false;
    /**
     * Stays MODE_INVALID until StartVoipSession captures the mode that StopVoipSession later
     * restores.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsMicrophoneMute = false;
    /**
     * Replaced with a new set by updateAudioDeviceState rather than changed in place, so a set
     * handed out earlier keeps the old contents.
     */
    private Set<AUDIO_DEVICE_TYPE> audioDevices = new HashSet<AUDIO_DEVICE_TYPE>();
    /**
     * The route this class last chose; it is not read back from the system after construction.
     */
    private AUDIO_DEVICE_TYPE selectedAudioDevice;

    /**
     * Private, so instances come only from create.
     */
    private DeviceManager(Context context){
        ctx = context;

        listenersArray = new ArrayList<DeviceManagerListener>();
        audioManager = ((AudioManager) ctx.getSystemService(ctx.AUDIO_SERVICE));

        // The Bluetooth helper is started before the device set is built, so hasDeviceAvailable
        // can already be queried in updateAudioDeviceState below.
        bluetoothManager = new BluetoothManager(ctx, this);

        bluetoothManager.start();

        // The first selection mirrors the current speakerphone state; any other state is recorded
        // as EARPIECE, even on a device without the telephony feature.
        if ( isSpeakerphoneOn() ) {
            selectedAudioDevice = AUDIO_DEVICE_TYPE.SPEAKER_PHONE;
        } else {
            selectedAudioDevice = AUDIO_DEVICE_TYPE.EARPIECE;
        }

        /* update devices */
        updateAudioDeviceState();
    }

    /**
     * Starts SCO audio only when a Bluetooth device is available, its audio state is DISCONNECTED
     * and BLUETOOTH was requested; a failed start is only logged, and setAudioDevice still records
     * BLUETOOTH as selected.
     */
    private void NeedBluetoothAudioStart(AUDIO_DEVICE_TYPE newDeviceType){

        /* evaluate if need to start bluetooth */
        BLUETOOTH_AUDIO_STATE audioState = bluetoothManager.getAudioState();
        boolean disconnected = (audioState == BLUETOOTH_AUDIO_STATE.DISCONNECTED || audioState == BLUETOOTH_AUDIO_STATE.DISCONNECTED);
        boolean deviceAvailable = bluetoothManager.hasDeviceAvailable();

        Logging.d(TAG, "NeedBluetoothAudioStart disconnected:" + disconnected + " device available:" + deviceAvailable);


        if ( deviceAvailable && disconnected && newDeviceType == AUDIO_DEVICE_TYPE.BLUETOOTH) {
            Logging.d(TAG, "NeedBluetoothAudioStart =>  will start bluetooth device");

            if ( !bluetoothManager.startScoAudio() ) {
                Logging.e(TAG, "NeedBluetoothAudioStart => failed to start bluetooth device");
            }
        }

    }

    /**
     * Stops SCO audio when the link is CONNECTED or CONNECTING and the new device is not
     * BLUETOOTH; setAudioDevice calls this before changing the speakerphone, so the Bluetooth link
     * is dropped first.
     */
    private void NeedBluetoothAudioStop(AUDIO_DEVICE_TYPE newDeviceType){
        /* evaluate if need to stop bluetooth */
        BLUETOOTH_AUDIO_STATE audioState = bluetoothManager.getAudioState();
        boolean connected = (audioState == BLUETOOTH_AUDIO_STATE.CONNECTED || audioState == BLUETOOTH_AUDIO_STATE.CONNECTING);

        if ( connected && newDeviceType != AUDIO_DEVICE_TYPE.BLUETOOTH ) {
            Logging.d(TAG, "NeedBluetoothAudioStop => will stop bluetooth device");
            bluetoothManager.stopScoAudio();
        }

    }


    /**
     * Each call builds a new manager and so starts another BluetoothManager; Terminate stops it.
     */
    public static DeviceManager create(Context context) {
        DeviceManager deviceManager = new DeviceManager(context);
        return deviceManager;
    }

    /**
     * The telephony feature is taken as the test for whether an earpiece exists.
     */
    private boolean hasEarpiece() {
        return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private boolean isSpeakerphoneOn() {
        return audioManager.isSpeakerphoneOn();
    }

    /**
     * Returns true only when the state actually changed; callers in this class ignore the result.
     */
    private boolean setSpeakerphoneOn(boolean on) {

        boolean wasOn = isSpeakerphoneOn();

        if (wasOn == on) {
            return false;
        }

        audioManager.setSpeakerphoneOn(on);

        return true;
    }

    public void AddListener(DeviceManagerListener listener){
        listenersArray.add(listener);
    }

    /**
     * Returns the live field, not a copy; after the next update that changes state, a held
     * reference no longer matches the current set.
     */
    public Set<AUDIO_DEVICE_TYPE> GetAvailableAudioDevices(){
        return audioDevices;
    }

    public void RemoveListener(DeviceManagerListener listener){
        listenersArray.remove(listener);
    }

    public void StartVoipSession(){

        Logging.d(TAG, "StartVoipSession");

        if ( initialized == true){
            return;
        }

        // Captured before any change below, so StopVoipSession can restore what the app found.
        savedAudioMode = audioManager.getMode();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        /* Request audio focus */
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        /* Switch to communication audio mode */
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        // Starting a session always unmutes the microphone, whatever the earlier state.
        setMicrophoneMute(false);

        initialized = true;

    }

    public void StopVoipSession(){

        Logging.d(TAG, "StopVoipSession");

        if ( initialized == false){
            return;
        }

        // Restores in roughly the reverse order of StartVoipSession: mute state, then mode, then
        // focus.
        setMicrophoneMute(savedIsMicrophoneMute);

        audioManager.setMode(savedAudioMode);

        audioManager.abandonAudioFocus(null);

        initialized = false;
    }

    /**
     * Only stops Bluetooth handling; it does not end an active voice session or clear listeners.
     */
    public void Terminate(){
        bluetoothManager.stop();
    }

    public BLUETOOTH_AUDIO_STATE getBluetoothAudioState() {
        return bluetoothManager.getAudioState();
    }

    public AUDIO_DEVICE_TYPE getCurrentAudioDevice() {
        return selectedAudioDevice;
    }

    /**
     * Returns false only when the device is not in the current available set; re-selecting the
     * current device returns true without touching routing. Example: with SPEAKER_PHONE selected
     * and a disconnected Bluetooth device present, BLUETOOTH skips the stop step, turns the
     * speakerphone off, starts SCO and is recorded as selected.
     */
    public boolean setAudioDevice(AUDIO_DEVICE_TYPE newDeviceType) {
        Logging.d(TAG, "setAudioDevice(device=" + newDeviceType + ")");
        if (!audioDevices.contains(newDeviceType)) {
            Logging.e(TAG, "setAudioDevice => device not availiable");
            return false;
        }
        /* device is already active so ignore */
        if ( newDeviceType == selectedAudioDevice ){
            Logging.w(TAG, "setAudioDevice => same device so ignore");
            return true;
        }

        /* select the device */
        NeedBluetoothAudioStop(newDeviceType);

        // Every AUDIO_DEVICE_TYPE constant has a case here, and both EARPIECE and BLUETOOTH turn
        // the speakerphone off.
        switch ( newDeviceType ){
            case SPEAKER_PHONE:
                setSpeakerphoneOn(true);
                break;
            case EARPIECE:
                setSpeakerphoneOn(false);
                break;
            case BLUETOOTH:
                setSpeakerphoneOn(false);
                NeedBluetoothAudioStart(newDeviceType);
                break;
        }

        selectedAudioDevice = newDeviceType;

        return true;
    }

    /**
     * Skips the system call when the state already matches.
     */
    public void setMicrophoneMute(boolean on){

        if (audioManager.isMicrophoneMute() == on) {
            return;
        }

        audioManager.setMicrophoneMute(on);
    }

    /**
     * Rebuilds the available set from scratch: SPEAKER_PHONE always, EARPIECE when telephony
     * exists, BLUETOOTH when a device is available.
     */
    public void updateAudioDeviceState() {

        // Fails unless called on the main thread, so all state here is touched from one thread.
        ThreadUtils.checkIsOnMainThread();

        boolean bluetoothDevice = bluetoothManager.hasDeviceAvailable();

        Logging.d(TAG, "updateAudioDeviceState available devices =" + audioDevices + " selected=" + selectedAudioDevice + " has_bt_device=" + bluetoothDevice);

        Set<AUDIO_DEVICE_TYPE> newAudioDevices = new HashSet<AUDIO_DEVICE_TYPE>();

        newAudioDevices.add(AUDIO_DEVICE_TYPE.SPEAKER_PHONE);

        if ( hasEarpiece() ){
            newAudioDevices.add(AUDIO_DEVICE_TYPE.EARPIECE);
        }

        if ( bluetoothDevice ) {
            newAudioDevices.add(AUDIO_DEVICE_TYPE.BLUETOOTH);
        }

        // Compared before the field is replaced; listeners hear only about changes to the set, not
        // to the selection.
        boolean audioDeviceSetUpdated = !audioDevices.equals(newAudioDevices);

        audioDevices = newAudioDevices;

        /* Bluetooth device was disconnected, switch to a fallback device */
        if (selectedAudioDevice == AUDIO_DEVICE_TYPE.BLUETOOTH && !bluetoothDevice) {
            Logging.d(TAG, "updateAudioDeviceState => bluetooth unavailable switch to current device");

            if ( hasEarpiece() ){
                setAudioDevice(AUDIO_DEVICE_TYPE.EARPIECE);
            } else {
                setAudioDevice(AUDIO_DEVICE_TYPE.SPEAKER_PHONE);
            }
        }

        if (audioDeviceSetUpdated) {
            for (final DeviceManagerListener listener : listenersArray) {
                listener.OnAudioDeviceChange(audioDevices);
            }
        }

    }

    /**
     * Package-private. Only DISCONNECTED triggers action, re-applying the speakerphone when it is
     * the selection; listeners are notified for every state, repeated ones included.
     */
    void updateBluetoothAudioStateChange(BLUETOOTH_AUDIO_STATE state) {

        ThreadUtils.checkIsOnMainThread();

        Logging.d(TAG, "updateBluetoothAudioStateChange: " + state);

        switch ( state ){
            case DISCONNECTED:  // route onto speaker phone
                if ( selectedAudioDevice == AUDIO_DEVICE_TYPE.SPEAKER_PHONE ) {
                    setSpeakerphoneOn(true);
                }
                break;
        }

        for (final DeviceManagerListener listener : listenersArray) {
            listener.OnBluetoothAudioStateChange(state);
        }

    }

}
