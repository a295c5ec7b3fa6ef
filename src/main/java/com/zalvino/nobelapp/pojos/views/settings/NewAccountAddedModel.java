package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

/**
 * Holds a newly added linked account.
 */
public class NewAccountAddedModel extends SimpleObservable<NewAccountAddedModel> {
    /**
     * The account held by this model.
     */
    private LinkedAccount account;

    /**
     * Creates a new instance of the class.
     *
     * @param account the newly added account.
     */
    public NewAccountAddedModel(LinkedAccount account) {
        // The constructor never notifies observers, and the account may be null.
        this.account = account;
    } // NewAccountAddedModel

    /**
     * Gets the account associated to this model.
     *
     * @return the account held by this model.
     */
    public LinkedAccount getAccount() {
        return account;
    } // getAccount

    /**
     * Sets the new account for this model.
     *
     * @param account the account associated to this model.
     * @param shouldNotify optional: true, if this model should be notified of its new state. Default=false.
     */
    public void setAccount(LinkedAccount account, boolean... shouldNotify) {
        this.account = account;
        // A notification goes out even when the same account is set again, because no comparison
        // is made.
        if ((shouldNotify.length > 0) && shouldNotify[0]) notifyObservers();
    } // setAccount
} // class NewAccountAddedModel
