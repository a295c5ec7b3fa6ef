/*
 * Callbacks that DeviceManager invokes when the available device set or the Bluetooth audio state
 * changes.
 */
package com.velvevel.talk.api.audio;

import com.velvevel.talk.api.datatypes.AUDIO_DEVICE_TYPE;
import com.velvevel.talk.api.datatypes.BLUETOOTH_AUDIO_STATE;

import java.util.Set;

public interface DeviceManagerListener {
    void OnAudioDeviceChange(Set<AUDIO_DEVICE_TYPE> availableAudioDevices);
    void OnBluetoothAudioStateChange(BLUETOOTH_AUDIO_STATE newState);

}
