package com.zalvino.nobelapp.cache;

import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.NewsProvider;

import java.util.List;

/**
 * Data access object acting as a straightforward interface to access the cache of feed items.
 * Basic operations such as insertion and deletion are defined. Observed queries are
 * included as well.
 */
public interface NewsProviderDao {

  /**
   * Insert a list of feed items. If a feed already exists, replace it
   * @param feeds List
   */
  void insertProviders(List<NewsProvider> feeds);

  /**
   * Observe changes to the available feeds of a given category
   * @param id category id
   * @return LiveData
   */
  LiveData<List<NewsProvider>> getProvidersByCategory(String id);

  /**
   * Delete all available feeds.
   */
  void clear();

}
