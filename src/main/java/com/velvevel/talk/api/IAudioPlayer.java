package com.velvevel.talk.api;

import com.velvevel.talk.api.listeners.IAudioPlayerListener;

//////////////////////////////////////////////////////////////
/// Audio Player
//////////////////////////////////////////////////////////////
public interface IAudioPlayer {

    /// Play a certain sound file stored on the device
    boolean PlayFile(String fileName, boolean shouldSpeakerBeUsed);

    /// Stops the playout of the current sound
    boolean StopPlaying();

    /// Returns if an audio file is currently playing on the device
    boolean IsPlayingFile();

    /// Returns the current playout position in milliseconds
    int GetPlaybackPosition();

    /// Returns the current output level (0-10)
    int GetCurrentOutputLevel();

    /// Returns the duration of a certain sound file that is stored on the device
    int GetFileDuration(String fileName);

    /// Adds a listener to the Audio Engine
    void AddListener(IAudioPlayerListener listener);

    /// Removes a listener from the Audio Engine
    void RemoveListener(IAudioPlayerListener listener);
}
