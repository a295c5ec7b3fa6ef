/*
 * Declares the callbacks for one call session, each receiving the ICallSession it concerns first.
 * State, video mute, frame size, float quality scores and connection-monitor lists arrive through
 * separate methods, all of which an implementer must provide.
 */
package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IConnectionInfo;
import com.velvevel.talk.api.datatypes.CALL_SESSION_STATE;

import java.util.ArrayList;

public interface ICallSessionListener {

	void OnSessionStateChanged(ICallSession session, CALL_SESSION_STATE state);
	void OnVideoMutedChanged( ICallSession session, boolean mute);
	void OnVideoFrameSizeChanged(ICallSession session, int width, int height);
	void OnUpdateVideoQualityScore(ICallSession session, float outboundScore, float inboundScore);
	void OnUpdateAudioQualityScore(ICallSession session, float qualityScore);
	void OnSessionConnectionMonitor( ICallSession session, ArrayList<IConnectionInfo> connectionInfo);
}
