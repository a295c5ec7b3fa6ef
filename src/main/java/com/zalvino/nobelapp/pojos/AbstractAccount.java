package com.zalvino.nobelapp.pojos;

import android.os.Parcelable;

/**
 * Abstract class to hold account details information.
 */
public abstract class AbstractAccount implements Parcelable {

    /**
     * Returns the account.
     * @return String
     */
    public abstract String getAccount();

    /**
     * Returns the company.
     * @return String
     */
    public abstract String getCompany();

    /**
     * Returns the formatted address.
     * @return String
     */
    public abstract String getFormattedAddress();

    /**
     * Returns the password.
     * @return String
     */
    public abstract String getPassword();

    /**
     * Returns the phone number.
     * @return String
     */
    public abstract String getPhoneNumber();

    /**
     * Returns the username.
     * @return String
     */
    public abstract String getUsername();

    /**
     * Returns if it has a billing profile.
     * @return boolean
     */
    public abstract boolean hasBillingProfile();

    /**
     * Returns if it is a master account.
     * @return boolean
     */
    public abstract boolean isMasterAccount();

    /**
     * Sets if it is a master account.
     * @param masterAccount boolean
     */
    public abstract void setIsMasterAccount(boolean masterAccount);

    /**
     * Sets the password.
     * @param password String
     */
    public abstract void setPassword(String password);

    /**
     * Custom equals.
     * @param obj object
     * @return boolean
     */
    @Override
    public boolean equals(final Object obj) {
        // Two accounts are equal when both username and company match; every other field is
        // ignored. This object's username and company must be non-null, since equals is called on
        // them.
        if (obj instanceof AbstractAccount) {
            final AbstractAccount acc = (AbstractAccount) obj;
            return getUsername().equals(acc.getUsername()) && getCompany().equals(acc.getCompany());
        }
        // Falls back to Object identity, which is always false here because obj is null or not an
        // AbstractAccount.
        return super.equals(obj);

    }

}
