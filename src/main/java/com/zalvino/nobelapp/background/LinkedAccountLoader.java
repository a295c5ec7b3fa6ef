/*
 * Builds the list of linked accounts on a background-priority thread, each account with its
 * products, and posts the list to a listener on the main thread. For each account row, a second
 * query fetches the products tied to that account's unique key, sorted by name without regard to
 * case.
 */
package com.zalvino.nobelapp.background;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class LinkedAccountLoader extends Thread {

    public interface AccountsListener {
        void onAccountsLoaded(List<LinkedAccount> accounts);
    }

    private AccountsListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Accounts with a blank unique key are skipped. An account is kept only when its product query
     * returns a cursor; a cursor with no rows gives an empty product list. No account rows or a
     * null cursor give null, not an empty list.
     */
    private List<LinkedAccount> loadLinkedAccounts() {
        List<LinkedAccount> linkedAccounts = new ArrayList<>();
        Cursor c = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAllLinkedAccounts(null, null, null);
        if (c != null && c.moveToFirst()) {
            do {
                List<NobelProduct> products = new ArrayList<>();
                LinkedAccount account = LinkedAccount.createFromCursor(c);
                if (!AppUtils.isBlank(account.getUniqueKey())) {
                    String uniqueKey = account.getUniqueKey();
                    String selection = "linked_account=?";
                    String[] selectionArgs = {uniqueKey};
                    String sortOrder = "name COLLATE NOCASE ASC";
                    Cursor cursor = NobelAppManager.getInstance().getAccountRepository().getDatabase().queryProductsTable(selection, selectionArgs, sortOrder);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                products.add(NobelProduct.createFromCursor(cursor));
                            } while (cursor.moveToNext() && !isInterrupted());
                            cursor.close();
                        }
                        if (!cursor.isClosed()) cursor.close();
                        account.setProducts(products);
                        linkedAccounts.add(account);
                    }
                }
            } while (c.moveToNext() && !isInterrupted());
            c.close();
        } else {
            if (c != null && !c.isClosed()) c.close();
            return null;
        }
        return linkedAccounts;
    }

    public void setListener(AccountsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        List<LinkedAccount> accounts = loadLinkedAccounts();
        handler.post(new AccountsPoster(accounts));
    }

    private class AccountsPoster implements Runnable {

        private List<LinkedAccount> accounts;

        public AccountsPoster(List<LinkedAccount> accounts) {
            this.accounts = accounts;
        }

        @Override
        public void run() {
            // Null reaches the listener when there were no account rows or no cursor.
            if (listener != null) listener.onAccountsLoaded(accounts);
        }
    }
}
