/*
 * Read-only wrapper over a native video codec description. Each getter passes the inherited handle
 * pThis to IVideoCodecNative and returns its int or String unchanged. Unlike the sticker and
 * subscription wrappers, it offers only the two-argument CreateInstance, so the caller must always
 * choose the ownership flag.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IVideoCodec;
import com.velvevel.talk.api.jni.IVideoCodecNative;

public class VideoCodecImpl extends BaseImpl implements IVideoCodec {

    private VideoCodecImpl(long pThis, boolean bWeOwnThePointer) {
        super(pThis, bWeOwnThePointer);
    }

    /**
     * This method is used internally by the Api, you SHOULD NOT use it.
     *
     * @param pThis
     * @param bShouldReleaseNativeInstanceOnFinalize
     * @return the VideoCodecImpl instance or null
     */
    public static VideoCodecImpl CreateInstance(long pThis, boolean bShouldReleaseNativeInstanceOnFinalize) {
        // A zero handle returns null rather than a wrapper around no object.
        if (pThis == 0) {
            return null;
        }
        return new VideoCodecImpl(pThis, bShouldReleaseNativeInstanceOnFinalize);
    }

    @Override
    public int GetFramerate() {
        return IVideoCodecNative.GetFramerate(pThis);
    }

    @Override
    public int GetHeight() {
        return IVideoCodecNative.GetHeight(pThis);
    }

    @Override
    public int GetId() {
        return IVideoCodecNative.GetId(pThis);
    }

    @Override
    public String GetName() {
        return IVideoCodecNative.GetName(pThis);
    }

    @Override
    public int GetPreference() {
        return IVideoCodecNative.GetPreference(pThis);
    }

    @Override
    public int GetWidth() {
        return IVideoCodecNative.GetWidth(pThis);
    }

    @Override
    protected void NativeRelease(long nativeObject) {
        // Releases the handle given as the argument, not pThis.
        IVideoCodecNative.Release(nativeObject);
    }
}
