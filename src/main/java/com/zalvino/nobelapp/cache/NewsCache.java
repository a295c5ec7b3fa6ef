/*
 * Abstract store of news articles kept as two sets: all news, written from RemoteNewsItem, and
 * following news, written from StoredNewsItem. Each replace method passes the incoming items' ids
 * to a subclass delete and logs the removed count when BuildEnvironment.isRelease("dev") returns
 * true. It then inserts the items. markAsRead marks one id read in both sets.
 */
package com.zalvino.nobelapp.cache;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.NewsItem;
import com.zalvino.nobelapp.newsreader.entity.RemoteNewsItem;
import com.zalvino.nobelapp.newsreader.entity.StoredNewsItem;
import com.zalvino.nobelapp.util.BuildEnvironment;

import java.util.List;

public abstract class NewsCache {

    private static final String LOG_TAG = "e";

    /**
     * Copies each item's id into an array in list order; an empty list gives an empty array.
     */
    private String[] extractIds(List<? extends NewsItem> news) {
        final String[] ids = new String[news.size()];
        int index = 0;
        for (NewsItem newsItem : news) {
            ids[index++] = newsItem.getId();
        }
        return ids;
    }

    public abstract void insertNews(List<RemoteNewsItem> news);

    public abstract void insertFollowingNews(List<StoredNewsItem> news);

    public abstract int deleteOldNews(String[] ids);

    public abstract void markFollowingNewsRead(String newsId);

    public abstract int deleteOldFollowingNews(String[] ids);

    public abstract void markNewsRead(String newsId);

    public abstract LiveData<List<NewsItem>> getAllArticles();

    public abstract LiveData<List<NewsItem>> getArticlesForCategory(String categoryId);

    public abstract LiveData<List<NewsItem>> getArticlesForGroup(String categoryId);

    public abstract int clearFollowing();

    public void replaceAllNews(List<RemoteNewsItem> news) {
        // The delete receives the ids of the items about to be inserted; which rows it removes is
        // decided by the subclass.
        int removed = deleteOldNews(extractIds(news));
        if (BuildEnvironment.isRelease("dev")) {
            Log.d(LOG_TAG, "Removed old all news: " + removed);
        }
        insertNews(news);
    }

    public void replaceFollowingNews(List<StoredNewsItem> news) {
        int removed = deleteOldFollowingNews(extractIds(news));
        if (BuildEnvironment.isRelease("dev")) {
            Log.d(LOG_TAG, "Removed old following news: " + removed);
        }
        insertFollowingNews(news);
    }

    public void markAsRead(String newsId) {
        markNewsRead(newsId);
        markFollowingNewsRead(newsId);
    }
}
