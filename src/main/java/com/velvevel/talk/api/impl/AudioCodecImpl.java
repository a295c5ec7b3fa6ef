/*
 * Read-only view of a native audio codec. Each getter asks IAudioCodecNative for one property
 * using the pointer kept in BaseImpl, so every value is read from the native object at call time.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAudioCodec;
import com.velvevel.talk.api.jni.IAudioCodecNative;

public class AudioCodecImpl extends BaseImpl implements IAudioCodec {

	private AudioCodecImpl(long pThis, boolean freeObject) { super(pThis, freeObject); }
	/**
	 * A zero pointer returns null, and freeObject decides whether BaseImpl releases the native
	 * codec through NativeRelease.
	 */
	public static AudioCodecImpl CreateInstance(long pThis, boolean freeObject) {
		if (0 == pThis) return null;
		return new AudioCodecImpl(pThis, freeObject);
	}
	
	@Override
	public int GetBitrate() { return IAudioCodecNative.GetBitrate(pThis); }
	@Override
	public int GetChannels() { return IAudioCodecNative.GetChannels(pThis); }
	@Override
	public int GetClockrate() { return IAudioCodecNative.GetClockrate(pThis); }
	@Override
	public int GetId() { return IAudioCodecNative.GetId(pThis); }
	@Override 
	public String GetName() { return IAudioCodecNative.GetName(pThis); }
	@Override
	public int GetPreference() { return IAudioCodecNative.GetPreference(pThis); }
	@Override
	protected void NativeRelease(long pThis) { IAudioCodecNative.Release(pThis); }
	@Override
	public boolean SendCapability() { return IAudioCodecNative.SendCapability(pThis); }

}
