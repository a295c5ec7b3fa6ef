package com.zalvino.nobelapp.pojos.views.wizard;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

/**
 * Stores all the used data for the wizard sign in.
 */
public class WizardSignInModel extends SimpleObservable<WizardSignInModel> {
    /**
     * Changes in the company string.
     */
    public static final int COMPANY_UPDATED = 2718;

    /**
     * Contains the string with the account typed on username field.
     */
    private String account;
    /**
     * The selected company.
     */
    private String company = "COMPANY_NOBEL";
    /**
     * Contains the password typed in the text field.
     */
    private String password;

    //----------------------------------------------------------------------------------------------

    /**
     * Gets the account set for this wizard.
     *
     * @return the account.
     */
    public String getAccount() {
        return account;
    } // getAccount

    /**
     * Gets the company set in this wizard.
     *
     * @return the company value.
     */
    public String getCompany() {
        // This returns "COMPANY_NOBEL" until setCompany replaces it.
        return company;
    } // getCompany

    /**
     * Gets the password set for this wizard.
     *
     * @return the password.
     */
    public String getPassword() {
        return password;
    } // getPassword

    /**
     * Sets the account for this wizard.
     *
     * @param account the account to set
     */
    public void setAccount(String account) {
        // The account and password setters never notify observers. Only a company change does.
        this.account = account;
    } // setAccount

    /**
     * Sets the company for this wizard.
     *
     * @param company the company's new value.
     * @param shouldNotify optional: true, if this model should be notified of its new state. Default=false.
     */
    public void setCompany(String company, boolean... shouldNotify) {
        this.company = company;
        // Observers get COMPANY_UPDATED even when the company is set to the value it already
        // holds.
        if ((shouldNotify.length > 0) && shouldNotify[0]) notifyObservers(COMPANY_UPDATED);
    } // setCompany

    /**
     * Sets the password for this wizard.
     *
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    } // setPassword

} // class WizardSignInModel
