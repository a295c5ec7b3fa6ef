/*
 * Tracks the title and image resource of a call-settings top bar. It notifies observers with a
 * code that says which of the two changed.
 */
package com.zalvino.nobelapp.pojos.views.settings;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class CallSettingsModel extends SimpleObservable<CallSettingsModel> {
    public static final int UPDATED_TITLE = 1;
    public static final int UPDATED_IMAGE = 2;

    private String topBarTitle = "";
    /**
     * -1 means no image has been chosen yet, so the first call with any other value triggers a
     * notification.
     */
    private int topBarImageRes = -1;

    public int getTopBarImageRes() {
        return topBarImageRes;
    }

    public String getTopBarTitle() {
        return topBarTitle;
    }

    public void setTopBarImageRes(int topBarImageRes) {
        if (this.topBarImageRes != topBarImageRes) {
            this.topBarImageRes = topBarImageRes;
            notifyObservers(UPDATED_IMAGE);
        }
    }

    public void setTopBarTitle(String topBarTitle) {
        // The comparison ignores case, so changing only the letter case neither stores the new
        // text nor notifies observers.
        if (!this.topBarTitle.equalsIgnoreCase(topBarTitle)) {
            this.topBarTitle = topBarTitle;
            notifyObservers(UPDATED_TITLE);
        }
    }
}
