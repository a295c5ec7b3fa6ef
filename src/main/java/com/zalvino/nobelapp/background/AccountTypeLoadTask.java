/*
 * Runs on a background thread, picks an account type code from whether the SMS table in the
 * account database is empty, and hands it to a listener on the main thread. Callers set the
 * listener and then call start. The value is posted through a main-looper Handler, so the callback
 * may touch the UI.
 */
package com.zalvino.nobelapp.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;

public class AccountTypeLoadTask extends Thread {

    /**
     * Bound to the main looper, so each delivery runs on the UI thread whatever thread posted it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AccountTypeListener listener;

    public AccountTypeLoadTask() {
    }

    public void setListener(AccountTypeListener listener) {
        this.listener = listener;
    }

    private class AccountTypeDeliveryRunnable implements Runnable {

        private int accountType;

        public AccountTypeDeliveryRunnable(int accountType) {
            this.accountType = accountType;
        }

        @Override
        public void run() {
            if (listener != null) {
                listener.onAccountTypeLoaded(accountType);
            }
        }

    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        int accountType;

        // Only two values are ever delivered: 33 when the SMS table is empty, 32 otherwise.
        if (NobelAppManager.getInstance().getAccountRepository().getDatabase().isSmsTableEmpty()) {
            accountType = 33;
        } else {
            accountType = 32;
        }
        mainHandler.post(new AccountTypeDeliveryRunnable(accountType));
    }

    public interface AccountTypeListener {
        void onAccountTypeLoaded(int accountType);
    }
}
