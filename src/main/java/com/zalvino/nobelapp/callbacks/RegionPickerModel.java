package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.financial.pojos.Region;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;
import com.zalvino.nobelapp.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Search picker over Regions. Matching is a case-insensitive substring test on the name, unlike
 * the prefix match used for countries.
 */
public class RegionPickerModel extends SearchPickerBaseModel {
	private String searchCriteria = "";
	private List<Region> options = new ArrayList<>();
	private List<Region> filteredOptions = new ArrayList<>();
	
	@Override
	public Region getItem(int pos) {
		return filteredOptions.get(pos);
	}
	
	@Override
	public int getCount() {
		return filteredOptions != null ? filteredOptions.size() : 0;
	}
	
	@Override
	public void setOptions(List options, boolean... shouldNotify) {
		// Copying keeps clear() during filtering from touching the source options.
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
				//Populating the internal collection of Regions with those that match the
				//specified searchCriteria:
				
				filteredOptions.clear();
				this.searchCriteria = this.searchCriteria.toLowerCase();
				int countryCount = options.size();
				for (int i = 0; i < countryCount; i++) {
					Region region = options.get(i);
					String name = region.getName();
					
					// Regions without a name never match a non-blank search.
					if (name != null && name.toLowerCase().contains(this.searchCriteria)) {
						filteredOptions.add(region);
					}
				}
			}
			
			//Letting the Observers know that the data has changed and the View has to be updated:
			notifyObservers();
		}
	}
}
