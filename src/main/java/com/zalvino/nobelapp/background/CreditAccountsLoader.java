/*
 * Reads every linked account from the account database on a background-priority thread and posts
 * the list to a listener on the main thread. The static loader can also be called directly, which
 * runs the query on the caller's thread.
 */
package com.zalvino.nobelapp.background;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;

import java.util.ArrayList;
import java.util.List;

public class CreditAccountsLoader extends Thread {

    public interface CreditAccountsListener {
        void onAccountsLoaded(List<LinkedAccount> accounts);
    }

    private CreditAccountsListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Never returns null: a null cursor or no rows give an empty list. Unlike the other loaders
     * here, it does not stop on interrupt and reads every row.
     */
    public static ArrayList<LinkedAccount> loadLinkedAccounts() {
        ArrayList<LinkedAccount> result = new ArrayList<>();
        Cursor cursor = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAllLinkedAccounts(null, null, null);
        if (cursor == null) return result;
        if (cursor.moveToFirst()) {
            do {
                result.add(LinkedAccount.createFromCursor(cursor));
            } while (cursor.moveToNext());
            cursor.close();
        }
        if (!cursor.isClosed()) cursor.close();
        return result;
    }

    public void setListener(CreditAccountsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        ArrayList<LinkedAccount> accounts = loadLinkedAccounts();
        handler.post(new CreditAccountsPoster(accounts));
    }

    private class CreditAccountsPoster implements Runnable {

        private List<LinkedAccount> accounts;

        public CreditAccountsPoster(List<LinkedAccount> accounts) {
            this.accounts = accounts;
        }

        @Override
        public void run() {
            // The listener present when this runs on the main thread gets the list; with none set,
            // the result is dropped.
            if (listener != null) listener.onAccountsLoaded(accounts);
        }
    }
}
