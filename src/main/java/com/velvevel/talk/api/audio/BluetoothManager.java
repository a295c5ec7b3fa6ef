/*
 * Tracks a Bluetooth headset for a DeviceManager and drives the SCO audio link to it. start asks
 * for the headset profile proxy, which arrives asynchronously, and registers a receiver. The proxy
 * and connection callbacks call deviceManager.updateAudioDeviceState, while SCO broadcasts move
 * audioState. setAudioState passes a state to updateBluetoothAudioStateChange only when it differs
 * from the current one. start must come first, since headset stays null until the proxy connects
 * while started.
 */
package com.velvevel.talk.api.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.velvevel.talk.api.datatypes.BLUETOOTH_AUDIO_STATE;

import org.webrtc.Logging;

/**
 * Follows the Bluetooth headset for the DeviceManager: whether one is connected, and the state of
 * its SCO audio link, which startScoAudio/stopScoAudio open and close.
 */
public class BluetoothManager {

    private final static String TAG = "BluetoothManager";

    private final Context ctx;
    private final DeviceManager deviceManager;
    private final AudioManager audioManager;
    private BluetoothAdapter adapter = null;
    /**
     * Set only when the headset proxy connects while started; while null, hasDeviceAvailable
     * answers false.
     */
    private BluetoothHeadset headset = null;
    /**
     * Last known SCO state; every change goes through setAudioState except the silent reset in
     * stop.
     */
    private BLUETOOTH_AUDIO_STATE audioState = BLUETOOTH_AUDIO_STATE.DISCONNECTED;
    /**
     * Makes repeated start and stop calls no-ops, and lets proxy callbacks that arrive after stop
     * be ignored.
     */
    private boolean started = false;

    private final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // A callback that lands after stop is dropped, so headset is not set again on a
            // stopped manager.
            if (profile != BluetoothProfile.HEADSET || !started)
                return;
            headset = (BluetoothHeadset) proxy;
            deviceManager.updateAudioDeviceState();
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile != BluetoothProfile.HEADSET || !started)
                return;
            headset = null;
            deviceManager.updateAudioDeviceState();
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                deviceManager.updateAudioDeviceState();
            } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(intent.getAction())) {
                // A missing extra counts as DISCONNECTED; any value other than the three handled
                // below leaves audioState unchanged.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                Logging.d(TAG, "SCO audio state: " + state);
                if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED)
                    setAudioState(BLUETOOTH_AUDIO_STATE.CONNECTED);
                else if (state == AudioManager.SCO_AUDIO_STATE_CONNECTING)
                    setAudioState(BLUETOOTH_AUDIO_STATE.CONNECTING);
                else if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED)
                    setAudioState(BLUETOOTH_AUDIO_STATE.DISCONNECTED);
            }
        }
    };

    public BluetoothManager(Context context, DeviceManager deviceManager) {
        this.ctx = context;
        this.deviceManager = deviceManager;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start() {
        if (started)
            return;
        // Set before the adapter check, so without Bluetooth start still counts as done and stop
        // only runs stopScoAudio before returning.
        started = true;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Logging.w(TAG, "Device does not support Bluetooth");
            return;
        }
        try {
            // With no permission this is logged and start carries on: the receiver is still
            // registered, but headset stays null and no device is reported.
            adapter.getProfileProxy(ctx, profileListener, BluetoothProfile.HEADSET);
        } catch (SecurityException e) {
            Logging.w(TAG, "No permission for Bluetooth: " + e.getMessage());
        }
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        // Registered only when an adapter exists; stop's adapter check matches this before it
        // unregisters.
        ctx.registerReceiver(receiver, filter);
    }

    public void stop() {
        if (!started)
            return;
        // From CONNECTED or CONNECTING this sets DISCONNECTING and notifies deviceManager; the
        // reset to DISCONNECTED below sends no notice.
        stopScoAudio();
        started = false;
        if (adapter == null)
            return;
        ctx.unregisterReceiver(receiver);
        if (headset != null)
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
        headset = null;
        // Set directly rather than through setAudioState, so deviceManager does not hear of this
        // reset.
        audioState = BLUETOOTH_AUDIO_STATE.DISCONNECTED;
    }

    public boolean hasDeviceAvailable() {
        if (headset == null)
            return false;
        try {
            // A SecurityException is answered as no device connected.
            return !headset.getConnectedDevices().isEmpty();
        } catch (SecurityException e) {
            return false;
        }
    }

    public BLUETOOTH_AUDIO_STATE getAudioState() {
        return audioState;
    }

    @SuppressWarnings("deprecation")
    public boolean startScoAudio() {
        // Connected or connecting counts as success with no new request; DISCONNECTING does not,
        // so a start during teardown asks again.
        if (audioState == BLUETOOTH_AUDIO_STATE.CONNECTED || audioState == BLUETOOTH_AUDIO_STATE.CONNECTING)
            return true;
        if (!hasDeviceAvailable())
            return false;
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        // Reported as CONNECTING at once; a later SCO broadcast moves it to CONNECTED or
        // DISCONNECTED.
        setAudioState(BLUETOOTH_AUDIO_STATE.CONNECTING);
        return true;
    }

    @SuppressWarnings("deprecation")
    public void stopScoAudio() {
        // E.g. from DISCONNECTING or DISCONNECTED this returns at once, so repeated stop calls do
        // nothing.
        if (audioState != BLUETOOTH_AUDIO_STATE.CONNECTED && audioState != BLUETOOTH_AUDIO_STATE.CONNECTING)
            return;
        audioManager.stopBluetoothSco();
        audioManager.setBluetoothScoOn(false);
        // Stays DISCONNECTING until the SCO broadcast reports DISCONNECTED.
        setAudioState(BLUETOOTH_AUDIO_STATE.DISCONNECTING);
    }

    private void setAudioState(BLUETOOTH_AUDIO_STATE state) {
        // Drops repeats, so deviceManager hears each state once; e.g. a CONNECTING broadcast after
        // startScoAudio already set CONNECTING is ignored.
        if (state == audioState)
            return;
        audioState = state;
        deviceManager.updateBluetoothAudioStateChange(state);
    }
}
