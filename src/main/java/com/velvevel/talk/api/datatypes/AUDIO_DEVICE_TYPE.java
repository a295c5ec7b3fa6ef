/*
 * The three output routes that DeviceManager can select and report as available.
 */
package com.velvevel.talk.api.datatypes;

public enum AUDIO_DEVICE_TYPE {
    SPEAKER_PHONE,
    EARPIECE,
    BLUETOOTH
}
