package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.AUDIO_DEVICE_TYPE;
import com.velvevel.talk.api.datatypes.BLUETOOTH_AUDIO_STATE;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;

import java.util.Set;

/**
 * IMediaEngineListener holds all the callback methods for the media engine.
 *
 */
public interface IMediaEngineListener {

    /**
     * The frame size of the local preview has changed.
     *
     * @param newWidth  The new frame size width
     * @param newHeight The new frame size height
     */
    void OnPreviewFrameSizeChanged(int newWidth, int newHeight);

    /**
     * The list of Group Chat active calls has changed.
     */
    void OnActiveGroupChatCallListChanged();

    /**
     * A ICallInstance was created
     *
     * @param callInterface The ICallInstance created
     */
    void OnCallCreate(ICallInstance callInterface);

    /**
     * A ICallInstance was destroyed. After this callback, the call should be considered invalid.
     *
     * @param callInterface The ICallInstance destroyed
     */
    void OnCallDestroy(ICallInstance callInterface);

    /**
     * A new ICallInstance has the focus
     * @param oldCall The old call.
     * @param newCall The new call.
     */
    void OnCallFocusChange(ICallInstance oldCall, ICallInstance newCall);

    /**
     * Called when the list of audio devices changes
     */
    void OnAvailableAudioDevicesChanged(final Set<AUDIO_DEVICE_TYPE> devices);

    /**
     * Callback called when joining a Group Chat requested via peer to peer notification fails
     * @param conferenceJid The jid of the requested call
     * @param uuid The conference id
     * @param hangupReason The hangup reason
     */
    void OnJoinCallBindingFailed(final IJid conferenceJid, String uuid, final HANGUP_REASON hangupReason);

    /**
     * Callback called when joining a Group Chat requested via a push notification fails
     * @param conferenceJid The jid of the requested call
     * @param uuid The conference id
     * @param hangupReason The hangup reason
     */
    void OnPushCallBindingFailed(final IJid conferenceJid, String uuid, final HANGUP_REASON hangupReason);

    /**
     * Called when the Bluetooth audio state changes
     */
    void OnBluetoothAudioStateChange(final BLUETOOTH_AUDIO_STATE state);
}
