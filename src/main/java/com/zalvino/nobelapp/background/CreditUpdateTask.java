/*
 * Marks the credit product active in the products table when no calling card is active, then tells
 * a listener on the main thread that the update finished. The static updateCreditBalance does the
 * database work and may be called directly. run wraps it on a low-priority thread. The listener is
 * notified whether or not anything changed.
 */
package com.zalvino.nobelapp.background;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.database.DatabaseController;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PrefsUtil;

public class CreditUpdateTask extends Thread {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private CreditUpdateListener listener;

    public CreditUpdateTask() {
    }

    public void setListener(CreditUpdateListener listener) {
        this.listener = listener;
    }

    private class CreditUpdateDeliveryRunnable implements Runnable {

        @Override
        public void run() {
            if (listener != null) {
                listener.onCreditUpdated();
            }
        }

    }

    public static void updateCreditBalance() {
        DatabaseController databaseController = NobelAppManager.getInstance().getAccountRepository()
                .getDatabase();
        if (databaseController.getActiveCallingCard() != null) {
            // there's an active calling card: no need to change is_active for the credit product
            return;
        }
        // The preference flag is set before the credit product check, so it becomes true even when
        // no credit product exists.
        PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "pref_update_ballance", true);
        NobelProduct nobel_app_credit_product = databaseController.getNobelAppCreditProduct();
        if (nobel_app_credit_product != null) {
            ContentValues cv = new ContentValues();
            cv.put("active", "1");
            // Sets active to 1 through the repository's linked-account update. The returned row
            // count is only logged.
            int rows_updated = NobelAppManager.getInstance().getAccountRepository().getDatabase().updateProductsTableByLinkedAccount(cv);
            DebugLog.log("rows_updated: " + rows_updated);
        } else {
            DebugLog.log("nobel_app_credit_product == null");
        }
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        updateCreditBalance();

        mainHandler.post(new CreditUpdateDeliveryRunnable());
    }

    public interface CreditUpdateListener {
        void onCreditUpdated();
    }
}
