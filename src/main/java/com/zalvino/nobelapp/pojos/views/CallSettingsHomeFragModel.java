/*
 * Holds two on/off switches and a chosen access number, notifying listeners with a separate code
 * per field and skipping work when a new value equals the stored one.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class CallSettingsHomeFragModel extends SimpleObservable<CallSettingsHomeFragModel> {
    public static final int UPDATE_SWITCHE_MOBILE_DATA = 1;
    public static final int UPDATE_SWITCH_ACCESS_NUMBER = 2;
    public static final int UPDATE_ACCESS_NUMBER = 3;

    private boolean mobileDataEnabled;
    private boolean accessNumberEnabled;
    private AccessNumber mAccessNumber;


    public AccessNumber getAccessNumber() { return mAccessNumber; }

    public boolean isAccessNumberEnabled() {
        return accessNumberEnabled;
    }

    public boolean isMobileDataEnabled() {
        return mobileDataEnabled;
    }

    public void setAccessNumber(AccessNumber accessNumber) {
        // Two access numbers count as equal when their phone numbers match ignoring case, and null
        // equals null; either case returns without notifying.
        if ((accessNumber == null && mAccessNumber == null)
                || (accessNumber != null && mAccessNumber != null && accessNumber.getPhoneNumber().equalsIgnoreCase(mAccessNumber.getPhoneNumber()))) { return; }
        mAccessNumber = accessNumber;
        // Any actual change notifies, with no flag to suppress it, unlike the two switch setters.
        notifyObservers(UPDATE_ACCESS_NUMBER);
    }

    public void setAccessNumberEnabled(boolean accessNumberEnabled, boolean update) {
        // An unchanged value returns early, so nothing is sent even when update is true; a change
        // with update false is stored silently.
        if (this.accessNumberEnabled == accessNumberEnabled) { return; }
        this.accessNumberEnabled = accessNumberEnabled;
        if (update) { notifyObservers(UPDATE_SWITCH_ACCESS_NUMBER); }
    }

    public void setMobileDataEnabled(boolean mobileDataEnabled, boolean update) {
        if (this.mobileDataEnabled == mobileDataEnabled) { return; }
        this.mobileDataEnabled = mobileDataEnabled;
        if (update) { notifyObservers(UPDATE_SWITCHE_MOBILE_DATA); }
    }
}
