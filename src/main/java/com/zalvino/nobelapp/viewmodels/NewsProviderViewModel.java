/*
 * Tracks a multi-selection of news providers and serves the providers for a category from the
 * NewsreaderDatabase DAO; requests carry this view model as tag so onCleared cancels them.
 */
package com.zalvino.nobelapp.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.entity.NewsProvider;
import com.zalvino.nobelapp.request.ApiRequests;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class NewsProviderViewModel extends ViewModel {
	private ArrayList<NewsProvider> selectedProviders;
	private LiveData<List<NewsProvider>> providers;

	/**
	 * Creates the list on first use; stores clone() but decides removal by NewsProvider.equals.
	 */
	public void toggleProvider(NewsProvider provider) {
		if (selectedProviders == null) {
			selectedProviders = new ArrayList<>();
		}

		if (selectedProviders.contains(provider)) {
			selectedProviders.remove(provider);
		} else {
			selectedProviders.add(provider.clone());
		}
	}

	/**
	 * Caches the first query: returns null while categoryId is blank and nothing is cached, and
	 * after getProviders("a") a later getProviders("b") still returns the "a" LiveData.
	 */
	public LiveData<List<NewsProvider>> getProviders(String categoryId) {
		if (providers == null && !AppUtils.isBlank(categoryId)) {
			providers = NewsreaderDatabase.getInstance().newsProviderDao().getProvidersByCategory(categoryId);
		}
		return providers;
	}

	public ArrayList<NewsProvider> getSelectedProviders() {
		return selectedProviders;
	}

	public void setSelectedProviders(ArrayList<NewsProvider> selectedProviders) {
		this.selectedProviders = selectedProviders;
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		RequestQueueProvider.getRequestQueue().cancelAll(this);
	}

	/**
	 * A new LiveData per call, filled by postValue when the provider items response arrives.
	 */
	public MutableLiveData<ApiResponse> requestSelectedProviders(ApiErrorHandler errorHandler) {
		final MutableLiveData<ApiResponse> responses = new MutableLiveData<>();
		ApiRequests.getInstance().loadProviderItems(this, selectedProviders, responses::postValue, errorHandler);
		return responses;
	}

}
