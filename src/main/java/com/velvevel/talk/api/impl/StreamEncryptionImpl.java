package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IStreamEncryption;
import com.velvevel.talk.api.datatypes.ENCRYPTION_METHOD_TYPE;
import com.velvevel.talk.api.jni.IStreamEncryptionNative;

/**
 * Java face of a native stream cipher; key, iv, data and files all pass straight through to
 * IStreamEncryptionNative.
 */
public class StreamEncryptionImpl extends BaseImpl implements IStreamEncryption {
    private StreamEncryptionImpl(long pThis, boolean bWeOwnThePointer) {
        super(pThis, bWeOwnThePointer);
    }

    /**
     * This method is used internally by the Api, you SHOULD NOT use it.
     *
     * @param pThis
     * @return the StreamEncryptionImpl instance or null
     */
    public static StreamEncryptionImpl CreateInstance(long pThis) {
        // Passes false for bShouldReleaseNativeInstanceOnFinalize.
        return CreateInstance(pThis, false);
    }

    /**
     * This method is used internally by the Api, you SHOULD NOT use it.
     *
     * @param pThis
     * @param bShouldReleaseNativeInstanceOnFinalize
     * @return the StreamEncryptionImpl instance or null
     */
    public static StreamEncryptionImpl CreateInstance(long pThis, boolean bShouldReleaseNativeInstanceOnFinalize) {
        // A zero handle gives null, not a wrapper.
        if (pThis == 0) {
            return null;
        }
        return new StreamEncryptionImpl(pThis, bShouldReleaseNativeInstanceOnFinalize);
    }

    @Override
    public boolean Init(String key, String iv, ENCRYPTION_METHOD_TYPE direction, boolean bIsOriginalFileEncrypted) {
        // direction is unboxed through getValue before the native call, so a null direction throws
        // NullPointerException in Java and never reaches JNI.
        return IStreamEncryptionNative.Init(pThis, key, iv, direction.getValue(), bIsOriginalFileEncrypted);
    }

    @Override
    protected void NativeRelease(long nativeObject) {
        IStreamEncryptionNative.Release(nativeObject);
    }

    @Override
    public byte[] Process(byte[] dataBufferInput) {
        return IStreamEncryptionNative.Process(pThis, dataBufferInput);
    }

    @Override
    public boolean ProcessFile(String fileNameInput, String fileNameOutput) {
        return IStreamEncryptionNative.ProcessFile(pThis, fileNameInput, fileNameOutput);
    }

    @Override
    public byte[] ProcessFinal() {
        return IStreamEncryptionNative.ProcessFinal(pThis);
    }
}
