/*
 * Backs a live chat history list that has a delete mode. removeLiveChatMessage drops an entry from
 * the in-memory list, deletes its thread from the account database, then notifies observers,
 * keeping the screen and the stored data in step.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.List;

public class LiveChatHistoryModel extends SimpleObservable<LiveChatHistoryModel> {

    private List<LiveChatMessage> liveChatEntryList;
    private boolean isInDeleteMode;

    /**
     * Starts empty and outside delete mode; getCount reports 0 until a list is set.
     */
    public LiveChatHistoryModel() {
        liveChatEntryList = null;
        isInDeleteMode = false;
    }

    public int getCount() {
        if (liveChatEntryList == null) {
            return 0;
        } else {
            return liveChatEntryList.size();
        }
    }

    public LiveChatMessage getItem(int position) {
        if (liveChatEntryList == null) {
            return null;
        }
        return liveChatEntryList.get(position);
    }

    public boolean isInDeleteMode() {
        return isInDeleteMode;
    }

    public void removeLiveChatMessage(LiveChatMessage obj) {
        if (liveChatEntryList != null && obj != null) {
            liveChatEntryList.remove(obj);
            // The database delete uses the message's thread id and runs even when the list held no
            // equal entry.
            NobelAppManager.getInstance().getAccountRepository().getDatabase().deleteLiveChatThread(obj.getThreadId());
            notifyObservers();
        }
    }

    public void setInDeleteMode(boolean isInDeleteMode, boolean... notify) {
        this.isInDeleteMode = isInDeleteMode;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }

    public void setLiveChatMessageList(List<LiveChatMessage> list, boolean... notify) {
        liveChatEntryList = list;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }
}
