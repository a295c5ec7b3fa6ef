/*
 * Native calls of a media engine addressed by a long handle. They attach a Java context and an
 * IMediaEngine object, place and join calls, choose codecs, capture devices and preview renderers,
 * and read or set volumes and domains. Collections such as codecs, capture devices and active
 * group calls come back as long arrays, while single objects such as the audio player or the
 * capture device in use come back as a single long.
 */
package com.velvevel.talk.api.jni;

import com.velvevel.talk.api.IMediaEngine;

public class IMediaEngineNative
{
	private IMediaEngineNative() {}
	
	/**
	 * The context parameter is typed Object, so any reference compiles and no type is checked on
	 * this side.
	 */
	public static native void AttachJavaContext(long nHandle, Object cContext);
	
	public static native void AttachJavaObject(long nHandle, IMediaEngine cMedia);
	
	public static native boolean CleanPreviewRenderer(long nHandle);
	
	public static native boolean DeviceSupportsHD(long nHandle);
	
	public static native long[] GetActiveGroupChatCalls(long nHandle);
	
	public static native long[] GetAudioCodecs(long nHandle);
	
	public static native long GetAudioPlayer(long nHandle);
	
	public static native String GetCallForwardingDomain(long nHandle);
	
	public static native long GetCallsCount(long nHandle);
	
	public static native int GetMicVolume(long nHandle);
	
	public static native int GetMicrophoneLevel(long nHandle);
	
	public static native String GetSipDomain(long nHandle);
	
	public static native int GetSpeakerVolume(long nHandle);
	
	public static native long GetUsedCaptureDevice(long nHandle);
	
	public static native long[] GetVideoCaptureDevices(long nHandle);
	
	public static native long[] GetVideoCodecs(long nHandle);
	
	/**
	 * HangupPushCall and SendBindPushCallRequest both take a long target and a token string.
	 * HangupPushCall also takes the call id as a long.
	 */
	public static native boolean HangupPushCall(long nHandle, long nTarget, String sToken, long nCallId);
	
	public static native boolean HasAnyFocusedCall(long nHandle);
	
	public static native boolean IsEnabledHDQuality(long nHandle);
	
	public static native boolean IsInitialized(long nHandle);
	
	public static native boolean PlaceCall(long nHandle, long nTarget, boolean bVideo);
	
	public static native boolean SendBindPushCallRequest(long nHandle, long nTarget, String sToken);
	
	/**
	 * SendJoinCallRequest takes its target as a String, unlike PlaceCall and the push-call
	 * methods, which take it as a long.
	 */
	public static native boolean SendJoinCallRequest(long nHandle, long nCallId, String sTarget);
	
	public static native boolean SetAudioOptions(long nHandle, int nOptions);
	
	public static native boolean SetCallForwardingDomain(long nHandle, String sDomain);
	
	public static native boolean SetEnableHDQuality(long nHandle, boolean bEnable);
	
	public static native boolean SetFocus(long nHandle, long nId);
	
	public static native boolean SetLocalMonitor(long nHandle, boolean bOn);
	
	public static native boolean SetMicVolume(long nHandle, int nVolume);
	
	public static native boolean SetPreferredAudioCodec(long nHandle, int nCodecId);
	
	public static native boolean SetPreferredVideoCodec(long nHandle, int nCodecId);
	
	/**
	 * SetPreviewRenderer is overloaded on boolean versus long, with JNI signatures (JZ)Z and
	 * (JJ)Z. A call such as SetPreviewRenderer(h, 0) widens the int literal and selects the long
	 * form, never the boolean one.
	 */
	public static native boolean SetPreviewRenderer(long nHandle, boolean bRemote);
	
	public static native boolean SetPreviewRenderer(long nHandle, long nPreview);
	
	public static native boolean SetSipDomain(long nHandle, String sDomain);
	
	public static native boolean SetSpeakerVolume(long nHandle, int nVolume);
	
	public static native boolean SetVideoCaptureDevice(long nHandle, long nDevice);
	
	public static native boolean StartRecordingQualityDebug(long nHandle, String sFileName);
	
	public static native boolean StopRecordingQualityDebug(long nHandle);
}
