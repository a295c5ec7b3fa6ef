/*
 * Holds a phone number and a top-bar title with a back-button flag; only the title setter notifies
 * listeners, with UPDATED_TITLE.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class PhoneValidationModel extends SimpleObservable<PhoneValidationModel> {
    public static final int UPDATED_TITLE = 1;

    private String phoneNumber;
    private String topBarTitle;
    private boolean showBackButton;

    /**
     * Strings start empty rather than null.
     */
    public PhoneValidationModel() {
        phoneNumber = "";
        this.topBarTitle = "";
        showBackButton = false;
    }


    // --- Getters ---

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean getShowBackButton() {
        return showBackButton;
    }

    public String getTopBarTitle() {
        return topBarTitle;
    }

    public void setPhoneNumber(String phoneNumber) {
        // Never notifies listeners.
        this.phoneNumber = phoneNumber;
    }

    /**
     * Title and back-button flag change together, so one notification covers both.
     */
    public void setTopBarTitle(String topBarTitle, boolean showBackButton) {
        this.topBarTitle = topBarTitle;
        this.showBackButton = showBackButton;
        notifyObservers(UPDATED_TITLE);
    }
}
