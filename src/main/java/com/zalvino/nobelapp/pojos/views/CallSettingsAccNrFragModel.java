/*
 * Holds the selected country and the access numbers fetched for it from the account repository;
 * setting a country refills the list and then notifies listeners with COUNTRY_UPDATED.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.ArrayList;
import java.util.List;

public class CallSettingsAccNrFragModel extends SimpleObservable<CallSettingsAccNrFragModel> {
    public static final int COUNTRY_UPDATED = 1;

    private CountryObject countryObject;
    /**
     * The same list instance is cleared and refilled, so a reference obtained from
     * getAccessNumbers sees later updates.
     */
    private List<AccessNumber> accessNumbers = new ArrayList<>();

    public CallSettingsAccNrFragModel() {
        countryObject = null;
    }


    public List<AccessNumber> getAccessNumbers() { return accessNumbers; }

    public CountryObject getCountryObject() {
        return countryObject;
    }

    public void setCountryObject(CountryObject countryObject) {
        this.countryObject = countryObject;

        accessNumbers.clear();
        // The country must be non-null here, since its ISO code is read to fetch the numbers.
        accessNumbers.addAll(NobelAppManager.getInstance().getAccountRepository().getAccessNumbers(this.countryObject.getIsoCode()));
        notifyObservers(COUNTRY_UPDATED);
    }
}
