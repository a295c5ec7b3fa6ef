/*
 * Gathers the state for an auto-recharge screen on a background-priority thread and delivers it
 * once, on the main thread. run reads the active calling card and the credit product first,
 * because the currency symbol and the currency-filtered linked accounts both come from the credit
 * product. It then fills in threshold and amount defaults and the total linked-account count. The
 * finished AutorechargeState is posted through a main-looper handler to the listener.
 */
package com.zalvino.nobelapp.background;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CurrencyObject;
import com.zalvino.nobelapp.pojos.get_account.Autorecharge;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;

import java.util.ArrayList;

public class AutorechargeLoader extends Thread {

    public interface AutorechargeListener {
        void onAutorechargeLoaded(AutorechargeState state);
    }

    public static class AutorechargeState {
        public NobelProduct product;
        public NobelProduct creditProduct;
        public Autorecharge autorecharge;
        public String currencySymbol;
        public int status;
        /**
         * run replaces this empty list with the filtered load, which can be null.
         */
        public ArrayList<LinkedAccount> linkedAccounts = new ArrayList<>();

        AutorechargeState() {
        }
    }

    private AutorechargeListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A stored value of -1 counts as unset and is replaced with the second entry (index 1) of the
     * matching resource array; with no stored row, a new Autorecharge gets both defaults. Both
     * arrays need at least two entries.
     */
    private Autorecharge loadAutorecharge() {
        int[] thresholds = NobelAppApplication.getInstance().getResources().getIntArray(R.array.autorecharge_array_threshold);
        int[] amounts = NobelAppApplication.getInstance().getResources().getIntArray(R.array.autorecharge_array_amount);
        Autorecharge autorecharge = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAutorecharge();
        if (autorecharge != null) {
            if (autorecharge.getThreshold() == -1) autorecharge.setThreshold(thresholds[1]);
            if (autorecharge.getAmount() == -1) autorecharge.setAmount(amounts[1]);
            return autorecharge;
        } else {
            Autorecharge defaultAutorecharge = new Autorecharge();
            defaultAutorecharge.setThreshold(thresholds[1]);
            defaultAutorecharge.setAmount(amounts[1]);
            return defaultAutorecharge;
        }
    }

    /**
     * Prefers the symbol stored for the credit product's currency key and falls back to the key
     * itself; with no credit product or no currency the result is an empty string.
     */
    private String getCurrencySymbol(NobelProduct creditProduct) {
        if (creditProduct != null && creditProduct.getCurrency() != null) {
            CurrencyObject o = NobelAppManager.getInstance().getAccountRepository().getDatabase().getCurrencyByKey(creditProduct.getCurrency());
            if (o != null) return o.getSymbol();
            else return creditProduct.getCurrency();
        } else return "";
    }

    /**
     * Returns null when there is no credit product, no currency or no cursor, and an empty list
     * when no account matches; an interrupt stops reading rows early and returns what was read.
     */
    private ArrayList<LinkedAccount> loadLinkedAccountsByCurrency(NobelProduct creditProduct) {
        if (creditProduct != null && creditProduct.getCurrency() != null) {
            Cursor c = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAllLinkedAccounts("currency=?", new String[]{creditProduct.getCurrency()}, null);
            if (c == null) return null;
            ArrayList<LinkedAccount> result = new ArrayList<>();
            if (c.moveToFirst()) {
                do {
                    result.add(LinkedAccount.createFromCursor(c));
                } while (c.moveToNext() && !isInterrupted());
                c.close();
            }
            if (!c.isClosed()) c.close();
            return result;
        } else return null;
    }

    public void setListener(AutorechargeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        AutorechargeState result = new AutorechargeState();
        NobelProduct product = NobelAppManager.getInstance().getAccountRepository().getDatabase().getActiveCallingCard();
        NobelProduct creditProduct = NobelAppManager.getInstance().getAccountRepository().getDatabase().getNobelAppCreditProduct();
        result.product = product;
        result.creditProduct = creditProduct;
        result.currencySymbol = getCurrencySymbol(creditProduct);
        result.autorecharge = loadAutorecharge();
        // This is the count over all linked accounts, not only those in the credit product's
        // currency.
        result.status = NobelAppManager.getInstance().getAccountRepository().getDatabase().getLinkedAccountsTotalCount();
        result.linkedAccounts = loadLinkedAccountsByCurrency(creditProduct);
        handler.post(new AutorechargePoster(result));
    }

    private class AutorechargePoster implements Runnable {

        private AutorechargeState state;

        public AutorechargePoster(AutorechargeState state) {
            this.state = state;
        }

        @Override
        public void run() {
            if (listener != null && state != null) listener.onAutorechargeLoaded(state);
        }
    }
}
