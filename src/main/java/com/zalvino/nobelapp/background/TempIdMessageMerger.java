/*
 * Copies server-assigned fields from a sent live chat message onto the matching local message in a
 * list, then notifies a listener on the main thread. Messages are matched by temporary id,
 * ignoring case. Unlike the task classes this is not a thread: mergeTempMessage runs on the
 * caller's thread and edits the list's objects in place.
 */
package com.zalvino.nobelapp.background;

import android.os.Handler;
import android.os.Looper;

import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.List;

public class TempIdMessageMerger {

    private Handler mainHandler;
    private List<LiveChatMessage> messages;
    private LiveChatMessage sentMessage;
    private MergeListener listener;

    public TempIdMessageMerger(List<LiveChatMessage> messages, LiveChatMessage sentMessage) {
        this.messages = messages;
        this.sentMessage = sentMessage;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setListener(MergeListener listener) {
        this.listener = listener;
    }

    private class MergeDeliveryRunnable implements Runnable {

        @Override
        public void run() {
            if (listener != null) {
                listener.onMergeComplete();
            }
        }

    }

    public void mergeTempMessage() {

        if (messages != null && sentMessage != null) {
            // Only the first match is updated. The listener is notified exactly once either way,
            // including when the list or the sent message is null.
            for (int i = 0; i < messages.size(); i++) {
                LiveChatMessage message = messages.get(i);
                if (message.getTempId() != null && sentMessage.getTempId() != null
                        && message.getTempId().equalsIgnoreCase(sentMessage.getTempId()) ) {
                    message.setId(sentMessage.getId());
                    message.setStatus(sentMessage.getStatus());
                    message.setTemp_status(sentMessage.getTemp_status());
                    message.setThreadId(sentMessage.getThreadId());
                    mainHandler.post(new MergeDeliveryRunnable());
                    return;
                }
            }
        }

        DebugLog.log("temp id NOT found");
        mainHandler.post(new MergeDeliveryRunnable());
    }


    public interface MergeListener {
        void onMergeComplete();
    }

}
