/*
 * Reads the newest message of each live chat thread from the local database on a background thread
 * and posts the list, newest first, to a listener on the main thread. An empty table or a null
 * cursor posts a null list rather than an empty one, so listeners must handle null.
 */
package com.zalvino.nobelapp.background;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class LiveChatLoadTask extends Thread {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private LiveChatListener listener;

    public LiveChatLoadTask() {
    }

    public void setListener(LiveChatListener listener) {
        this.listener = listener;
    }

    private class LiveChatDeliveryRunnable implements Runnable {

        private List<LiveChatMessage> messages;

        public LiveChatDeliveryRunnable(List<LiveChatMessage> messages) {
            this.messages = messages;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onLiveChatLoaded(messages);
            }
        }

    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // The inner query finds each thread's latest date, and joining back on thread and date
        // keeps the full row. Two rows sharing a thread's latest date both appear. Example: thread
        // T with dates 5 and 9 and thread U with date 7 yields T at 9, then U at 7.
        Cursor cursor = NobelAppManager.getInstance().getAccountRepository().getDatabase().getDb()
                .rawQuery("SELECT A.* FROM livechat A " +
                        " INNER JOIN (" +
                        "  SELECT thread, " +
                        " MAX(date) AS Latest " +
                        " FROM livechat GROUP BY thread " +
                        ") B " +
                        " ON A.thread = B.thread AND " +
                        " A.date = B.Latest " +
                        " ORDER BY " +
                        " A.date DESC;", null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                List<LiveChatMessage> liveChatMessages = new ArrayList<>();
                do {
                    liveChatMessages.add(LiveChatMessage.createFromCursor(cursor));
                } while (cursor.moveToNext() && !isInterrupted());
                cursor.close();
                mainHandler.post(new LiveChatDeliveryRunnable(liveChatMessages));
            } else {
                DebugLog.log("LoadTaskLiveChatEntries cursor was null");
                if (!cursor.isClosed()) {
                    cursor.close();
                }
                mainHandler.post(new LiveChatDeliveryRunnable(null));
            }
        } else {
            mainHandler.post(new LiveChatDeliveryRunnable(null));
        }
    }

    public interface LiveChatListener {
        void onLiveChatLoaded(List<LiveChatMessage> messages);
    }
}
