package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.background.TempIdMessageMerger;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the current information of the Live Chat this user is viewing (identified by threadId).
 */
public class LiveChatModel extends SimpleObservable<LiveChatModel> {
    private static final String TAG = "LiveChatModel";

    /**
     * Contains the list of the messages.
     */
    private List<LiveChatMessage> liveChatMessageList;
    /**
     * Contains the thread ID of the current LiveChat displayed.
     */
    private String threadId = null;

    //----------------------------------------------------------------------------------------------

    /**
     * Creates a new empty messages list.
     */
    public LiveChatModel() {
        liveChatMessageList = new ArrayList<>();
    } // LiveChatModel

    /**
     * Only the first flag is read. An empty array means no notification, so callers can leave the
     * argument out.
     */
    private void notifyIfRequested(boolean[] shouldNotify) {
        if ((shouldNotify.length > 0) && shouldNotify[0]) {
            notifyObservers();
        } // if
    } // notifyIfRequested

    /**
     * Adds a message object to the list of messages, or merges it with the messages already in the list.
     *
     * @param append  true to append the message directly; false to merge it into the list.
     * @param message  the LiveChatMessage to add.
     * @param shouldNotify optional: true, if this model should be notified of its new state. Default=false.
     */
    public void addLiveChatMessage(boolean append, LiveChatMessage message, boolean... shouldNotify) {
        // A null message is dropped without touching the list and without notifying.
        if (message == null) return;
        if (append) {
            // Appending skips the merge, so a message already in the list is added again as a
            // second entry.
            liveChatMessageList.add(message);
            if ((shouldNotify.length > 0) && shouldNotify[0]) {
                notifyObservers();
            } // if
        }
        else {
            // The merger gets the model's own list reference, not a copy, so any change it makes
            // shows up through getCount and getItem.
            TempIdMessageMerger tempIdMessageMerger = new TempIdMessageMerger(liveChatMessageList, message);
            // On the merge path, observers are told only when the merger calls this listener back,
            // not when addLiveChatMessage returns.
            tempIdMessageMerger.setListener(() -> notifyIfRequested(shouldNotify));
            tempIdMessageMerger.mergeTempMessage();
        } // if
    } // addLiveChatMessage

    /**
     * Gets the count of elements in the list.
     *
     * @return the count of elements in this list.
     */
    public int getCount() {
        if (liveChatMessageList == null) return 0;
        else return liveChatMessageList.size();
    } // getCount

    /**
     * Gets the message object from the list, indicating the position.
     *
     * @param index the zero based position of this element in the list.
     * @return an LiveChatMessage object with the info of this element.
     */
    public LiveChatMessage getItem(int index) {
        // An index at or past the end returns null instead of throwing.
        if ((liveChatMessageList != null) && (index < liveChatMessageList.size())) {
            return liveChatMessageList.get(index);
        }
        else {
            return null;
        } // if
    } // getItem

    /**
     * Gets the last LiveChatMessage of the list, or null if the list is empty.
     *
     * @return an LiveChatMessage object with the info of this element.
     */
    public LiveChatMessage getLastMessage() {
        if ((liveChatMessageList != null) && (liveChatMessageList.size() > 0)) {
            return liveChatMessageList.get(liveChatMessageList.size() - 1);
        }
        else {
            return null;
        } // if
    } // getLastMessage

    /**
     * Gets the LiveChatThreadId, falling back to the thread ID of the first message.
     *
     * @return a thread ID.
     */
    public String getThreadId() {
        // An explicitly set, non-blank thread ID always wins. Otherwise the first message's thread
        // ID is used, and null is returned when the list is empty.
        if (!AppUtils.isBlank(threadId)) {
            return threadId;
        }
        else if (getItem(0) != null) {
            return getItem(0).getThreadId();
        }
        else {
            return null;
        } // if
    } // getThreadId

    /**
     * Removes a LiveChatMessage from the list.
     *
     * @param position  the number of the position in the list.
     * @param shouldNotify optional: true, if this model should be notified of its new state. Default=false.
     */
    public void removeLiveChat(int position, boolean... shouldNotify) {
        // A position at or past the end is ignored, and no notification is sent.
        if ((liveChatMessageList != null) && (position < liveChatMessageList.size())) {
            liveChatMessageList.remove(position);
            if ((shouldNotify.length > 0) && shouldNotify[0]) notifyObservers();
        } // if
    } // removeLiveChat

    /**
     * Sets the list with new elements.
     *
     * @param list the elements that replace the old ones.
     * @param shouldNotify optional: true, if this model should be notified of its new state. Default=false.
     */
    public void setLiveChatMessageList(List<LiveChatMessage> list, boolean... shouldNotify) {
        // The elements are copied into the list this model owns, so later changes to the caller's
        // list don't reach it. A null list makes addAll throw after the old items are already
        // cleared.
        liveChatMessageList.clear();
        liveChatMessageList.addAll(list);
        if ((shouldNotify.length > 0) && shouldNotify[0]) notifyObservers();
    } // setLiveChatMessageList

    /**
     * Sets the thread ID.
     *
     * @param threadId the thread id of the entries to display.
     */
    public void setThreadId(String threadId) {
        this.threadId = threadId;
    } // setThreadId

} // class LiveChatModel
