/*
 * Java side of a native audio player. Playback calls forward to IAudioPlayerNative, and the
 * constructor attaches this object to the native player. SignalOnPlayingFinished fans the finished
 * event out to the listeners kept in listenersArray.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAudioPlayer;
import com.velvevel.talk.api.jni.IAudioPlayerNative;
import com.velvevel.talk.api.listeners.IAudioPlayerListener;

import java.util.ArrayList;

public class AudioPlayerImpl extends BaseImpl implements IAudioPlayer {

	/**
	 * A plain ArrayList with no locking. Duplicates are allowed and each added copy is notified,
	 * while remove drops only the first match.
	 */
	private final ArrayList<IAudioPlayerListener> listenersArray = new ArrayList<IAudioPlayerListener>();
	
	private AudioPlayerImpl(long pThis) {
		// Passing false means BaseImpl never releases the native player, so the NativeRelease
		// override below is not reached from it.
		super(pThis, false);
		IAudioPlayerNative.AttachJavaObject(pThis, this);
	}

	public static AudioPlayerImpl CreateInstance(long pThis) {
		if (0 == pThis) return null;
		return new AudioPlayerImpl(pThis);
	}
	
	@Override
	public void AddListener(IAudioPlayerListener listener) {
		this.listenersArray.add(listener);
	}
	
	@Override
	public void RemoveListener(IAudioPlayerListener listener) {	
		this.listenersArray.remove(listener);
	}
	
	@Override
	public int GetCurrentOutputLevel() { return IAudioPlayerNative.GetCurrentOutputLevel(pThis); }
	@Override
	public int GetFileDuration(String filename) { return IAudioPlayerNative.GetFileDuration(pThis, filename); }
	@Override
	public int GetPlaybackPosition() { return IAudioPlayerNative.GetPlaybackPosition(pThis); }
	@Override
	public boolean IsPlayingFile() { 
		return IAudioPlayerNative.IsPlayingFile(pThis); 
	}

	@Override
	protected void NativeRelease(long pThis) { throw new UnsupportedOperationException("Not supported yet."); }

	@Override
	public boolean PlayFile(String filename, boolean repeat) { 
		return IAudioPlayerNative.PlayFile(pThis, filename, repeat); 
	}

	@Override
	public boolean StopPlaying() { return IAudioPlayerNative.StopPlaying(pThis); }

	protected void SignalOnPlayingFinished() {
		// Callbacks must not add or remove listeners, or this for-each loop throws
		// ConcurrentModificationException.
		for (IAudioPlayerListener listener : listenersArray) {
			listener.OnPlayingFinished();
		}
	}
}
