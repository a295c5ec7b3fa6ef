/*
 * Keeps a full country list and a filtered copy for a search picker. setCountryList loads the full
 * list from one of three sources by list type. It then either copies the list whole or reruns the
 * current search. setSearchCriteria rebuilds the filtered list and notifies observers with
 * COUNTRIES_LIST_UPDATED. getItem and getCount read only the filtered list.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.interfaces.Filterable;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;

import java.util.ArrayList;
import java.util.List;

public class SearchCountriesModel extends SearchPickerBaseModel {

	private List<CountryObject> countriesList;
	private List<CountryObject> fullCountriesList = new ArrayList<>();
	private String searchCriteria = "";

	public SearchCountriesModel() {
        this.countriesList = new ArrayList<>();
	}

	@Override
	public int getCount() {
		return this.countriesList != null ? this.countriesList.size() : 0;
	}
	
	/**
	 * List types 651 and 654 read from the account repository; any other value reads from the chat
	 * manager. A null or empty result is kept as an empty list and asks the chat manager to reload
	 * its data. In the blank-criteria branch, observers are notified only when the first varargs
	 * flag is true.
	 */
	@Override
	public void setCountryList(int listType, boolean... notifyOnChange) {

        switch(listType){
            case 651:
                this.fullCountriesList = NobelAppManager.getInstance().getAccountRepository().getCountryObjects();
                break;
            case 654:
                this.fullCountriesList = NobelAppManager.getInstance().getAccountRepository().getCountryList();
                break;

            default:
                this.fullCountriesList = NobelAppManager.getInstance().getChatManager().getCountries();
        }

		if (this.fullCountriesList == null)
			this.fullCountriesList = new ArrayList<>();

		if (this.fullCountriesList == null || this.fullCountriesList.isEmpty())
			NobelAppManager.getInstance().getChatManager().reloadData();

		if (AppUtils.isBlank(this.searchCriteria)) {
			this.countriesList = new ArrayList<>(this.fullCountriesList);
			if (notifyOnChange.length > 0 && notifyOnChange[0])
				notifyObservers(COUNTRIES_LIST_UPDATED);
		} else {
			// The rerun search below always notifies observers, whatever notifyOnChange holds.
			String searchCriteria = this.searchCriteria;//original search criteria
			this.searchCriteria = "";//must clear the search criteria otherwise, it won't update
			this.setSearchCriteria(searchCriteria);
		}
	}

	@Override
	public void setSearchCriteria(String searchCriteria) {

        // The check ignores case, so a change of letter case alone leaves the list and observers
        // untouched.
        if (!this.searchCriteria.equalsIgnoreCase(searchCriteria)) {
            this.searchCriteria = searchCriteria;
            this.countriesList.clear();
            if (searchCriteria.length() == 0) {
                this.countriesList.addAll(this.fullCountriesList);
            } else {
                // The stored criteria is lowercased here. Each country whose startsWithString
                // returns FOUND is kept, in the order of the full list.
                this.searchCriteria = this.searchCriteria.toLowerCase();

                int sz = this.fullCountriesList.size();
                for (int i = 0; i < sz; i++) {
                    CountryObject user = this.fullCountriesList.get(i);
                    Filterable.State foundState = user.startsWithString(this.searchCriteria);
                    if (foundState == Filterable.State.FOUND)
                        this.countriesList.add(user);
                }
            }

            notifyObservers(COUNTRIES_LIST_UPDATED);
        }

    }


    @Override
    public CountryObject getItem (int pos) {
        CountryObject object = null;
        // Positions at or past the end give null.
        if ((this.countriesList != null) && (pos < this.countriesList.size()))
            object = this.countriesList.get(pos);

        return object;
    }


	// CONSTANTS
	public static final int	COUNTRIES_LIST_UPDATED = 1;

}
