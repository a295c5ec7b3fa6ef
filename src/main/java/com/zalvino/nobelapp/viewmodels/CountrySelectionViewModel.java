/*
 * Tracks a multi-selection of countries for a picker, reading the country list from the
 * NewsreaderDatabase DAO and sending the selection through ApiRequests; requests carry this view
 * model as tag so onCleared cancels them.
 */
package com.zalvino.nobelapp.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.entity.Country;
import com.zalvino.nobelapp.request.ApiRequests;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class CountrySelectionViewModel extends ViewModel {
	private ArrayList<Country> selectedCountries;
	private ApiErrorHandler request;
	private boolean needsLoad = true;
	private LiveData<List<Country>> countries;

	/**
	 * Creates the list on first use. Adding stores clone() while contains and remove use
	 * Country.equals, so a second toggle removes the entry only when equals matches that stored
	 * object.
	 */
	public void toggleCountry(Country country) {
		if (selectedCountries == null) {
			selectedCountries = new ArrayList<>();
		}

		if (selectedCountries.contains(country)) {
			selectedCountries.remove(country);
		} else {
			selectedCountries.add(country.clone());
		}
	}

	public void loadCountries() {
		needsLoad = false;
		ApiRequests.getInstance().loadProviderSummary(this, request);
	}

	/**
	 * The first call starts a provider summary load, which clears needsLoad, and caches the DAO
	 * LiveData.
	 */
	public LiveData<List<Country>> getCountries() {
		if (countries == null) {
			loadCountries();
			countries = NewsreaderDatabase.getInstance().countryDao().getCountries();
		}
		return countries;
	}

	public void setRequest(ApiErrorHandler request) {
		this.request = request;
	}

	public ArrayList<Country> getSelectedCountries() {
		return selectedCountries;
	}

	public void setSelectedCountries(ArrayList<Country> selectedCountries) {
		this.selectedCountries = selectedCountries;
	}

	public void setNeedsLoad(boolean needsLoad) {
		this.needsLoad = needsLoad;
	}

	public boolean isNeedsLoad() {
		return needsLoad;
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		RequestQueueProvider.getRequestQueue().cancelAll(this);
	}

	/**
	 * Each call returns a new LiveData that receives the response via postValue; selectedCountries
	 * is null if nothing was toggled or set.
	 */
	public MutableLiveData<ApiResponse> requestSelectedCountries(ApiErrorHandler errorHandler) {
		final MutableLiveData<ApiResponse> responses = new MutableLiveData<>();
		ApiRequests.getInstance().submitCountries(this, selectedCountries, responses::postValue, errorHandler);
		return responses;
	}
}
