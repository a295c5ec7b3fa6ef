/*
 * Observable state for a transaction flow: a PageHost, a PIN with its type, and the HomePage with
 * its TransactionWithLimits. The home page is fetched lazily from the host's transaction storage.
 * setHomePage falls back to storage when given null, then copies the page's transfer into the held
 * TransactionWithLimits and can notify with code 1006. setPinType can notify with 1021, while
 * setPin is silent.
 */
package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;

public class TransactionFlowModel extends SimpleObservable<TransactionFlowModel> {
    private PageHost context;
    private String pin;
    private PinType pinType;
    private HomePage homePage;
    private TransactionWithLimits transactionWithLimits;

    public TransactionFlowModel(final PageHost host) {
        context = host;
    }
    /**
     * The first non-null transfer fetches the TransactionWithLimits from the home page; later
     * calls reuse the held one even after a different home page is set. A null transfer is only
     * logged and leaves state unchanged.
     */
    private void applyTransfer(final Transfer transfer) {
        if (transfer != null) {
            if (transactionWithLimits == null) {
                transactionWithLimits = getHomePage().getTransactionWithLimits();
            }

            transactionWithLimits.setTransfer(transfer);
        } else {
            DebugLog.log("setTransfer NULL ");
        }
    }

    public boolean isPinEmpty() {
        return AppUtils.isBlank(pin);
    }

    //region Getters
    public PageHost getContext() {
        return context;
    }
    public HomePage getHomePage() {
        // Cached after the first lookup, so later storage changes show up only through
        // setHomePage.
        if (homePage == null) {
            homePage = context.getTransactionStorage().getHomePage();
        }

        return homePage;
    }
    public PinType getPinType() {
        return pinType;
    }
    public String getPin() {
        return pin;
    }
    public TransactionWithLimits getTransactionWithLimits() {
        return transactionWithLimits;
    }
    public Transfer getTransfer() {
        // Null until a home page with a transfer has been applied, because transactionWithLimits
        // is only filled by applyTransfer.
        return transactionWithLimits != null ? transactionWithLimits.getTransfer() : null;
    }
    //endregion

    //region Setters
    public void setHomePage(final HomePage homePage, final boolean... notify) {
        this.homePage = homePage;

        // A null argument means "use the page in storage", so callers can pass null to reload it.
        if (this.homePage == null) {
            this.homePage = context.getTransactionStorage().getHomePage();
        }//if

        // Storage may also return null, in which case no transfer is applied and notification
        // still follows.
        if (this.homePage != null) {
            applyTransfer(this.homePage.getTransfer());
        }//if

        if (notify.length > 0 && notify[0]) {
            notifyObservers(1006);
        }//if
    }

    public void setPinType(final PinType code, final boolean... asObservable) {
        this.pinType = code;

        if (asObservable.length > 0 && asObservable[0]) {
            notifyObservers(1021);
        }
    }

    public void setPin(final String pin) { this.pin = pin; }
    //endregion

    public enum  PinType {
        PIN_SET_FINANCIAL,
        PIN_ENTER_FINANCIAL,
        PIN_SET_ACCOUNT,
        PIN_ENTER_ACCOUNT
    }
}
