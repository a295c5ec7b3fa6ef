/*
 * Keeps the category list and the chosen category id for a category picker, serves categories from
 * the NewsreaderDatabase DAO, and starts network loads through ApiRequests with this view model
 * passed along, so onCleared can cancel them by tag on the request queue. Selection is stored as
 * an id, not an index, so getSelectedIndex finds it again in whatever list setCategoryList last
 * supplied.
 */
package com.zalvino.nobelapp.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.request.ApiRequests;
import com.zalvino.nobelapp.util.BuildEnvironment;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CategorySelectionViewModel extends ViewModel {
	private ArrayList<Category> categoryList;
	private MutableLiveData<ApiResponse> responses = new MutableLiveData<>();
	private ApiErrorHandler request;
	private boolean needsLoad = true;
	private LiveData<List<Category>> categories;
	private String selectedCategoryId = "3d22b95e-96f4-11e7-abc4-cec278b6b50a";

	private long lastRequestTime = 0;
	/**
	 * isRelease("dev") returning true gives 10 seconds (10000 ms), otherwise 10 minutes (600000
	 * ms).
	 */
	private final long refreshInterval = (BuildEnvironment.isRelease("dev") ? TimeUnit.SECONDS :
			TimeUnit.MINUTES).toMillis(10);

	private void publishResponse(ApiResponse response) {
		responses.postValue(response);
	}

	/**
	 * Clears needsLoad as the request starts; only setNeedsLoad sets it back to true.
	 */
	public void loadCategories() {
		needsLoad = false;
		ApiRequests.getInstance().loadAllCategories(this, request);
	}

	/**
	 * With lastRequestTime starting at 0 the first call always fetches; after that a call fetches
	 * only when force is set or the interval has passed, e.g. with 600000 ms, calls at t and t +
	 * 300000 return true then false. The full country response is posted to responses.
	 */
	public boolean fetchIfStale(boolean force) {
		long current = System.currentTimeMillis();
		if ((force || current - lastRequestTime > refreshInterval)) {
			lastRequestTime = current;
			ApiRequests request = ApiRequests.getInstance();
			request.loadCountries(this, this::publishResponse, this.request);
			request.loadCountriesCompact(this, this.request);
			return true;
		}

		return false;
	}

	public void setCategoryList(ArrayList<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public ArrayList<Category> getCategoryList() {
		return this.categoryList;
	}

	/**
	 * The first call starts a network load and caches the DAO LiveData; later calls return the
	 * cached one without loading again.
	 */
	public LiveData<List<Category>> getCategories() {
		if (categories == null) {
			loadCategories();
			categories = NewsreaderDatabase.getInstance().categoryDao().getCategories();
		}
		return categories;
	}

	public void setRequest(ApiErrorHandler request) {
		this.request = request;
	}

	public MutableLiveData<ApiResponse> getResponses() {
		return responses;
	}

	public Category getSelectedCategory() {
		return categoryList != null ? categoryList.get(getSelectedIndex()) : null;
	}

	public String getSelectedCategoryId() {
		return selectedCategoryId;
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

	public void selectCategory(int position) {
		selectedCategoryId = categoryList.get(position).getId();
	}

	/**
	 * Returns 0 when the list is null, empty or has no entry with the selected id.
	 */
	public int getSelectedIndex() {
		if (categoryList != null && !categoryList.isEmpty()) {
			for (int i = 0, size = categoryList.size(); i < size; i++) {
				if (categoryList.get(i).getId().equals(selectedCategoryId)) {
					return i;
				}
			}
		}
		return 0;
	}

	public void setSelectedCategoryId(String categoryId) {
		this.selectedCategoryId = categoryId;
	}
}
