/*
 * Marks every message of one live chat thread as read, then loads that thread's messages on a
 * background thread and posts them to a listener on the main thread. The write comes before the
 * read, so the loaded messages already carry the read status. A null message, null thread id,
 * empty result or null cursor posts a null list.
 */
package com.zalvino.nobelapp.background;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class LiveChatThreadLoadTask extends Thread {

    private Handler mainHandler;
    private LiveChatThreadListener listener;
    private LiveChatMessage liveChatMessage;

    public LiveChatThreadLoadTask(LiveChatMessage liveChatMessage) {
        this.liveChatMessage = liveChatMessage;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setListener(LiveChatThreadListener listener) {
        this.listener = listener;
    }

    private class ThreadDeliveryRunnable implements Runnable {

        private List<LiveChatMessage> messages;

        public ThreadDeliveryRunnable(List<LiveChatMessage> messages) {
            this.messages = messages;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onThreadLoaded(messages);
            }
        }

    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // The thread id is needed both for the status update and for the query. Without it
            // nothing is written and null is delivered at once.
            if (liveChatMessage != null && liveChatMessage.getThreadId() != null) {
                ContentValues values = new ContentValues();
                values.put("status", LiveChatMessage.STATUS.READ.name());
                NobelAppManager.getInstance().getAccountRepository().getDatabase()
                        .updateLivechatByThreadId(values, liveChatMessage.getThreadId());
            } else {
                DebugLog.log("LoadTaskLiveChatThread - liveChatMessage was null");
                mainHandler.post(new ThreadDeliveryRunnable(null));
                return;
            }

        Cursor threadCursor = NobelAppManager.getInstance().getAccountRepository().getDatabase()
                .getLivechatThreadById(liveChatMessage.getThreadId());

        if (threadCursor != null) {
            if (threadCursor.moveToFirst()) {
                List<LiveChatMessage> liveChatMessages = new ArrayList<>();
                do {
                    LiveChatMessage message = LiveChatMessage.createFromCursor(threadCursor);
                    // Every row read from the database is marked SENT, whatever temporary status
                    // it had before.
                    message.setTemp_status(LiveChatMessage.TEMP_STATUS.SENT);
                    liveChatMessages.add(message);
                } while (threadCursor.moveToNext() && !isInterrupted());
                threadCursor.close();
                mainHandler.post(new ThreadDeliveryRunnable(liveChatMessages));
            } else {
                DebugLog.log("LoadTaskLiveChatThread cursor was null");
                if (!threadCursor.isClosed()) {
                    threadCursor.close();
                }
                mainHandler.post(new ThreadDeliveryRunnable(null));
            }
        } else {
            mainHandler.post(new ThreadDeliveryRunnable(null));
        }
    }

    public interface LiveChatThreadListener {
        void onThreadLoaded(List<LiveChatMessage> messages);
    }
}
