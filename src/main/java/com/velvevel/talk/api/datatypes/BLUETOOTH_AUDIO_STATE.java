/*
 * States of the Bluetooth audio link that DeviceManager tracks and passes to listeners.
 */
package com.velvevel.talk.api.datatypes;

public enum  BLUETOOTH_AUDIO_STATE {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
