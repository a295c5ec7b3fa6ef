/*
 * Keeps the selected country and its region list in step. Setting a different country clears the
 * list, refills it from the account repository by ISO code, and notifies observers with
 * COUNTRY_UPDATED.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

import java.util.ArrayList;
import java.util.List;

public class RegionRatesFragModel extends SimpleObservable<RegionRatesFragModel> {
	
	private CountryObject countryObject = null;
	private List<Region> regions = new ArrayList<>();


	public CountryObject getCountryObject() {
		return countryObject;
	}

	public List<Region> getRegions() {
		return regions;
	}

	/**
	 * ISO codes are compared ignoring case, so "us" and "US" count as the same country and cause
	 * no reload or notification. Passing null empties the regions and still notifies.
	 */
	public void setCountryObject(CountryObject newCo){
		// same country as before: nothing to reload
		if( countryObject != null && newCo != null && newCo.getIsoCode().equalsIgnoreCase(countryObject.getIsoCode()))
			return;
		this.countryObject = newCo;

		regions.clear();

		if (countryObject != null)
			regions.addAll(NobelAppManager.getInstance().getAccountRepository().getRegionsFor(countryObject.getIsoCode()));

		notifyObservers(COUNTRY_UPDATED);
	}

	// CONSTANTS
	public static final int COUNTRY_UPDATED = 1;
}
