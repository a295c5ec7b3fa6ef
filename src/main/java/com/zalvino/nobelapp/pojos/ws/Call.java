/*
 * Bridges one call instance to the shared CallModel, the media manager and the call screen. The
 * constructor registers this object as the instance listener and links itself to the model.
 * OnCallInitiate then either queues an auto-reject or attaches this object to every session and
 * records call history. Session state changes route to private handlers that stop or play sounds,
 * update the model's status and start a one-second timer, and a hang-up releases audio focus and
 * stops the timers. The callDestroyed flag blocks accept, reject, DTMF, mute and repeat hang-ups
 * after hangUp.
 */
package com.zalvino.nobelapp.pojos.ws;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.CallActivity;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.pojos.views.CallModel;
import com.velvevel.talk.api.ICallInstance;
import com.velvevel.talk.api.ICallSession;
import com.velvevel.talk.api.IConnectionInfo;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMediaEngine;
import com.velvevel.talk.api.IWoowTalk;
import com.velvevel.talk.api.datatypes.CALL_SESSION_STATE;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;
import com.velvevel.talk.api.datatypes.REJECT_REASON;
import com.velvevel.talk.api.listeners.ICallInstanceListener;
import com.velvevel.talk.api.listeners.ICallSessionListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps a call instance and reacts to its call and session events,
 * keeping the call model up to date.
 */
public class Call implements ICallInstanceListener, ICallSessionListener, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "Call";
    /**
     * Message codes for uiThreadHandler. Only their distinctness matters, since handleMessage
     * compares them against what.
     */
    private static final int CALL_AUTO_REJECT_WHAT = 1313;
    private static final int CALL_AUTO_ACCEPT_WHAT = 1212;
    private static final int CALL_FORWARD_WHAT = 2323;

    private AudioManager audioManager;

    /**
     * Set by hangUp or setCallDestroyed; while true, accept, reject, pressDtmf, setMicOn and
     * hangUp do nothing.
     */
    private boolean callDestroyed = false;
    private CallModel callModel;
    /**
     * Null whenever no timer is running. startTimer creates one only when null, and destroyTimers
     * resets it so a later startTimer can build a fresh one.
     */
    private Timer timer;
    private ICallInstance callInstance;
    /**
     * May be null at any time; every use in this class checks it first.
     */
    private CallActivity activity;
    private String callInstanceId;
    /**
     * A Handler built without a Looper is bound to the looper of the thread that constructs this
     * Call, so its messages run on that thread rather than inside the SDK callback.
     */
    private final Handler uiThreadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CALL_AUTO_ACCEPT_WHAT && callInstance != null) {
                accept(false);
            } else if (msg.what == CALL_AUTO_REJECT_WHAT && callInstance != null) {
                reject(REJECT_REASON.REJECT_BUSY);
            } else if (msg.what == CALL_FORWARD_WHAT) {
                // Hangs up only if the model is still connecting and fewer than two sessions exist
                // when the message fires.
                if (callModel.getCallStatus() == CallStatus.CONNECTING_STATUS && callInstance.GetSessions().size() < 2) {
                    hangUp();
                }
            }
        }
    };

    /**
     * Initializes instance of the current call.
     * @param callInstance Information about the current call.
     */
    public Call(ICallInstance callInstance) {
        // The instance is stored before AddListener because OnSessionStateChanged passes the
        // field, not its own argument, to the handlers.
        setCallInstanceId(callInstance.GetId());
        setCallInstance(callInstance);
        callInstance.AddListener(this);
        // The model is taken from the product manager rather than created here, and setCall links
        // it back to this wrapper.
        callModel = NobelAppManager.getInstance().getProductManager().getCallModel();
        callModel.setCall(this);

        audioManager = (AudioManager) NobelAppApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Safe to run more than once for the same call. The answered flag and registration update
     * happen only on the first pass, and startTimer is a no-op while a timer exists.
     */
    private void OnCallInProgress(ICallInstance callInstance, ICallSession callSession) {
        NobelAppManager.getInstance().getMediaManager().stopCallSound();
        NobelAppManager.getInstance().getMediaManager().stopEndCallSound();
        if (!callModel.isCallAnswered()) {
            callModel.setCallAnswered(true);
            NobelAppManager.getInstance().getAccountRepository()
                    .updateRegistration(callInstance.GetId(), 0, true);
        }

        callModel.setMediaConnected(true);
        callModel.setCallStatus(null, true);
        Log.d(TAG, "startTimeCall = " + callModel.getStartCallTime());
        // A start time that is zero or negative, such as -1, is replaced by the current time. A
        // positive value from an earlier pass is kept, so the elapsed time keeps counting from the
        // first connect.
        if (callModel.getStartCallTime() <= 0) {
            callModel.setStartCallTime(System.currentTimeMillis());
        }

        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        }

        startTimer();
    }

    /**
     * Unlike OnCallInProgress, this marks the call answered and updates registration on every
     * call, without checking the answered flag.
     */
    private void OnCallMediaConnecting(ICallInstance callInstance, ICallSession callSession) {
        NobelAppManager.getInstance().getMediaManager().stopCallSound();
        NobelAppManager.getInstance().getMediaManager().stopEndCallSound();
        callModel.setCallAnswered(true);
        NobelAppManager.getInstance().getAccountRepository()
                .updateRegistration(callInstance.GetId(), 0, true);
        callModel.setCallStatus(CallStatus.CONNECTING_STATUS, true);
    }

    private void OnReceivedAccept(ICallSession callSession) {
        NobelAppManager.getInstance().getMediaManager().stopCallSound();
    }

    /**
     * The local call sound is stopped only when the session reports media while ringing.
     */
    private void OnRingingStart(ICallInstance callInstance, ICallSession session, boolean hasMedia) {
        if(hasMedia) {
            NobelAppManager.getInstance().getMediaManager().stopCallSound();
        }
        // Only an outgoing call moves from connecting to ringing, so a ringing event cannot
        // overwrite any other status.
        if(!callInstance.IsIncomingCall() && callModel.getCallStatus() == CallStatus.CONNECTING_STATUS) {
            callModel.setCallStatus(CallStatus.RINGING_STATUS, true);
        }
        Log.v(TAG,"Started ringing");
    }

    private void OnSessionInitiated(ICallInstance callInstance, ICallSession callSession) {
        if (callSession.IsMixer()) {
            // Only mixer sessions set the mixer jid, stored as its bare jid string.
            callModel.setMixerJidStr(callSession.GetJid().BareJidStr());
        }
    }

    private void accept(boolean isVideoCall) {
        if (!callDestroyed) {
            Log.d(TAG, "accepted call with video:" + isVideoCall);
            callInstance.Accept(isVideoCall);
        }
    }

    /**
     * Destroy all timers.
     */
    private void destroyTimers() {
        if (uiThreadHandler != null) {
            // Removes only the pending forward message; queued auto-accept or auto-reject messages
            // stay in the queue.
            uiThreadHandler.removeMessages(CALL_FORWARD_WHAT);
        }
        if (timer != null) {
            // A cancelled java.util.Timer cannot be scheduled again, which is why the field is
            // cleared after purging.
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @SuppressWarnings("unused")
    private boolean isSip(ICallInstance callInstance) {
        // Returns true as soon as any session is SIP, and false when the session map is empty.
        for (ICallSession callSession : callInstance.GetSessions().values()) {
            if (callSession.IsSip()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reject call.
     * @param rejectReason - The reason was call rejected.
     */
    private void reject(REJECT_REASON rejectReason) {
        if (!callDestroyed) {
            callInstance.Reject(rejectReason);
        }
    }

    private void setCallInstance(ICallInstance callInstance) {
        this.callInstance = callInstance;
    }

    private void setCallInstanceId(String callInstanceId) {
        this.callInstanceId = callInstanceId;
    }

    /**
     * Start timer.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread. Elapsed whole seconds use integer division,
                    // so a start of 10000 ms and a current time of 12500 ms store 2.
                    callModel.setTimer((System.currentTimeMillis() - callModel.getStartCallTime()) / 1000);

                    if (activity != null) {
                        // An empty message on the activity's handler asks the screen to refresh
                        // from the model.
                        Message message = activity.getUiHandler().obtainMessage();
                        activity.getUiHandler().sendMessage(message);
                    }
                }
            };
            // No initial delay, then repeats every 1000 ms until destroyTimers cancels it.
            this.timer.schedule(timerTask, 0, 1000);
        }
    }

    @Override
    public void OnAddSession(ICallSession session) {

    }

    @Override
    public void OnCallConferenceJidUpdate(ICallInstance callInstance, IJid jid) {
        // Keeps the conversation id in step with the instance's current conference jid, whatever
        // jid the callback passes.
        callModel.setConversationId(callInstance.GetConferenceJid().BareJidStr());
    }

    @Override
    public void OnCallInitiate(ICallInstance callInstance, boolean isIncoming) {
        callModel.setConversationId(callInstance.GetConferenceJid().BareJidStr());

        // Without an AudioManager the method returns here, so no sessions get listeners and no
        // history is recorded.
        if (audioManager == null) {
            return;
        }

        // Play the ringback only when the audio is not already used by a call or ringtone.
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL ||
                audioManager.getMode() == AudioManager.MODE_RINGTONE ||
                callModel.isCallAnswered() ||
                callModel.getCallStatus() == CallStatus.RINGING_STATUS) {
            // Continue with call processing.
        } else {
            NobelAppManager.getInstance().getMediaManager().playCallSound();
        }

        // Transient focus on the music stream is requested before the busy check, so a call that
        // is about to be auto-rejected also takes focus.
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        // Rejects if the product manager counts more than one call or the phone is already in a
        // call or ringing mode.
        if (NobelAppManager.getInstance().getProductManager().getCallCount() > 1 ||
                audioManager.getMode() == AudioManager.MODE_IN_CALL ||
                audioManager.getMode() == AudioManager.MODE_RINGTONE) {
            //decline call as we already are in call.
            uiThreadHandler.sendEmptyMessage(CALL_AUTO_REJECT_WHAT);
        } else {
            // Existing sessions get this listener here; sessions added later get it in
            // OnNewSessionArrived.
            for (ICallSession session : callInstance.GetSessions().values()) {
                session.AddListener(this);
            }

            if (!isIncoming) {
                callModel.setCallStatus(CallStatus.CONNECTING_STATUS);
            }

            String numberTo = callModel.getPhoneNumber();

            // The history entry starts with -1; OnSessionHangup later records the elapsed seconds
            // and answered flag for the same id.
            NobelAppManager.getInstance().getAccountRepository().addCallHistoryEntry(callInstance.GetId(),
                    -1, numberTo, System.currentTimeMillis());

            NobelAppManager.getInstance().getSettingsManager().addRecentCall(callInstance.GetId(),
                    numberTo, System.currentTimeMillis());
            // Local broadcast with action CALL_HISTORY_UPDATED, so receivers registered for it can
            // reload history.
            BroadcastUtil.sendLocalBroadcast(new Intent("CALL_HISTORY_UPDATED"));

            for (ICallSession callSession : callInstance.GetSessions().values()) {
                // Captures the mixer jid for sessions that already existed when the call was
                // initiated.
                OnSessionInitiated(callInstance, callSession);
            }
        }
    }

    @Override
    public void OnLocalFrameSizeChanged(ICallInstance callInstance, int width, int height) {

    }

    @Override
    public void OnLocalVideoMuteChanged(ICallInstance callInstance) {

    }

    @Override
    public void OnNewSessionArrived(ICallInstance callInstance, ICallSession session) {
        Log.v("TAG","OnNewSessionArrived - " +  callInstance.GetSessions().size());
        // Without this listener, state changes of the new session would never reach
        // OnSessionStateChanged.
        session.AddListener(this);
        callModel.onModelChanged();
    }

    @Override
    public void OnRemoveSession(ICallSession session) {

    }

    @Override
    public void OnSessionConnectionMonitor(ICallSession callSession, ArrayList<IConnectionInfo> connectionInfoList) {
        ArrayList<ConnectionInfo> connectionInfoList1 = new ArrayList<>();
        for (int cnt = 0; cnt < connectionInfoList.size(); cnt++) {
            // Builds one ConnectionInfo snapshot per entry, in the same order as the list it is
            // given.
            connectionInfoList1.add(new ConnectionInfo(connectionInfoList.get(cnt)));
        }
    }

    @Override
    public void OnSessionHangup(ICallInstance callInstance, ICallSession callSession, HANGUP_REASON hangupReason) {
        // Uses the field's id, not the parameter's, and stores the model's elapsed seconds and
        // answered flag.
        NobelAppManager.getInstance().getAccountRepository().updateRegistrationAlt(this.callInstance.GetId(),
                callModel.getTimer(), callModel.isCallAnswered());

        if (hangupReason == HANGUP_REASON.HANGUP_BUSY) {
            Toast.makeText(NobelAppApplication.getInstance(), R.string.call_toast_user_busy, Toast.LENGTH_SHORT).show();
        } else if (hangupReason == HANGUP_REASON.HANGUP_INVALID_NUMBER) {
            Toast.makeText(NobelAppApplication.getInstance(),R.string.call_invalid_number, Toast.LENGTH_SHORT).show();
        } else if (hangupReason == HANGUP_REASON.HANGUP_DECLINE) {
            Toast.makeText(NobelAppApplication.getInstance(), R.string.call_unavailable_to_take_call, Toast.LENGTH_SHORT).show();
        } else if (hangupReason == HANGUP_REASON.HANGUP_FORBIDDEN && callModel.getStartCallTime() == -1) {
            Toast.makeText(NobelAppApplication.getInstance(), R.string.dialpad_no_credit_alert_text, Toast.LENGTH_LONG).show();
        } else if  (hangupReason == HANGUP_REASON.HANGUP_INCOMPATIBLE_CLIENT) {
            Toast.makeText(NobelAppApplication.getInstance(), R.string.call_binding_incompatible_client_caller, Toast.LENGTH_SHORT).show();
        }

        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        }

        // Releases the focus requested in OnCallInitiate.
        audioManager.abandonAudioFocus(this);

        NobelAppManager.getInstance().getMediaManager().stopCallSound();
        NobelAppManager.getInstance().getMediaManager().stopEndCallSound();
        destroyTimers();
        // The session may be null; otherwise only that session stops reporting to this object.
        if (callSession != null) {
            callSession.RemoveListener(this);
        }
    }

    @Override
    public void OnSessionStateChanged(ICallSession callSession, CALL_SESSION_STATE callSessionState) {
        // Switches on the session's current state, read from the session itself, rather than on
        // the callSessionState argument.
        switch (callSession.GetSessionState()) {
            case RECEIVED_ACCEPT:
                OnReceivedAccept(callSession);
                break;

            case MEDIA_CONNECTING:
                OnCallMediaConnecting(callInstance, callSession);
                break;

            case IN_PROGRESS:
                OnCallInProgress(callInstance,callSession);
                break;

            case RECEIVED_HANGUP:
                // A remote hang-up is reflected only while a call screen is attached. With no
                // activity, the model is left unchanged.
                if (activity != null) {
                    this.callModel.setOtherSideHangUp(true);
                    NobelAppManager.getInstance().getMediaManager().stopCallSound();
                    NobelAppManager.getInstance().getMediaManager().playEndCallSound();
                    callModel.setCallStatus(null);
                    Log.d(TAG,"call onModelChanged()");
                    callModel.onModelChanged();
                }
                break;

            case RINGING_WITHOUT_MEDIA:
                Log.v(TAG,"Ringing without media");
                OnRingingStart(callInstance, callSession, false);
                break;

            case RINGING_WITH_MEDIA:
                Log.v(TAG,"Ringing WITH media");
                OnRingingStart(callInstance, callSession, true);
                break;

            case SENT_HANGUP:
                NobelAppManager.getInstance().getMediaManager().stopCallSound();
                break;

            default:
                break;
        }
    }

    @Override
    public void OnUpdateAudioQualityScore(ICallSession callSession, float qualityScore) {

    }

    @Override
    public void OnUpdateVideoQualityScore(ICallSession callSession, float quality, float rtt) {

    }

    @Override
    public void OnVideoFrameSizeChanged(ICallSession callSession, int width, int height) {

    }

    @Override
    public void OnVideoMutedChanged(ICallSession callSession, boolean muted) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * Check for existing call session updates.
     */
    public void checkForSessionUpdates() {
        // Replays each session's current state, for example after a screen attaches late.
        // RECEIVED_HANGUP here only flags the model, and SENT_HANGUP runs the full hang-up path
        // with the decline reason, which shows the decline toast.
        for (ICallSession session : callInstance.GetSessions().values()) {
            switch(session.GetSessionState()) {
                case MEDIA_CONNECTING:
                    OnCallMediaConnecting(callInstance,session);
                    break;

                case IN_PROGRESS:
                    OnCallInProgress(callInstance,session);
                    break;

                case RECEIVED_HANGUP:
                    this.callModel.setOtherSideHangUp(true);
                    NobelAppManager.getInstance().getMediaManager().stopCallSound();
                    break;

                case RINGING_WITHOUT_MEDIA:
                    OnRingingStart(callInstance,session,false);
                    break;

                case RINGING_WITH_MEDIA:
                    OnRingingStart(callInstance,session,true);
                    break;

                case SENT_HANGUP:
                    NobelAppManager.getInstance().getMediaManager().stopCallSound();
                    OnSessionHangup(callInstance, session, HANGUP_REASON.HANGUP_DECLINE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stops the timers bound to this call.
     */
    public void clear() {
        // Only timers are stopped; listeners, audio focus and the destroyed flag are left as they
        // are.
        destroyTimers();
    }

    public ICallInstance getCallInstance() {
        return callInstance;
    }

    public String getCallInstanceId() {
        return callInstanceId;
    }

    public CallModel getCallModel() {
        return callModel;
    }

    /**
     * Hang up call.
     */
    public void hangUp() {
        if (!this.callDestroyed) {
            // The flag is set before Hangup so that any later call to this method, or to accept,
            // reject, DTMF or mute, is ignored.
            this.callDestroyed = true;
            destroyTimers();
            callInstance.Hangup();
        }
    }

    public boolean isCallDestroyed() {
        return callDestroyed;
    }

    public void pressDtmf(int key) {
        if (!callDestroyed) {
            callInstance.PressDTMF(key);
        }
    }

    public void setActivity(CallActivity activity) {
        this.activity = activity;
    }

    public void setCallDestroyed(boolean isCallDestroyed) {
        // Setting false re-enables the guarded controls on the same instance.
        this.callDestroyed = isCallDestroyed;
    }

    public void setMicOn(boolean isMicOn) {
        if (callDestroyed) {
            return;
        }
        // The SDK takes a mute flag, so the mic state is inverted: isMicOn true sends false.
        callInstance.SetMute(!isMicOn);
        callModel.setMicOn(isMicOn, true);
    }

    public void setSpeaker(boolean isSpeaker, boolean isNotify) {
        // The model is updated first because the audio device is chosen from
        // callModel.isSpeaker(), not from the argument. If the talk object is null, only the model
        // changes.
        callModel.setSpeaker(isSpeaker, isNotify);

        IWoowTalk talk = NobelAppManager.getInstance().getTalk();
        if(talk != null) {
            IMediaEngine mediaEngine = talk.GetMediaEngine();
            mediaEngine.SetAudioDevice(AppUtils.getAudioDeviceType(mediaEngine.GetAvailableAudioDevices(),
                    callModel.isSpeaker()));
        }
    }
}
