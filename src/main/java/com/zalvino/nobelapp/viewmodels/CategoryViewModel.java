/*
 * Exposes categories from the NewsreaderDatabase DAO and starts category loads through
 * ApiRequests, passing this view model so onCleared can cancel pending requests by tag.
 */
package com.zalvino.nobelapp.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.android.volley.Response;
import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.request.ApiRequests;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.List;

public class CategoryViewModel extends ViewModel {
	private ApiErrorHandler request;
	private LiveData<List<Category>> categories;

	public void fetchCategories() {
		ApiRequests.getInstance().loadAllCategories(this, request);
	}

	/**
	 * Only reads the database, caching the LiveData on the first call; no network load starts
	 * here.
	 */
	public LiveData<List<Category>> getCategories() {
		if (categories == null) {
			categories = NewsreaderDatabase.getInstance().categoryDao().getCategories();
		}
		return categories;
	}

	/**
	 * Uses the error handler given here, not the one stored by setRequest.
	 */
	public void fetchCategoriesWithListener(Response.Listener<ApiResponse> listener, ApiErrorHandler request) {
		ApiRequests.getInstance().loadCategoryDetails(this, listener, request);
	}

	public void setRequest(ApiErrorHandler request) {
		this.request = request;
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		RequestQueueProvider.getRequestQueue().cancelAll(this);
	}
}
