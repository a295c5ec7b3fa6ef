package com.zalvino.nobelapp.viewmodel;

import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.pojos.views.PhoneValidationStatus;

/**
 * The view model for holding a lot of data needed to maintain state when manipulating the phone validation process.
 */
public class PhoneValidationViewModel extends ViewModel {

    /**
     * Kept by the ViewModel across configuration changes. It is null until set.
     */
    private PhoneValidationStatus phoneValidationStatus;
    public PhoneValidationViewModel() {
    }

    public PhoneValidationStatus getPhoneValidationStatus() {
        return phoneValidationStatus;
    }

    public void setPhoneValidationStatus(PhoneValidationStatus phoneValidationStatus) {
        this.phoneValidationStatus = phoneValidationStatus;
    }
}
