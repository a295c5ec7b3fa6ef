/*
 * Defines an abstract store of news categories whose subclasses supply insertion, clearing, the
 * following-only flag and an observable list. replaceAll wipes both the categories and the stored
 * news providers, then writes the new categories and each category's providers.
 */
package com.zalvino.nobelapp.cache;

import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.entity.Category;

import java.util.List;

public abstract class CategoryCache {

    public abstract void insert(List<Category> categories);

    /**
     * This method opens no transaction of its own; RoomCategoryCache wraps it in one.
     */
    public void replaceAll(List<Category> categories) {
        clear();

        // The stored news providers are rebuilt from the new categories.
        final NewsProviderDao newsProviderDao = NewsreaderDatabase.getInstance().newsProviderDao();
        newsProviderDao.clear();

        insert(categories);
        for (Category category : categories) {
            newsProviderDao.insertProviders(category.getNewsProviders());
        }
    }

    abstract void clear();

    public abstract void setFollowingOnly(int categoryUid, boolean isFollowing);

    public abstract LiveData<List<Category>> getCategories();

}
