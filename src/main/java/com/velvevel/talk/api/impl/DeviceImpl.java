/*
 * Wraps a native device handle, forwards GetId, GetName and IsFrontCamera to IDeviceNative, and
 * releases the handle through IDeviceNative.Release.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDevice;
import com.velvevel.talk.api.jni.IDeviceNative;

public class DeviceImpl extends BaseImpl implements IDevice {

    private DeviceImpl(long pThis, boolean allowDelete) {

        super(pThis, allowDelete);
    }

    @Override
    public String GetId() {

        return IDeviceNative.GetId(pThis);
    }

    @Override
    public String GetName() {

        return IDeviceNative.GetName(pThis);
    }

    @Override
    public boolean IsFrontCamera() {

        return IDeviceNative.IsFrontCamera(pThis);
    }

    @Override
    protected void NativeRelease(long pThis) {

        IDeviceNative.Release(pThis);
    }

    /**
     * A zero handle gives null, and no overload supplies a default flag, so every caller passes
     * allowDelete explicitly.
     */
    public static DeviceImpl CreateInstance(long pThis, boolean allowDelete) {
        if (pThis == 0)
            return null;
        return new DeviceImpl(pThis, allowDelete);
    }
}
