/*
 * Stores news feed providers in the feed_items table and serves them by category as LiveData.
 * insertProviders and clear each run in a transaction, using an adapter and a shared statement
 * built once in the constructor. getProvidersByCategory binds its category id once and runs its
 * query again whenever the invalidation tracker reports a write to feed_items. The insert's column
 * list and the query's column lookups use the same names, so both must change along with the
 * table.
 */
package com.zalvino.nobelapp.cache;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.NewsProvider;

import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class NewsProviderDaoImpl implements NewsProviderDao {
  /**
   * Supplies transactions, the query executor and the invalidation tracker for every operation in
   * this class.
   */
  private final RoomDatabase database;

  /**
   * Upserts NewsProvider rows into feed_items; insertProviders uses it.
   */
  private final EntityInsertionAdapter<NewsProvider> insertionAdapter;

  /**
   * Shared DELETE with no WHERE clause, acquired and released by clear.
   */
  private final SharedSQLiteStatement clearStatement;

  public NewsProviderDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<NewsProvider>(database) {
      // Positions 1 to 12 follow the column list in createQuery. uid and categoryUid are primitive
      // ints bound directly, while string fields bind NULL when absent.
      @Override
      public void bind(SupportSQLiteStatement statement, NewsProvider entity) {
        statement.bindLong(1, entity.getUid());
        statement.bindLong(2, entity.getCategoryUid());
        if (entity.getFeedId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFeedId());
        }
        if (entity.getCategoryId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getCategoryId());
        }
        if (entity.getFeedName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getFeedName());
        }
        if (entity.getFeedDescription() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getFeedDescription());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getImageUrl());
        }
        if (entity.getLanguage() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getLanguage());
        }
        if (entity.getFullLanguage() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getFullLanguage());
        }
        if (entity.getLatestItemTitle() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLatestItemTitle());
        }
        // latestItemPubDate is a string and is stored as text, unlike the numeric pubDate of news
        // rows.
        if (entity.getLatestItemPubDate() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getLatestItemPubDate());
        }
        // The following flag is stored as 1 or 0.
        statement.bindLong(12, entity.isFollowing() ? 1L : 0L);
      }

      @Override
      public String createQuery() {
        // On a key or unique conflict, OR REPLACE deletes the existing row and inserts the new
        // one. Re-inserting a feed therefore overwrites all its fields, including following.
        // nullif(?, 0) stores a uid of 0 as NULL.
        return "INSERT OR REPLACE INTO `feed_items`(`uid`,`categoryUID`,`newsfeedId`,`categoryId`,`newsfeedName`,`newsfeedDescription`,`defaultImageUrl`,`language`,`languageFull`,`latestItemTitle`,`latestItemPubDate`,`following`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.clearStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM feed_items";
        return _query;
      }
    };
  }

  /**
   * Inserts the whole list in one transaction; if any row throws, none of the list is kept.
   */
  @Override
  public void insertProviders(final List<NewsProvider> feeds) {
    database.beginTransaction();
    try {
      insertionAdapter.insert(feeds);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Returns feeds whose categoryId equals id and whose categoryUid is not 0, so rows stored with
   * categoryUid 0 never appear here. SQLite column names are case-insensitive, so categoryUid in
   * the WHERE clause refers to the categoryUID column. A null id matches nothing and gives an
   * empty list. With no ORDER BY, row order is whatever SQLite returns.
   */
  @Override
  public LiveData<List<NewsProvider>> getProvidersByCategory(final String id) {
    final String _sql = "SELECT * FROM feed_items WHERE categoryId = ? AND categoryUid != 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return new ComputableLiveData<List<NewsProvider>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<NewsProvider> compute() {
        if (observer == null) {
          // Any write to feed_items triggers a recompute, including clear and inserts for other
          // categories.
          observer = new InvalidationTracker.Observer("feed_items") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds the observer weakly; the observer field keeps it alive as long as
          // this LiveData source.
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          // Read by the same name the insert uses, categoryUID.
          final int _cursorIndexOfCategoryUid = _cursor.getColumnIndexOrThrow("categoryUID");
          final int _cursorIndexOfFeedId = _cursor.getColumnIndexOrThrow("newsfeedId");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfFeedName = _cursor.getColumnIndexOrThrow("newsfeedName");
          final int _cursorIndexOfFeedDescription = _cursor.getColumnIndexOrThrow("newsfeedDescription");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("defaultImageUrl");
          final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
          final int _cursorIndexOfFullLanguage = _cursor.getColumnIndexOrThrow("languageFull");
          final int _cursorIndexOfLatestItemTitle = _cursor.getColumnIndexOrThrow("latestItemTitle");
          final int _cursorIndexOfLatestItemPubDate = _cursor.getColumnIndexOrThrow("latestItemPubDate");
          final int _cursorIndexOfFollowing = _cursor.getColumnIndexOrThrow("following");
          final List<NewsProvider> _result = new ArrayList<NewsProvider>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final NewsProvider _item;
            _item = new NewsProvider();
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final int _tmpCategoryUid;
            _tmpCategoryUid = _cursor.getInt(_cursorIndexOfCategoryUid);
            _item.setCategoryUid(_tmpCategoryUid);
            final String _tmpFeedId;
            _tmpFeedId = _cursor.getString(_cursorIndexOfFeedId);
            _item.setFeedId(_tmpFeedId);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final String _tmpFeedName;
            _tmpFeedName = _cursor.getString(_cursorIndexOfFeedName);
            _item.setFeedName(_tmpFeedName);
            final String _tmpFeedDescription;
            _tmpFeedDescription = _cursor.getString(_cursorIndexOfFeedDescription);
            _item.setFeedDescription(_tmpFeedDescription);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            _item.setLanguage(_tmpLanguage);
            final String _tmpFullLanguage;
            _tmpFullLanguage = _cursor.getString(_cursorIndexOfFullLanguage);
            _item.setFullLanguage(_tmpFullLanguage);
            final String _tmpLatestItemTitle;
            _tmpLatestItemTitle = _cursor.getString(_cursorIndexOfLatestItemTitle);
            _item.setLatestItemTitle(_tmpLatestItemTitle);
            final String _tmpLatestItemPubDate;
            _tmpLatestItemPubDate = _cursor.getString(_cursorIndexOfLatestItemPubDate);
            _item.setLatestItemPubDate(_tmpLatestItemPubDate);
            final boolean _tmpFollowing;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFollowing);
            // Any nonzero stored value reads as following.
            _tmpFollowing = _tmp != 0;
            _item.setFollowing(_tmpFollowing);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query only when this source is garbage collected, since every recompute
      // reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Deletes every feed_items row and discards the count. Active getProvidersByCategory observers
   * then receive empty lists. The statement is released in finally, and a failed delete rolls
   * back.
   */
  @Override
  public void clear() {
    final SupportSQLiteStatement _stmt = clearStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      clearStatement.release(_stmt);
    }
  }
}
