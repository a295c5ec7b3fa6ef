package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.SMSEntry;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Includes a list of SMS messages.
 */
public class SMSModel extends SimpleObservable<SMSModel> {

    /**
     * Top tool bar is reset.
     */
    public static final int RESET_TOP_BAR = 100;
    /**
     * Top tool bar is updated.
     */
    public static final int UPDATE_TOP_BAR = 101;
    /**
     * List refreshed.
     */
    public static final int REFRESH_LIST = 102;
    /**
     * Message text updated.
     */
    public static final int MESSAGE_UPDATED = 103;

    /**
     * Original SMSEntry clicked to see this chat.
     */
    private SMSEntry clickedEntry;
    /**
     * Contact receiving the message.
     */
    private Contact contact;
    /**
     * List of SMS messages for this thread.
     */
    private List<SMSMessage> smsMessageList;
    /**
     * The text in the message text field.
     */
    private String message;
    /**
     * The screen that creates this ViewModel.
     */
    private String fromScreen = null;
    /**
     * SMS counter for this destination phone number.
     */
    private int smsCountForThisDestination;
    /**
     * Destination phone number of this thread.
     */
    private String threadDestinationNumber;
    /**
     * Determines if the AutocompleteView is visible
     */
    private boolean isAutocompleteVisible;

    //----------------------------------------------------------------------------------------------

    /**
     * Creates a new SMSModel with an empty list of messages.
     *
     * @param clickedEntry the clicked entry on SMS.
     */
    public SMSModel(SMSEntry clickedEntry) {
        // The contact comes from the entry only when the entry is non-null. Otherwise it stays
        // null until setContact is called.
        this.clickedEntry = clickedEntry;
        if (clickedEntry != null) {
            contact = clickedEntry.getContact();
        } // if
        smsMessageList = new ArrayList<>();
    } // SMSModel

    /**
     * Gets the clicked entry.
     *
     * @return the clicked item on the SMS list.
     */
    public SMSEntry getClickedEntry() {
        return clickedEntry;
    } // getClickedEntry

    /**
     * Gets the contact receiving the message.
     *
     * @return the contact, or null if none is set.
     */
    public Contact getContact() {
        return contact;
    } // getContact

    /**
     * Gets the count of elements in the list.
     *
     * @return the count of elements in this list.
     */
    public int getCount() {
        // The list can be null here because setSmsMessageList stores whatever it is given.
        if (smsMessageList != null) return smsMessageList.size();
        return 0;
    } // getCount

    /**
     * Gets the name of the screen that started this ViewModel.
     *
     * @return the screen that uses this view.
     */
    public String getFromScreen() {
        return fromScreen;
    } // getFromScreen

    /**
     * Gets the message object from the list, indicating the position.
     *
     * @param index the zero based position of this element in the list.
     * @return an SMSMessage object with the info of this element.
     */
    public SMSMessage getItem(int index) {
        // Unlike getCount, there is no bounds or null check, so a bad index or a null list throws.
        return smsMessageList.get(index);
    } // getItem

    /**
     * Gets the text in the text field.
     *
     * @return the message set in the screen.
     */
    public String getMessage() {
        return message;
    } // getMessage

    /**
     * Gets the count of SMS sent to the current thread destination number.
     *
     * @return the count related with the current thread.
     */
    public int getSmsCountForThisDestination() {
        return smsCountForThisDestination;
    }

    /**
     * Gets the phone number of the actual thread.
     *
     * @return the phone number of the current thread.
     */
    public String getThreadDestinationNumber() {
        return threadDestinationNumber;
    } // getThreadDestinationNumber

    /**
     * Removes a SMSMessage from the list.
     *
     * @param sms  the SMS to delete.
     * @param shouldNotify optional: true, if this model should be notified of its new state. Default=false.
     */
    public void removeSms(SMSMessage sms, boolean... shouldNotify) {
        // A null list or a null SMS returns early without notifying, even when notification was
        // requested.
        if ((smsMessageList == null) || (sms == null)) return;

        Iterator<SMSMessage> it = smsMessageList.iterator();
        while (it.hasNext()) {
            SMSMessage listedSms = it.next();
            // Messages are matched by ID ignoring case, and only the first match is removed.
            if (listedSms.getId().equalsIgnoreCase(sms.getId())) {
                it.remove();
                break;
            } // if
        } // while

        // REFRESH_LIST is sent whether or not a message was actually removed.
        if ((shouldNotify.length > 0) && shouldNotify[0]) notifyObservers(REFRESH_LIST);
    } // removeSms

    /**
     * Sets the contact receiving the message.
     *
     * @param contact a valid contact.
     * @param shouldNotify true, if this model should be notified of its new state.
     * @param modelChange the change code passed to the observers.
     */
    public void setContact(Contact contact, boolean shouldNotify, int modelChange) {
        this.contact = contact;
        // The caller picks the change code, for example RESET_TOP_BAR or UPDATE_TOP_BAR. The flag
        // here is a required plain boolean, not optional.
        if (shouldNotify) notifyObservers(modelChange);
    } // setContact

    /**
     * Sets the name of the screen that started this ViewModel.
     *
     * @param fromScreen the screen that will use this view.
     */
    public void setFromScreen(String fromScreen) {
        this.fromScreen = fromScreen;
    } // setFromScreen

    /**
     * Sets the message of the text field and notifies the screen that the text was changed.
     *
     * @param message the text of the message.
     * @param shouldNotify optional: true, if this model should be notified of its new state. Default=false.
     */
    public void setMessage(String message, boolean... shouldNotify) {
        this.message = message;
        // Blank text is still stored, but it never notifies, even with the flag set. Clearing the
        // field is therefore silent.
        if (!AppUtils.isBlank(message) && (shouldNotify.length > 0) && shouldNotify[0]) {
            notifyObservers(MESSAGE_UPDATED);
        } // if
    } // setMessage

    /**
     * Sets the count of SMS sent to the current thread destination number.
     *
     * @param smsCountForThisDestination the count of SMS sent to the current destination number.
     */
    public void setSmsCountForThisDestination(int smsCountForThisDestination) {
        // The SMS count setter does not notify observers.
        this.smsCountForThisDestination = smsCountForThisDestination;
    } // setSmsCountForThisDestination

    /**
     * Sets the list with new elements.
     *
     * @param list the list that replaces the old one.
     * @param shouldNotify optional: true, if this model should be notified of its new state. Default=false.
     */
    public void setSmsMessageList(List<SMSMessage> list, boolean... shouldNotify) {
        // The caller's list is kept by reference, not copied. removeSms therefore removes from the
        // caller's list too, and a null list is accepted.
        smsMessageList = list;
        if ((shouldNotify.length > 0) && shouldNotify[0]) notifyObservers(REFRESH_LIST);
    } // setSmsMessageList

    /**
     * Sets the phone number of the current thread.
     *
     * @param threadDestinationNumber the phone number of the current thread.
     */
    public void setThreadDestinationNumber(String threadDestinationNumber) {
        this.threadDestinationNumber = threadDestinationNumber;
    } // setThreadDestinationNumber

} // class SMSModel
