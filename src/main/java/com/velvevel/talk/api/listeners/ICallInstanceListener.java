package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;

/**
 * ICallInstanceListener holds all the callback methods for an call.
 */
public interface ICallInstanceListener {

    /**
     * The video mute state has changed.
     *
     * @param instance The call instance receiving the callback
     */
	void OnLocalVideoMuteChanged(ICallInstance instance);

    /**
     * The frame size for our local camera has changed.
     *
     * @param instance  The call instance receiving the callback
     * @param width     The new width
     * @param height    The new height
     */
	void OnLocalFrameSizeChanged(ICallInstance instance, int width, int height);

    /**
     * Conference jid update for the corresponding ids
     *
     * @param instance  The call instance receiving the callback
     * @param conferenceJid     The new conferenceJid
     */
	void OnCallConferenceJidUpdate(ICallInstance instance, IJid conferenceJid);

    /**
     * A call is being initiated.
     *
     * @param instance  The call instance receiving the callback
     * @param video     Boolean telling if a video call is being initiated.
     */
	void OnCallInitiate(ICallInstance instance, boolean video);

	/**
     * A call session hangup with a given reason.
     *
     * @param instance  The call instance receiving the callback
     * @param session   The call session that hanged up
     * @param reason    The reason for the hangup
     */
	void OnSessionHangup(ICallInstance instance, ICallSession session, HANGUP_REASON reason);

	/**
     * A new session arrived at the call.
     *
     * @param instance  The call instance receiving the callback
     * @param newSession   The new call session
     */
	void OnNewSessionArrived(ICallInstance instance, ICallSession newSession);

	/**
	 * A new session was added.
	 *
	 * @param session   The new session object
	 */
	void OnAddSession(ICallSession session);

	/**
	 * A session was removed.
	 *
	 * @param session   The session removed
	 */
	void OnRemoveSession(ICallSession session);

}
