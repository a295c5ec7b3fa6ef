/*
 * Tracks the selected category and its list position and hands out article LiveData from the
 * NewsreaderDatabase DAO chosen by that selection. selectCategory must run before updateCategory,
 * getCategoryName, loadArticles or isTopLevelCategory, which read position or category;
 * updateCategory also writes the category back into the caller's list and requests its items
 * through ApiRequests.
 */
package com.zalvino.nobelapp.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.newsreader.entity.NewsItem;
import com.zalvino.nobelapp.request.ApiRequests;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.List;

public class ArticleListViewModel extends ViewModel {
	private Integer position;
	private Category category;
	private Boolean showAll = Boolean.FALSE;

	private LiveData<List<NewsItem>> articles;
	private ApiErrorHandler request;

	private LiveData<List<NewsItem>> queryArticlesForCategory(String categoryId) {
		return NewsreaderDatabase.getInstance().newsDao().getArticlesForCategory(categoryId);
	}

	private LiveData<List<NewsItem>> queryArticlesForGroup(String groupId) {
		return NewsreaderDatabase.getInstance().newsDao().getArticlesForGroup(groupId);
	}

	private LiveData<List<NewsItem>> queryAllArticles() {
		return NewsreaderDatabase.getInstance().newsDao().getAllArticles();
	}

	/**
	 * True only when position indexes the non-empty list; with 3 categories, positions 0 to 2 pass
	 * and 3 fails.
	 */
	private boolean isValidPosition(List<Category> categories) {
		return categories != null && !categories.isEmpty() && this.position >= 0 &&
				position <= categories.size() - 1;
	}

	public void updateCategory(List<Category> categories, boolean isFollowingOnly) {
		if (!isValidPosition(categories)) {
			return;
		}

		category.setFollowingOnly(isFollowingOnly);
		categories.set(this.position, category);
		ApiRequests.getInstance().loadCategoryItems(this, this.category, request);
	}

	public Category getCategory() {
		return this.category;
	}

	public String getCategoryName(List<Category> categories) {
		if (!isValidPosition(categories)) {
			return "";
		}
		return categories.get(this.position).getName();
	}

	/**
	 * showAll gets every article; a following-only category queries by category id, otherwise the
	 * same id is used as a group id. Each call swaps in a new LiveData, so observers of the
	 * earlier one keep the old query.
	 */
	public LiveData<List<NewsItem>> loadArticles() {
		if (showAll) {
			articles = queryAllArticles();
		} else if (category.isFollowingOnly()) {
			articles = queryArticlesForCategory(category.getId());
		} else {
			articles = queryArticlesForGroup(category.getId());
		}
		return articles;
	}

	public int getPosition() {
		return this.position;
	}

	public LiveData<List<NewsItem>> getArticles() {
		return articles;
	}

	public void setRequest(ApiErrorHandler request) {
		this.request = request;
	}

	public void selectCategory(Category category, int position) {
		this.category = category;
		this.position = position;
		// Position 0 is the show-all entry: selectCategory(c, 0) makes loadArticles ignore c.
		this.showAll = position == 0;
	}

	public boolean isTopLevelCategory() {
		return category.isFollowingOnly();
	}

	public boolean isShowAll() {
		return showAll;
	}

	/**
	 * The in-memory flag flips at once; the database write runs on a new thread, not the caller's.
	 */
	public void markAsRead(NewsItem newsItem) {
		newsItem.setRead(true);
		new Thread(() -> NewsreaderDatabase.getInstance().newsDao().markAsRead(newsItem.getId())).start();
	}

}
