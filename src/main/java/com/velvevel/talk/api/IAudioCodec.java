package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// Audio Codec
//////////////////////////////////////////////////////////////
public interface IAudioCodec
{
    /// Returns the codec identifier
    int GetId();

    /// Returns the name of the codec
    String GetName();

    /// Returns the number of channels
    int GetChannels();

    /// Returns the preference of the codec
    int GetPreference();

    /// Returns the rate of the codec
    int GetClockrate();

    /// Return the bit rate of the encoder
    int GetBitrate();

    /// Release the memory occupied by this object
    void Release();

    /// True if the user is sending AUDIOCODEC capability
    boolean SendCapability();
}
