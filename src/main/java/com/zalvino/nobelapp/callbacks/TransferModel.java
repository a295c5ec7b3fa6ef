/*
 * Observable model for a transfer screen that reads and writes a HomePage kept in the host's
 * TransactionStorage. Most setters take a side code, 901 for the from side and 902 for the to
 * side, update the matching HomePage property and, when the optional flag is true, notify
 * observers with a per-property code. getHomePage fetches the HomePage from storage on demand and
 * caches it, and nearly every accessor goes through it.
 */
package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.Currency;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.Limits;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.Region;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.formatting.RegionUtils;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;
import com.zalvino.nobelapp.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class TransferModel extends SimpleObservable<TransferModel> {
	private HashMap<String, ArrayList<PojoNameValue>> nameValueLists;
	private PageHost pageHost;
	private HomePage homePage;
	private boolean enabled = true;
	/**
	 * Defaults to the continue label; isSaveButton compares against the save string, and -1 makes
	 * getButtonLabel return null.
	 */
	private int buttonLabelResId = R.string.btn_continue;
	
	public TransferModel(PageHost pageHost) {
		this.pageHost = pageHost;
	}
	
	public void setDirection(String direction) {
		// The direction is written both into the HomePage's transfer and into transaction storage
		// so the two copies agree.
		getHomePage().getTransfer().setWsDirection(direction);
		pageHost.getTransactionStorage().setWsDirection2(direction);
	}
	
	@SuppressWarnings("unused")
	public void setEnabled(boolean enabled, boolean... shouldNotify) {
		this.enabled = enabled;
		if (shouldNotify.length > 0 && shouldNotify[0]) {
			notifyObservers(1016);
		}
	}
	
	public void setHomePage(HomePage homePage, boolean... shouldNotify) {
		// A null HomePage clears only the cached field; storage keeps its previous HomePage, and
		// because getHomePage refetches when the cache is null, that stored one comes back.
		if (homePage != null) {
			pageHost.getTransactionStorage().setHomePage(homePage);
		}
		
		this.homePage = homePage;
		if (shouldNotify.length > 0 && shouldNotify[0]) {
			notifyObservers(1005);
		}
	}
	
	public void setLimits2(Limits limits, boolean... shouldNotify) {
		// Limits live on the HomePage's transaction-with-limits object, the same place getLimits2
		// reads from.
		getHomePage().getTransactionWithLimits().setLimits(limits);
		if (shouldNotify.length > 0 && shouldNotify[0]) {
			notifyObservers(1014);
		}
	}
	
	public void setCountry(int side, Country country, boolean... shouldNotify) {
		// Side codes other than 901 and 902 are ignored, with no update and no notification.
		switch (side) {
			case 901:
				getHomePage().setSelectedFromCountry(country);
				if (shouldNotify.length > 0 && shouldNotify[0]) {
					notifyObservers(1010);
				}
				break;
			case 902:
				getHomePage().setSelectedToCountry(country);
				if (shouldNotify.length > 0 && shouldNotify[0]) {
					notifyObservers(1012);
				}
				break;
		}
	}
	
	public void setCurrency(int side, Currency currency, boolean... shouldNotify) {
		// Same side dispatch as setCountry, notifying with 1011 for the from side and 1013 for the
		// to side.
		switch (side) {
			case 901:
				getHomePage().setSelectedFromCurrency(currency);
				if (shouldNotify.length > 0 && shouldNotify[0]) {
					notifyObservers(1011);
				}
				break;
			case 902:
				getHomePage().setSelectedToCurrency(currency);
				if (shouldNotify.length > 0 && shouldNotify[0]) {
					notifyObservers(1013);
				}
				break;
		}
	}
	
	public void setPartition2(int side, String partition, boolean... shouldNotify) {
		// Only the from side has a partition; any other side does nothing.
		switch (side) {
			case 901:
				getHomePage().setPartition(partition);
				if (shouldNotify.length > 0 && shouldNotify[0]) {
					notifyObservers(1029);
				}
				break;
		}
	}
	
	public void setTransfer2(Transfer transfer, boolean... shouldNotify) {
		// Replaces the HomePage's transfer object, which setDirection and getTransfer2 then act
		// on.
		getHomePage().setTransfer(transfer);
		if (shouldNotify.length > 0 && shouldNotify[0]) {
			notifyObservers(1006);
		}
	}
	
	public String getButtonLabel() {
		// Resolves the string id through the application instance on each call; -1 means no label
		// and yields null.
		return buttonLabelResId != -1 ? NobelAppApplication.getInstance().getString(buttonLabelResId) : null;
	}
	
	public HashMap<String, ArrayList<PojoNameValue>> getNameValueLists() {
		return nameValueLists;
	}
	
	public ArrayList<Country> getCountries(int side) {
		HomePage homePage = getHomePage();
		
		switch (side) {
			case 901:
				return homePage != null ? homePage.getFromCountryList() : null;
			case 902:
				return homePage != null ? homePage.getToCountryList() : null;
			default:
				return null;
		}
	}
	
	public int getCountryCount(int field) {
		switch (field) {
			case 901:
				return getHomePage().getFromCountryListSize();
			case 902:
				return getHomePage().getToCountryListSize();
			default:
				return 0;
		}
	}
	
	public ArrayList<Currency> getCurrencies(int side) {
		switch (side) {
			case 901:
				return getHomePage().getFromCurrencyList();
			case 902:
				return getHomePage().getToCurrencyList();
			default:
				return null;
		}
	}
	
	public int getCurrencyCount(int side) {
		switch (side) {
			case 901:
				// Counts fall back to 0 when the list is null, e.g. a from side with no currency
				// list reports 0.
				return getHomePage().getFromCurrencyList() != null
						? getHomePage().getFromCurrencyList().size()
						: 0;
			case 902:
				return getHomePage().getToCurrencyList() != null
						? getHomePage().getToCurrencyList().size()
						: 0;
			default:
				return 0;
		}
	}
	
	public String getDirection() {
		return getHomePage().getWsDirection();
	}
	
	public int getCountryFlagResId(int side) {
		switch (side) {
			case 901:
				// With no selected country the globe drawable is used; otherwise the flag is
				// looked up by the country's ISO2 code.
				return getHomePage().getSelectedFromCountry() != null
						? UiHelper.getCountryFlagResId(getHomePage().getSelectedFromCountry().getIso2())
						: R.drawable.globe;
			case 902:
				return getHomePage().getSelectedToCountry() != null
						? UiHelper.getCountryFlagResId(getHomePage().getSelectedToCountry().getIso2())
						: R.drawable.globe;
			default:
				return R.drawable.globe;
		}
	}
	
	@SuppressWarnings("unused")
	public int getPartitionFlagResId(int side) {
		switch (side) {
			case 901:
				// String.valueOf turns a null partition into the text "null", so the switch never
				// sees null; any unmatched value falls through to the default and returns the
				// globe, as do other sides.
				String partition = String.valueOf(getHomePage().getPartition());
				
				switch (partition) {
					case "NFP_US":
						return R.drawable.country_flag_us;
					case "NFP_EEA":
						return R.drawable.country_flag_eu;
				}
			default:
				return R.drawable.globe;
		}
	}
	
	public HomePage getHomePage() {
		// Cached after the first non-null fetch; while storage has no HomePage, each call asks
		// again.
		if (homePage == null) {
			homePage = pageHost.getTransactionStorage().getHomePage();
		}
		
		return homePage;
	}
	
	public Limits getLimits2() {
		return getHomePage().getTransactionWithLimits().getLimits();
	}
	
	public ArrayList<Region> getRegions(int side) {
		HomePage homePage = getHomePage();
		
		switch (side) {
			// Regions exist only for the from side; 902 and other codes give null, so
			// getRegionCount reports 0 for them.
			case 901:
				return homePage != null ? homePage.getFromRegionList() : null;
		}
		
		return null;
	}
	
	public int getRegionCount(int side) {
		ArrayList<Region> regions = getRegions(side);
		return regions != null ? regions.size() : 0;
	}
	
	public Country getSelectedCountry(int side) {
		switch (side) {
			case 901:
				return getHomePage().getSelectedFromCountry();
			case 902:
				return getHomePage().getSelectedToCountry();
			default:
				return null;
		}
	}
	
	public Currency getSelectedCurrency(int side) {
		switch (side) {
			case 901:
				return getHomePage().getSelectedFromCurrency();
			case 902:
				return getHomePage().getSelectedToCurrency();
			default:
				return null;
		}
	}
	
	public Region getSelectedRegion(int side) {
		Region region = null;
		
		switch (side) {
			case 901:
				region = getHomePage().getRegion();
				// When the HomePage has no region, the one saved through RegionUtils is used;
				// other sides always give null.
				if (region == null) {
					region = RegionUtils.getSavedRegion();
				}
		}
		
		return region;
	}
	
	public Transfer getTransfer2() {
		HomePage homePage = getHomePage();
		return homePage != null ? homePage.getTransfer() : null;
	}
	
	public boolean isSaveButton() {
		return buttonLabelResId == R.string.financial_save;
	}
	
	public boolean getEnabled() {
		return enabled;
	}
	
	/**
	 * Notifies with 1015; passing R.string.financial_save makes isSaveButton true.
	 */
	public void setButtonLabel(int buttonLabelResId, boolean... shouldNotify) {
		this.buttonLabelResId = buttonLabelResId;
		if (shouldNotify.length > 0 && shouldNotify[0]) {
			notifyObservers(1015);
		}
	}
	
	public void setNameValueLists(HashMap<String, ArrayList<PojoNameValue>> nameValueLists) {
		this.nameValueLists = nameValueLists;
	}
	
	public Country setCountries(int side, ArrayList<Country> countries, boolean... shouldNotify) {
		Country selectedCountry = null;
		
		// Returns the country selected before the call; the new list's first entry becomes the
		// selection, and a null or empty list leaves the old selection in place while the list
		// itself is still replaced.
		switch (side) {
			case 901:
				//Preserving the previously selected Country:
				selectedCountry = getHomePage().getSelectedFromCountry();
				
				//Replacing the list of Countries and selecting the first Country from this list:
				if (countries != null && countries.size() > 0) {
					getHomePage().setSelectedFromCountry(countries.get(0));
				}
				getHomePage().setFromCountryList(countries);
				
				//Notifying the Observers about the fact that the FROM Countries list has been updated:
				if (shouldNotify.length > 0 && shouldNotify[0]) {
					notifyObservers(1010);
				}
				
				break;
			case 902:
				//Preserving the previously selected Country:
				selectedCountry = getHomePage().getSelectedToCountry();
				
				//Replacing the list of Countries and selecting the first Country from this list:
				if (countries != null && countries.size() > 0) {
					getHomePage().setSelectedToCountry(countries.get(0));
				}
				getHomePage().setToCountryList(countries);
				
				//Notifying the Observers about the fact that the TO Countries list has been updated:
				if (shouldNotify.length > 0 && shouldNotify[0]) {
					notifyObservers(1012);
				}
				
				break;
		}
		
		return selectedCountry;
	}
	
	public void setCurrencies(int side, ArrayList<Currency> currencies, boolean... shouldNotify) {
		switch (side) {
			case 901:
				// Unlike setCountries, the first currency is selected only when notification is
				// requested; without the flag the list changes but the selection stays.
				getHomePage().setFromCurrencyList(currencies);
				if (shouldNotify.length > 0 && shouldNotify[0]) {
					if (currencies != null && currencies.size() > 0) {
						getHomePage().setSelectedFromCurrency(currencies.get(0));
					}
					notifyObservers(1011);
				}
				break;
			case 902:
				getHomePage().setToCurrencyList(currencies);
				if (shouldNotify.length > 0 && shouldNotify[0]) {
					if (currencies != null && currencies.size() > 0) {
						getHomePage().setSelectedToCurrency(currencies.get(0));
					}
					notifyObservers(1013);
				}
				break;
		}
	}
}
