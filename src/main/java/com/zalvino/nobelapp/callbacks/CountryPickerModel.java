package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.pojos.interfaces.Filterable;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;
import com.zalvino.nobelapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Search picker over Countries. getItem and getCount work on the filtered list, so positions refer
 * to the current search results, not the full list.
 */
public class CountryPickerModel extends SearchPickerBaseModel {
	private String searchCriteria = "";
	private List<Country> options = new ArrayList<>();
	private List<Country> filteredOptions = new ArrayList<>();
	
	@Override
	public Country getItem(int pos) {
		return filteredOptions.get(pos);
	}
	
	@Override
	public int getCount() {
		return filteredOptions != null ? filteredOptions.size() : 0;
	}
	
	@Override
	public void setOptions(List options, boolean... shouldNotify) {
		this.options = options;
		filteredOptions = new ArrayList<>(options);
		
		if (shouldNotify.length > 0 && shouldNotify[0]) {
			notifyObservers();
		}
	}
	
	@Override
	public void setSearchCriteria(String searchCriteria) {
		//Refreshing filtered options only if the new searchCriteria is different from the old one:
		if (!this.searchCriteria.equalsIgnoreCase(searchCriteria)) {
			this.searchCriteria = searchCriteria;
			
			if (AppUtils.isBlank(searchCriteria)) {
				filteredOptions = new ArrayList<>(options);
			} else {
				//Populating the internal collection of Countries with those that match the
				//specified searchCriteria:
				
				filteredOptions.clear();
				// The criteria is stored in lower case before matching. Matching itself is left to
				// Country.startsWithString, and only FOUND results are kept.
				this.searchCriteria = this.searchCriteria.toLowerCase();
				int optionCount = options.size();
				for (int i = 0; i < optionCount; i++) {
					Country countryName = options.get(i);
					
					if (countryName.startsWithString(this.searchCriteria)
							== Filterable.State.FOUND) {
						filteredOptions.add(countryName);
					}
				}
			}
			
			//Letting the Observers know that the data has changed and the View has to be updated:
			notifyObservers();
		}
	}
}
