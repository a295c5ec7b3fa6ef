/*
 * Holds the auto-recharge settings screen state loaded by AutorechargeLoader: the recharge record,
 * linked accounts, currency symbol, active calling card, credit product and an account count.
 * setData copies everything from one loader state and picks the selected account. Getters fall
 * back to a default threshold of 10 and amount of 20 whenever no record is loaded or it is
 * disabled. The amount, threshold and enabled setters write through to the loaded record, so they
 * do nothing before setData supplies one.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.background.AutorechargeLoader;
import com.zalvino.nobelapp.pojos.get_account.Autorecharge;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;

public class AutorechargeModel extends SimpleObservable<AddCreditModel> {
    /**
     * Fallback returned by getThreshold whenever there is no enabled record.
     */
    public static final int AUTORECHARGE_TRESHHOLD_DEFAULT = 10;
    public static final int AUTORECHARGE_AMOUNT_DEFAULT = 20;

    //data set
    private String nobelAppCreditCurrencySymbol;
    private ArrayList<LinkedAccount> linkAccountsList;
    private Autorecharge autorecharge;
    private NobelProduct activeCallingCard;
    private NobelProduct nobelAppCreditProduct;
    private LinkedAccount selectedAccount;
    private int totalLinkAccountCount;

    /**
     * Gives the same result as getAccountsCount: both count the list loaded by setData, and both
     * return zero before any load.
     */
    public int getAccountCount() {
        return linkAccountsList != null ? linkAccountsList.size() : 0;
    }

    public int getAccountsCount() {
        return linkAccountsList != null ? linkAccountsList.size() : 0;
    }

    public ArrayList<LinkedAccount> getAccountsList() {
        return linkAccountsList;
    }

    public NobelProduct getActiveCallingCard() {
        return activeCallingCard;
    }

    /**
     * A record that exists but is disabled still reports the default 20, not its own stored
     * amount.
     */
    public int getAmount() {
        if (autorecharge != null && autorecharge.isEnabled()) {
            return autorecharge.getAmount();
        }

        return AUTORECHARGE_AMOUNT_DEFAULT;
    }

    public String getNobelAppCreditCurrencySymbol() {
        return nobelAppCreditCurrencySymbol;
    }

    public NobelProduct getNobelAppCreditProduct() {
        return nobelAppCreditProduct;
    }

    public LinkedAccount getSelectedAccount() {
        return selectedAccount;
    }

    public int getThreshold() {
        if (autorecharge != null && autorecharge.isEnabled()) {
            return autorecharge.getThreshold();
        }

        return AUTORECHARGE_TRESHHOLD_DEFAULT;
    }

    /**
     * Set from the loader state's status field, independently of the size of the loaded list.
     */
    public int getTotalLinkAccountCount() {
        return totalLinkAccountCount;
    }

    public boolean isAutoRechargeEnabled() {
        return autorecharge != null && autorecharge.isEnabled();
    }

    /**
     * Changes the loaded record in place. Without a record the call is ignored, including any
     * notify request.
     */
    public void setAmount(int amount, boolean... notify) {
        if (autorecharge != null) {
            autorecharge.setAmount(amount);
            if (notify.length > 0 && notify[0]) {
                notifyObservers();
            }
        }
    }

    public void setData(AutorechargeLoader.AutorechargeState data, boolean... notify) {
        // A null state is logged and ignored, leaving every earlier field as it was.
        if (data == null) {
            DebugLog.log("AutorechargeModel null == data");
            return;
        }

        autorecharge = data.autorecharge;
        linkAccountsList = data.linkedAccounts;
        nobelAppCreditCurrencySymbol = data.currencySymbol;
        activeCallingCard = data.product;
        nobelAppCreditProduct = data.creditProduct;
        totalLinkAccountCount = data.status;

        // The selection changes only when both accounts and a record exist; otherwise the previous
        // selectedAccount is kept.
        if (linkAccountsList != null && linkAccountsList.size() > 0 && autorecharge != null) {
            String destinationPhone = autorecharge.getDestination();

            // For an enabled record with a destination, the account whose unique key equals that
            // destination, ignoring case, becomes selected. With no match the old selection stays.
            // Example: destination "+100" and keys ["+200", "+100"] select the second account.
            if (destinationPhone != null && autorecharge.isEnabled()) {
                for (LinkedAccount linkedAccount : linkAccountsList) {
                    if (destinationPhone.equalsIgnoreCase(linkedAccount.getUniqueKey())) {
                        selectedAccount = linkedAccount;
                        break;
                    }
                }
            } else {
                // A disabled record, or one without a destination, defaults to the first linked
                // account.
                selectedAccount = linkAccountsList.get(0);
            }
        }

        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }

    /**
     * Flips the flag on the loaded record; with no record loaded the call changes nothing.
     */
    public void setEnabled(boolean enabled, boolean... notify) {
        if (autorecharge != null) {
            autorecharge.setEnabled(enabled);
        }
    }

    public void setSelectedAccount(LinkedAccount selectedAccount, boolean... notify) {
        this.selectedAccount = selectedAccount;
        if (notify.length > 0 && notify[0]) {
            notifyObservers();
        }
    }

    /**
     * Like setAmount, writes through to the loaded record and ignores the call when there is none.
     */
    public void setThreshold(int threshold, boolean... notify) {
        if (autorecharge != null) {
            autorecharge.setThreshold(threshold);
            if (notify.length > 0 && notify[0]) {
                notifyObservers();
            }
        }
    }
}
