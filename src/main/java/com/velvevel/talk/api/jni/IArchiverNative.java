/*
 * Static JNI entry points that add files to a native archive reached by handle.
 */
package com.velvevel.talk.api.jni;

public class IArchiverNative
{
    private IArchiverNative()
    {
    }

    /**
     * Has exactly the same parameter list as AddRawFile, so only the method name decides which
     * native routine runs.
     */
    public static native boolean AddEncryptedFile(long nativeObject,
                                                  String fileNameInZip,
                                                  String fileNameToZip,
                                                  String key);
    public static native boolean AddRawFile(long nativeObject,
                                            String fileNameInZip,
                                            String fileNameToZip,
                                            String key);
    public static native void Release(long nativeObject);
}
