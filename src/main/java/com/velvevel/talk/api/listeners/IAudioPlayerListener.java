package com.velvevel.talk.api.listeners;

/**
 * <p> IAudioPlayerListener holds all the callback methods for the audio player.
 * </p>
 *
 */
public interface IAudioPlayerListener {

	/**
	 * This callback is called when the player finishes playing the audio file.
	 *
	 */
	void OnPlayingFinished();
}
