/*
 * Assembles a product list on a background-priority thread and posts it, with the credit product
 * and the account product, to a listener on the main thread. run fixes the list order: a synthetic
 * credit entry, then one bundle per name, then an epic-deal marker, then the stored products. If
 * no credit product exists, the list stays empty and is posted at once.
 */
package com.zalvino.nobelapp.background;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.BundleEpicDeal;
import com.zalvino.nobelapp.pojos.get_account.GenericProduct;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class ProductLoader extends Thread {

    public interface ProductsListener {
        void onProductsLoaded(List<GenericProduct> products, NobelProduct creditProduct, NobelProduct minutesProduct);
    }

    private ProductsListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    public static class ProductsHolder {
        public List<GenericProduct> bundles = new ArrayList<>();
        public NobelProduct creditProduct;
        /**
         * Passed to the listener as its third argument, minutesProduct.
         */
        public NobelProduct account;
    }

    private void addBundles(List<GenericProduct> bundles) {
        // The self-join keeps, for each name, only the row with the lowest status and, among
        // those, the earliest expiration date; free bundles are left out. For example, two "X"
        // rows with status 1 and expirations 100 and 200 leave only the 100 row. Results are
        // ordered by status, then by remaining minutes read as a number, highest first.
        String query = "" +
                "SELECT t1.* " +
                " FROM account_bundle AS t1 " +
                " LEFT OUTER JOIN account_bundle AS t2 " +
                " ON t1.name = t2.name AND (t1.status > t2.status OR (t1.status = t2.status AND t1.expiration_date > t2.expiration_date))" +
                " WHERE t2.name IS NULL " +
                " AND t1.type!='" + NobelBundle.TYPE.FREE.get() + "' " +
                "ORDER BY t1.status ASC , " +
                " CAST(t1.remaining_minutes AS int) DESC;";
        Cursor cursor = NobelAppManager.getInstance().getAccountRepository().getDatabase().getDb().rawQuery(query, null);
        if (cursor == null) return;
        if (cursor.moveToFirst()) {
            do {
                NobelBundle bundle = NobelBundle.createFromCursor(cursor);
                // A count query per row gives how many stored bundles share this name, which is 2
                // in the example above.
                bundle.instanceCount = NobelAppManager.getInstance().getAccountRepository().getDatabase().countBundlesByName(bundle.getName());
                bundles.add(bundle);
            } while (cursor.moveToNext());
            cursor.close();
        }
        if (!cursor.isClosed()) cursor.close();
    }

    private void addProducts(List<GenericProduct> bundles) {
        // Takes every product not linked to the credit-deals key, sorted by name without regard to
        // case.
        Cursor cursor = NobelAppManager.getInstance().getAccountRepository().getDatabase().queryProductsTable("linked_account!=?", new String[]{"NobelApp_Credit_Deals_GUID"}, "name COLLATE NOCASE ASC");
        if (cursor == null) return;
        if (cursor.moveToFirst()) {
            do {
                NobelProduct product = NobelProduct.createFromCursor(cursor);
                bundles.add(product);
            } while (cursor.moveToNext());
            cursor.close();
        } else DebugLog.log("cursor was null");
        if (!cursor.isClosed()) cursor.close();
    }

    public void setListener(ProductsListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        ProductsHolder holder = new ProductsHolder();
        holder.account = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();
        holder.creditProduct = NobelAppManager.getInstance().getAccountRepository().getDatabase().getNobelAppCreditProduct();
        if (holder.creditProduct == null) {
            DebugLog.log("nobelAppCreditProduct was null");
            // The holder still carries the account product and its initial empty bundle list.
            handler.post(new ProductsPoster(holder));
            return;
        }
        // The credit product's balance appears through this entry's status text, which
        // formatBalance produces.
        NobelBundle nobelBundle = new NobelBundle(null, 0L, null, 0, NobelBundle.TYPE.NOBEL_APP_CREDIT.get(), holder.creditProduct.getName(), null, 0L, 0L);
        nobelBundle.setStatus(BalanceLoadTask.formatBalance(holder.creditProduct).getText());
        holder.bundles = new ArrayList<>();
        holder.bundles.add(nobelBundle);

        addBundles(holder.bundles);

        BundleEpicDeal epicDeal = new BundleEpicDeal();
        holder.bundles.add(epicDeal);

        addProducts(holder.bundles);

        handler.post(new ProductsPoster(holder));
    }

    private class ProductsPoster implements Runnable {

        private ProductsHolder result;

        public ProductsPoster(ProductsHolder result) {
            this.result = result;
        }

        @Override
        public void run() {
            if (listener != null && result != null)
                listener.onProductsLoaded(result.bundles, result.creditProduct, result.account);
        }
    }
}
