/*
 * Observable holder for one Transfer; setTransfer replaces it without notifying, and getTransfer
 * returns null until set.
 */
package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class TransferDataModel extends SimpleObservable<TransferDataModel> {
    private Transfer transfer;

    public Transfer getTransfer() {
        return transfer;
    }
    public void setTransfer(final Transfer transfer) {
        this.transfer = transfer;
    }
}
