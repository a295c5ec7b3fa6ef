/*
 * Observable view of the host's transaction storage for a transfer summary. The home page and
 * transfer are read from storage on every call, never cached. TransactionWithLimits can be
 * overridden, falling back to the home page's. TransferSummary is built from storage on first
 * access and can be replaced, optionally notifying with code 1021.
 */
package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.pojos.TransferSummary;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class TransferSummaryModel
        extends SimpleObservable<TransferSummaryModel> {
    private TransactionWithLimits transactionWithLimits;
    private TransferSummary transferSummary;
    private PageHost manager;

    public TransferSummaryModel(final PageHost host) {
        manager = host;
    }

    public HomePage getHomePage() {
        return manager.getTransactionStorage().getHomePage();
    }

    //region Getters
    public TransactionWithLimits getTransactionWithLimits() {
        // An override given to setTransactionWithLimits wins until it is set back to null.
        if (transactionWithLimits != null) {
            return transactionWithLimits;
        } else {
            return manager.getTransactionStorage().getHomePage().getTransactionWithLimits();
        }
    }
    public Transfer getTransfer() {
        // Unlike getTransactionWithLimits, there is no override here; the home page's transfer is
        // read on each call.
        return manager.getTransactionStorage().getHomePage().getTransfer();
    }
    public TransferSummary getTransferSummary() {
        // Built once from the storage; later reads return the same object until setTransferSummary
        // replaces it or sets it to null.
        if (transferSummary == null) {
            TransactionStorage df = manager.getTransactionStorage();
            transferSummary = new TransferSummary(df);
        }

        return transferSummary;
    }
    //endregion

    //region Setters
    public void setTransactionWithLimits(final TransactionWithLimits twl) {
        // Passing null restores the fallback to the home page's TransactionWithLimits.
        transactionWithLimits = twl;
    }
    public void setTransferSummary(final TransferSummary ts, final boolean... asObservable) {
        transferSummary = ts;

        if (asObservable.length > 0 && asObservable[0]) {
            notifyObservers(1021);
        }
    }
    //endregion
}
