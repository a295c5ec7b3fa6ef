/*
 * Reads the free-credit bundle from the account database on a background-priority thread and hands
 * it to a listener on the main thread. The result is wrapped in a poster and queued on a
 * main-looper handler, so the listener never runs on this thread; a null bundle is passed on as
 * is.
 */
package com.zalvino.nobelapp.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;

public class ActiveBundleLoader extends Thread {

    public interface ActiveBundleListener {
        void onBundleLoaded(NobelBundle bundle);
    }

    private ActiveBundleListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public void setListener(ActiveBundleListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        NobelBundle bundle = NobelAppManager.getInstance().getAccountRepository().getDatabase().getFreeCreditBundle();
        handler.post(new ActiveBundlePoster(bundle));
    }

    private class ActiveBundlePoster implements Runnable {

        private NobelBundle bundle;

        public ActiveBundlePoster(NobelBundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void run() {
            // The listener is read when this runs on the main thread, not when the load finished,
            // so a listener cleared before then drops the result.
            if (listener != null) listener.onBundleLoaded(bundle);
        }
    }
}
