/*
 * Checks on a background-priority thread whether an active calling card is stored, and posts a
 * status code for it to a listener on the main thread.
 */
package com.zalvino.nobelapp.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;

public class ProductFlagLoader extends Thread {

    public interface ProductFlagListener {
        void onStatus(int status);
    }

    private ProductFlagListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public ProductFlagLoader() {
    }

    public void setListener(ProductFlagListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // 33 when no product (calling card) is stored, otherwise 32
        int status = NobelAppManager.getInstance().getAccountRepository().getDatabase().getActiveCallingCard() == null
                ? 33 : 32;
        // The code is wrapped in a poster so that the listener runs on the main looper; if no
        // listener is set at that point, the code is dropped.
        handler.post(new ProductFlagPoster(status));
    }

    private class ProductFlagPoster implements Runnable {

        private int status;

        public ProductFlagPoster(int status) {
            this.status = status;
        }

        @Override
        public void run() {
            if (listener != null) listener.onStatus(status);
        }
    }
}
