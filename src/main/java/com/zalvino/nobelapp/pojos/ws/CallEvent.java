package com.zalvino.nobelapp.pojos.ws;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.AppUtils;
import com.velvevel.talk.api.IHistoryItem;

import java.util.Date;

/**
 * A call history entry. A negative duration means the call has not finished.
 */
public class CallEvent {
    protected String receipt;
    protected Date timestamp;
    protected Boolean temporary;
    private long duration;
    private Boolean isAnswered = true;

    /**
     * Initialize instance of call event.
     * @param receipt The ID.
     * @param timestamp Time stamp of message.
     * @param conversationId Conversation jid string.
     * @param authorId The author of message.
     */
    public CallEvent(String receipt, Date timestamp, String conversationId, String authorId) {
        this.receipt = receipt;
        this.timestamp = timestamp;
        this.temporary = false;
        // Duration stays -1 until setDuration supplies zero or more. isFinished then returns true,
        // including for zero.
        this.duration = -1;
        // Every construction saves the event through the account repository, so createCallEvent
        // also persists it.
        NobelAppManager.getInstance().getAccountRepository().saveCallEvent(this);
    }

    public static CallEvent createCallEvent(IHistoryItem item) {
        CallEvent callEvent = new CallEvent(item.Id(), AppUtils.toDate(item.Timestamp()),
                item.ConversationID().BareJidStr(), item.AuthorID().BareJidStr());
        return callEvent;
    }

    public long getDuration() {
        return duration;
    }

    public String getReceipt() {
        return receipt;
    }

    public Boolean isAnswered() {
        return isAnswered;
    }

    public Boolean isFinished() {
        if (this.duration >= 0) {
            return true;
        } else {
            return false;
        }
    }

    public Boolean isTemporary() {
        return temporary;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Set missed or answered call if incoming.
     * @param isAnswered Set or not call missed or not.
     */
    public void setIsAnswered(Boolean isAnswered) {
        this.isAnswered = isAnswered;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setTemporary(Boolean temporary) {
        this.temporary = temporary;
    }
}
