/*
 * Static JNI getters for a native device's id, name and front-camera flag, plus Release by handle.
 */
package com.velvevel.talk.api.jni;

public class IDeviceNative  {
    private IDeviceNative() {
    }

    public static native String GetId(long nativeObject);
    public static native String GetName(long nativeObject);
    public static native boolean IsFrontCamera(long nativeObject);
    public static native void Release(long nativeObject);
}
