/*
 * Holds the country and phone number being validated, restored from a Bundle under the two key
 * constants. Setters notify listeners only when their optional flag is true, with code 10 for a
 * country change and 11 for a phone change.
 */
package com.zalvino.nobelapp.pojos.views;

import android.os.Bundle;

import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class PhoneNumberValidationModel extends SimpleObservable<PhoneNumberValidationModel> {

    public static final String KEY_PHONE_VALIDATION_COUNTRY = "KEY_PHONE_VALIDATION_COUNTRY";
    public static final String KEY_PHONE_VALIDATION_PHONE = "KEY_PHONE_VALIDATION_PHONE";

    public static final int PHONE_VALIDATION_COUNTRY_CHANGED = 10;
    public static final int PHONE_VALIDATION_PHONE_CHANGED = 11;

    private CountryObject countryObject;
    private String phoneNumber;

    /**
     * A null bundle or a missing key leaves the matching field null.
     */
    public PhoneNumberValidationModel(Bundle bundle) {
        if (bundle != null) {
            // The country is read as a Parcelable, so it must have been stored that way under this
            // key.
            if (bundle.containsKey(KEY_PHONE_VALIDATION_COUNTRY)) { this.countryObject = bundle.getParcelable(KEY_PHONE_VALIDATION_COUNTRY); }
            if (bundle.containsKey(KEY_PHONE_VALIDATION_PHONE)) { this.phoneNumber= bundle.getString(KEY_PHONE_VALIDATION_PHONE); }
        }
    }


    public CountryObject getCountryObject() {
        return countryObject;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setCountryObject(CountryObject countryObject, boolean... notify) {
        this.countryObject = countryObject;
        // Omitting the flag stores the country silently; passing true notifies with
        // PHONE_VALIDATION_COUNTRY_CHANGED.
        if (notify.length > 0 && notify[0]) { notifyObservers(PHONE_VALIDATION_COUNTRY_CHANGED); }
    }

    public void setPhoneNumber(String phoneNumber, boolean... notify) {
        this.phoneNumber = phoneNumber;
        // Same rule as the country setter, but notifying with PHONE_VALIDATION_PHONE_CHANGED.
        if (notify.length > 0 && notify[0]) { notifyObservers(PHONE_VALIDATION_PHONE_CHANGED); }
    }
}
