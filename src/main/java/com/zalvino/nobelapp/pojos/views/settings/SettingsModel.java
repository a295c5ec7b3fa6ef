package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

/**
 * Defines the model for the settings view.
 */
public class SettingsModel extends SimpleObservable<SettingsModel> {
    /**
     * Contains the last loaded credit for the account.
     */
    private float credit;
    /**
     * Contains the amount of live chat messages unread.
     */
    private int liveChatCount;

    /**
     * Gets the credit previously loaded.
     *
     * @return a float value with the previously loaded credit.
     */
    public float getCredit() {
        return credit;
    } // getCredit

    /**
     * Gets the live chat counter of non read messages.
     *
     * @return an int representing how many live chat messages are not read.
     */
    public int getLiveChatCount() {
        return liveChatCount;
    } // getLiveChatCount

    /**
     * Sets the credit for this model. If requested, notifies to listeners.
     *
     * @param credit the amount of credit to set.
     * @param shouldNotify optional: true, if this model should be notified of its new state. Default=false.
     */
    public void setCredit(float credit, boolean... shouldNotify) {
        // Both setters notify with no change code, so observers cannot tell whether the credit or
        // the unread count changed.
        this.credit = credit;
        if ((shouldNotify.length > 0) && shouldNotify[0]) notifyObservers();
    } // setCredit

    /**
     * Sets the live chat counter of non read messages.
     *
     * @param liveChatCount the count of unread live chat messages.
     * @param shouldNotify  optional: true, if this model should be notified of its new state. Default=false.
     */
    public void setLiveChatCount(int liveChatCount, boolean... shouldNotify) {
        this.liveChatCount = liveChatCount;
        // A negative or zero count is stored as given. No range check is done here.
        if ((shouldNotify.length > 0) && shouldNotify[0]) notifyObservers();
    } // setLiveChatCount

} // class SettingsModel
