package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// Devices
//////////////////////////////////////////////////////////////
public interface IDevice {

    /// Returns the device identifier
    String GetId();

    /// Returns the device name
    String GetName();

    /// Returns whether the device is the front facing or not
    boolean IsFrontCamera();

    /// Release the resources
    void Release();
}
