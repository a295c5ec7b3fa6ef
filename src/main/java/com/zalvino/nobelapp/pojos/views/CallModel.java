/*
 * Mutable state of a call (status, contact, number, timings, audio toggles, DTMF text, hold and
 * media flags) observed by listeners. Instances come from getNewCallModel, which sets defaults
 * such as CONNECTING_STATUS and the mic on. Setters taking a trailing boolean notify only when it
 * is true, the others never notify, and onModelChanged forces one notification. Every notification
 * here carries code -1, since no code is ever passed.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;
import com.zalvino.nobelapp.pojos.ws.Call;
import com.zalvino.nobelapp.pojos.ws.CallStatus;

@Deprecated
public class CallModel extends SimpleObservable<CallModel> {

    private CallStatus callStatus;

    private Contact contact;
    private String phoneNumber;
    private String conversationId;

    private long startCallTime;
    private long timer;

    private long endCallTime;
    private boolean otherSideHangUp;

    private boolean isSilenced;             // If Ringing
    private boolean callAnswered;
    private boolean isMicOn;
    private boolean isSpeaker;
    private String dtmfText;
    private boolean isMediaConnected;
    private boolean isOnHold;
    private Call call;

    private String mixer;

    /**
     * The constructor is private, so callers outside the class must use this factory.
     */
    public static CallModel getNewCallModel() { return new CallModel(); }

    private CallModel() {
        this.callAnswered   = false;
        this.timer          = 0;
        // startCallTime starts at -1 while timer starts at 0; endCallTime, otherSideHangUp and the
        // unset reference fields keep Java defaults (0, false, null), whereas dtmfText starts as
        // an empty string.
        this.startCallTime  = -1;
        this.isMicOn        = true;
        this.isSpeaker      = false;
        this.isSilenced     = false;
        this.callStatus     = CallStatus.CONNECTING_STATUS;
        this.dtmfText       = "";
        this.isMediaConnected = false;
        this.isOnHold       = false;
    }

    /**
     * Lets callers apply several silent setters and then notify once; listeners receive -1 because
     * no code is given.
     */
    public void onModelChanged() { notifyObservers(); }

    // --- Getters ---

    public Call getCall() {
        return call;
    }

    public CallStatus getCallStatus() {
        return callStatus;
    }

    public Contact getContact() {
        return contact;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getDtmfText() {
        return dtmfText;
    }

    public long getEndCallTime() {
        return endCallTime;
    }

    public String getMixer() {
        return mixer;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public long getStartCallTime() {
        return startCallTime;
    }

    public long getTimer() {
        return timer;
    }

    public boolean isCallAnswered() {
        return callAnswered;
    }

    public boolean isMediaConnected() {
        return isMediaConnected;
    }

    public boolean isMicOn() {
        return isMicOn;
    }

    public boolean isOnHold() {
        return isOnHold;
    }

    public boolean isOtherSideHangUp() {
        return otherSideHangUp;
    }

    public boolean isRingingSilenced() {
        return isSilenced;
    }

    public boolean isSpeaker() {
        return isSpeaker;
    }


    // --- Setters ---

    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * Passing true as the optional flag notifies listeners with -1; omitting it or passing false
     * only stores the value.
     */
    public void setCallAnswered(boolean callAnswered, boolean... update) {
        this.callAnswered = callAnswered;
        if (update.length > 0 && update[0]) { notifyObservers(); }
    }

    public void setCallStatus(CallStatus callStatus, boolean... update) {
        this.callStatus = callStatus;
        if (update.length > 0 && update[0]) { notifyObservers(); }
    }

    // So Observers don't get notified when this info gets here.
    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setDtmfText(String dtmfText, boolean... update) {
        this.dtmfText = dtmfText;
        if (update.length > 0 && update[0]) { notifyObservers(); }
    }

    /**
     * Like the other setters without a flag, this never notifies; call onModelChanged afterwards
     * when listeners must see the change.
     */
    public void setEndCallTime(long endCallTime) {
        this.endCallTime = endCallTime;
    }

    public void setMediaConnected(boolean isMediaConnected) {
        this.isMediaConnected = isMediaConnected;
    }

    /**
     * Same optional-flag rule as setCallAnswered: e.g. setMicOn(false) is silent, setMicOn(false,
     * true) notifies.
     */
    public void setMicOn(boolean micOn, boolean... update) {
        isMicOn = micOn;
        if (update.length > 0 && update[0]) { notifyObservers(); }
    }

    /**
     * Stores into the mixer field that getMixer returns.
     */
    public void setMixerJidStr(String mixerJidStr) {
        this.mixer = mixerJidStr;
    }

    public void setOnHold(boolean isOnHold, boolean... update) {
        this.isOnHold = isOnHold;
        if (update.length > 0 && update[0]) { notifyObservers(); }
    }

    public void setOtherSideHangUp(boolean otherSideHangUp) {
        this.otherSideHangUp = otherSideHangUp;
    }

    public void setPhoneNumber(String phoneNumber, boolean... update) {
        this.phoneNumber = phoneNumber;
        if (update.length > 0 && update[0]) { notifyObservers(); }
    }

    public void setRingingSilenced(boolean flag) {
        isSilenced = flag;
    }

    public void setSpeaker(boolean speaker, boolean... update) {
        isSpeaker = speaker;
        if (update.length > 0 && update[0]) { notifyObservers(); }
    }

    public void setStartCallTime(long startCallTime) {
        this.startCallTime = startCallTime;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }
}
