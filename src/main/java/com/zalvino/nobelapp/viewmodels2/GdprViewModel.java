package com.zalvino.nobelapp.viewmodels2;

import androidx.lifecycle.ViewModel;

/**
 * Main screen state kept across configuration changes: MainLayout stores the selected tab as the
 * "status" and, before each change, the tab that was selected before as the "version".
 */
public class GdprViewModel extends ViewModel {

    /**
     * -1 means nothing has been stored yet.
     */
    private int consentStatus = -1;
    private int consentVersion = -1;

    public int getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(int consentStatus) {
        this.consentStatus = consentStatus;
    }

    public void setConsentVersion(int consentVersion) {
        this.consentVersion = consentVersion;
    }
}
