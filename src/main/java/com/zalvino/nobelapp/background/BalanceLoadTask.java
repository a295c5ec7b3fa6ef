/*
 * Loads the account product and the credit product from the account repository on a background
 * thread, builds display text for one balance, and posts both products and that text to a listener
 * on the main thread. The balance shown is the product passed to the constructor, or the
 * repository's account product when none was passed. formatBalance is static and package-visible,
 * so it can be used without running the thread. The listener gets onBalanceTextReady first and
 * then onBalanceLoaded, in the same main-thread turn.
 */
package com.zalvino.nobelapp.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CurrencyObject;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.NumberFormatter;

public class BalanceLoadTask extends Thread {

    private BalanceListener listener;
    /**
     * Null means the repository's account product is formatted instead.
     */
    private NobelProduct product = null;

    public BalanceLoadTask() {
    }

    public BalanceLoadTask(NobelProduct product) {
        this.product = product;
    }

    /**
     * Result of formatBalance: the display text, the raw numeric balance, and whether the currency
     * symbol lookup failed to give a symbol.
     */
    static class BalanceText {
        private double amount;
        private String text;
        private boolean fallback;

        BalanceText(String text, double amount, boolean fallback) {
            this.amount = amount;
            this.text = text;
            this.fallback = fallback;
        }

        double getAmount() {
            return amount;
        }

        String getText() {
            return text;
        }

        boolean isFallback() {
            return fallback;
        }
    }

    /**
     * There are three outcomes. A currency known to the database puts its symbol before the
     * formatted amount, with fallback false. A currency that is not found, or is null, puts the
     * formatted amount followed by the code, with fallback true. A null product gives empty text,
     * amount 0 and fallback true. Example: symbol "$" and formatter output "12.50" give "$12.50";
     * an unmatched code "XYZ" gives "12.50XYZ".
     */
    static BalanceText formatBalance(NobelProduct product) {
        if (product != null && product.getCurrency() != null) {
            CurrencyObject currencyObject = NobelAppManager.getInstance().getAccountRepository()
                    .getDatabase().getCurrencyByKey(product.getCurrency());
            if (currencyObject != null) {
                return newBalanceText(String.format("%s%s",
                        currencyObject.getSymbol(),
                        NumberFormatter.getInstance().getFormat().format(product.getBalanceAsDouble())),
                        product.getBalanceAsDouble(), false);
            } else {
                return newBalanceText(String.format("%s%s",
                        NumberFormatter.getInstance().getFormat().format(product.getBalanceAsDouble()),
                        product.getCurrency()),
                        product.getBalanceAsDouble(), true);
            }
        } else if (product != null) {
            // Currency is null in this branch, so String.format writes the text null after the
            // amount.
            return newBalanceText(String.format("%s%s",
                    NumberFormatter.getInstance().getFormat().format(product.getBalanceAsDouble()),
                    product.getCurrency()),
                    product.getBalanceAsDouble(), true);
        } else {
            return newBalanceText("", 0, true);
        }
    }

    private static BalanceText newBalanceText(String text, double amount, boolean fallback) {
        return new BalanceText(text, amount, fallback);
    }

    /**
     * Copies the field once, so both callbacks go to the same listener even if setListener runs in
     * between. A listener cleared after the post was made means nothing is delivered.
     */
    private void deliverBalance(BalanceText balanceText, NobelProduct accountProduct,
                                NobelProduct creditProduct) {
        BalanceListener listener = this.listener;
        if (listener == null) {
            return;
        }
        listener.onBalanceTextReady(balanceText.getText(), balanceText.getAmount(),
                balanceText.isFallback());
        listener.onBalanceLoaded(accountProduct, creditProduct);
    }
    public void setListener(BalanceListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        super.run();
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        final NobelProduct accountProduct = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();
        final NobelProduct creditProduct = NobelAppManager.getInstance().getAccountRepository().getDatabase().getNobelAppCreditProduct();
        final NobelProduct finalProduct;
        if (product != null) {
            finalProduct = product;
        } else {
            finalProduct = accountProduct;
        }

        final BalanceText balanceText = formatBalance(finalProduct);

        // No post happens when the thread is interrupted or no listener is set at this moment, so
        // nothing reaches the main thread in those cases.
        if (listener != null && !isInterrupted()) {
            new Handler(Looper.getMainLooper()).post(() -> {
                deliverBalance(balanceText, accountProduct, creditProduct);
            });
        }
    }

    public interface BalanceListener {
        void onBalanceLoaded(NobelProduct accountBalance, NobelProduct creditBalance);
        void onBalanceTextReady(String text, double amount, boolean isFallback);
    }
}
