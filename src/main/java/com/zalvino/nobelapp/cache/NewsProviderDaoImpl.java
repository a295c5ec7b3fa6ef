package com.zalvino.nobelapp.cache;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.NewsProvider;

import d.r.i;
import d.r.j;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class NewsProviderDaoImpl implements NewsProviderDao {
  private final d.r.f_2 database;

  private final d.r.c_2<NewsProvider> insertionAdapter;

  private final j clearStatement;

  public NewsProviderDaoImpl(d.r.f_2 database) {
    this.database = database;
    this.insertionAdapter = new d.r.c_2<NewsProvider>(database) {
      @Override
      public void g(d.s.a.f_2 statement, NewsProvider entity) {
        statement.Y(1, entity.getUid());
        statement.Y(2, entity.getCategoryUid());
        if (entity.getFeedId() == null) {
          statement.x(3);
        } else {
          statement.n(3, entity.getFeedId());
        }
        if (entity.getCategoryId() == null) {
          statement.x(4);
        } else {
          statement.n(4, entity.getCategoryId());
        }
        if (entity.getFeedName() == null) {
          statement.x(5);
        } else {
          statement.n(5, entity.getFeedName());
        }
        if (entity.getFeedDescription() == null) {
          statement.x(6);
        } else {
          statement.n(6, entity.getFeedDescription());
        }
        if (entity.getImageUrl() == null) {
          statement.x(7);
        } else {
          statement.n(7, entity.getImageUrl());
        }
        if (entity.getLanguage() == null) {
          statement.x(8);
        } else {
          statement.n(8, entity.getLanguage());
        }
        if (entity.getFullLanguage() == null) {
          statement.x(9);
        } else {
          statement.n(9, entity.getFullLanguage());
        }
        if (entity.getLatestItemTitle() == null) {
          statement.x(10);
        } else {
          statement.n(10, entity.getLatestItemTitle());
        }
        if (entity.getLatestItemPubDate() == null) {
          statement.x(11);
        } else {
          statement.n(11, entity.getLatestItemPubDate());
        }
        statement.Y(12, entity.isFollowing() ? 1L : 0L);
      }

      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `feed_items`(`uid`,`categoryUID`,`newsfeedId`,`categoryId`,`newsfeedName`,`newsfeedDescription`,`defaultImageUrl`,`language`,`languageFull`,`latestItemTitle`,`latestItemPubDate`,`following`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.clearStatement = new j(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM feed_items";
        return _query;
      }
    };
  }

  @Override
  public void insertProviders(final List<NewsProvider> feeds) {
    database.b();
    try {
      insertionAdapter.h(feeds);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public LiveData<List<NewsProvider>> getProvidersByCategory(final String id) {
    final String _sql = "SELECT * FROM feed_items WHERE categoryId = ? AND categoryUid != 0";
    final i _statement = i.l(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.x(_argIndex);
    } else {
      _statement.n(_argIndex, id);
    }
    return new ComputableLiveData<List<NewsProvider>>(database.k()) {
      private d.r.d_2.c_2 observer;

      @Override
      protected List<NewsProvider> compute() {
        if (observer == null) {
          observer = new d.r.d_2.c_2("feed_items") {
            @Override
            public void a(Set<String> tables) {
              invalidate();
            }
          };
          database.i().b(observer);
        }
        final Cursor _cursor = database.q(_statement);
        try {
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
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
            _tmpFollowing = _tmp != 0;
            _item.setFollowing(_tmpFollowing);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.u();
      }
    }.getLiveData();
  }

  @Override
  public void clear() {
    final d.s.a.f_2 _stmt = clearStatement.a();
    database.b();
    try {
      _stmt.q();
      database.s();
    } finally {
      database.g();
      clearStatement.f(_stmt);
    }
  }
}
