/*
 * Runs the repository's countContacts for an optional thread id on a background thread and posts
 * the integer result to a listener on the main thread.
 */
package com.zalvino.nobelapp.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;

public class UnreadCountLoadTask extends Thread {

    private Handler mainHandler;
    private UnreadCountListener listener;
    /**
     * Stays null when the task is built with the no-argument constructor, and that null is passed
     * straight to countContacts.
     */
    private String threadId = null;

    public UnreadCountLoadTask() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public UnreadCountLoadTask(String threadId) {
        this.threadId = threadId;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setListener(UnreadCountListener listener) {
        this.listener = listener;
    }

    private class UnreadCountDeliveryRunnable implements Runnable {

        private int count;

        public UnreadCountDeliveryRunnable(int count) {
            this.count = count;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onCountLoaded(count);
            }
        }

    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        int unreadCount = NobelAppManager.getInstance().getAccountRepository().countContacts(
                threadId);
        mainHandler.post(new UnreadCountDeliveryRunnable(unreadCount));
    }

    public interface UnreadCountListener {
        void onCountLoaded(int count);
    }
}
