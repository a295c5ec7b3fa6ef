/*
 * Counts the linked accounts on a background-priority thread and reduces the count to one of two
 * status codes, posted to a listener on the main thread.
 */
package com.zalvino.nobelapp.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;

public class StatusLoader extends Thread {

    public interface StatusListener {
        void onStatus(int status);
    }

    private StatusListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public StatusLoader() {
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // 30 when the stored status is 0, otherwise 31
        int status = NobelAppManager.getInstance().getAccountRepository().getDatabase().getLinkedAccountsTotalCount() == 0
                ? 30 : 31;
        // Any count above zero, such as 3, gives 31; the listener present when the poster runs
        // receives the code.
        handler.post(new StatusPoster(status));
    }

    private class StatusPoster implements Runnable {

        private int status;

        public StatusPoster(int status) {
            this.status = status;
        }

        @Override
        public void run() {
            if (listener != null) listener.onStatus(status);
        }
    }
}
