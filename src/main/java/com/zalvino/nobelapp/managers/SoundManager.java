/*
 * Plays the app's call sounds through MediaPlayer and reports the ringer mode. The ringback loops
 * on the music stream, and the end-call tone plays once on the notification stream. Each sound
 * keeps one player field: a new play releases the old player first, stopping leaves it assigned,
 * and release frees both.
 */
package com.zalvino.nobelapp.managers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.DebugLog;

public class SoundManager {
	private AudioManager audioManager;
	private MediaPlayer endCallPlayer, ringbackPlayer;
	/**
	 * Read as a Vibrator pattern, this means no delay, 1000 ms on, 1000 ms off.
	 */
	public long[] vibrationPattern = {0, 1000, 1000};

	SoundManager() {
		audioManager = (AudioManager) NobelAppApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
	}

	private MediaPlayer playSound(AssetFileDescriptor soundFile, int streamType, boolean waitUntilComplete, boolean loop) {
		MediaPlayer mp = null;
		try {
			mp = new MediaPlayer();
			mp.reset();
			// The stream type must be set before prepare for it to take effect.
			mp.setAudioStreamType(streamType);
			mp.setDataSource(soundFile.getFileDescriptor(), soundFile.getStartOffset(), soundFile.getDeclaredLength());
			// prepare is synchronous, so the raw file is loaded on the calling thread before
			// start.
			mp.prepare();
			mp.setLooping(loop);
			mp.start();

			// The player does not own the descriptor given to setDataSource, so it is closed once
			// playback has started.
			soundFile.close();

		} catch (Exception e) {
			e.printStackTrace();
			DebugLog.log("Unable to play audio queue do to exception: " + e.toString());
			// Any failure yields null, which callers store, so the next play creates a new player.
			return null;
		}
		return mp;
	}

	private void stopPlayer(MediaPlayer player) {
		if (player != null) {
			try {
				// Stopping does not release the player. It stays in its field until the next play
				// or release frees it.
				player.stop();

			} catch (Exception e) {
				e.printStackTrace();
				Log.e("SoundManager", "Unable to play audio queue do to exception: " + e.toString(), e);
			}
		}
	}

	public boolean isRingerNormal() {
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}

	public boolean isRingerVibrate() {
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
	}

	public void playEndCallSound() {
		if (endCallPlayer != null) endCallPlayer.release();
		endCallPlayer = playSound(NobelAppApplication.getInstance().getResources().openRawResourceFd(R.raw.end_call), AudioManager.STREAM_NOTIFICATION, false, false);
	}

	public void playCallSound() {
		AssetFileDescriptor afd = NobelAppApplication.getInstance().getResources().openRawResourceFd(R.raw.call);
		// A new ringback starts only when none is playing, so repeated calls while it rings keep a
		// single loop.
		if (ringbackPlayer == null || !ringbackPlayer.isPlaying()) {
			if (ringbackPlayer != null) ringbackPlayer.release();
			ringbackPlayer = playSound(afd, AudioManager.STREAM_MUSIC, false, true);
		}
	}

	public void stopCallSound() {
		stopPlayer(ringbackPlayer);
	}

	public void stopEndCallSound() {
		stopPlayer(endCallPlayer);
	}

	/** Releases the players; the next sound makes new ones. */
	public void release() {
		if (ringbackPlayer != null) ringbackPlayer.release();
		if (endCallPlayer != null) endCallPlayer.release();
		ringbackPlayer = null;
		endCallPlayer = null;
	}
}
