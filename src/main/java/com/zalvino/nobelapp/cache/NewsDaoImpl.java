package com.zalvino.nobelapp.cache;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.NewsItem;
import com.zalvino.nobelapp.newsreader.entity.RemoteNewsItem;
import com.zalvino.nobelapp.newsreader.entity.StoredNewsItem;

import d.r.i;
import d.r.j;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class NewsDaoImpl extends NewsCache {
  private final d.r.f_2 database;

  private final d.r.c_2<RemoteNewsItem> allInsertionAdapter;

  private final d.r.c_2<StoredNewsItem> followingInsertionAdapter;

  private final j markAllReadStatement;

  private final j markFollowingReadStatement;

  private final j clearFollowingStatement;

  public NewsDaoImpl(d.r.f_2 database) {
    this.database = database;
    this.allInsertionAdapter = new d.r.c_2<RemoteNewsItem>(database) {
      @Override
      public void g(d.s.a.f_2 statement, RemoteNewsItem entity) {
        statement.Y(1, entity.getUid());
        statement.Y(2, entity.isRead() ? 1L : 0L);
        if (entity.getId() == null) {
          statement.x(3);
        } else {
          statement.n(3, entity.getId());
        }
        if (entity.getNewsfeedId() == null) {
          statement.x(4);
        } else {
          statement.n(4, entity.getNewsfeedId());
        }
        if (entity.getNewsfeedName() == null) {
          statement.x(5);
        } else {
          statement.n(5, entity.getNewsfeedName());
        }
        if (entity.getNewsfeedCategoryId() == null) {
          statement.x(6);
        } else {
          statement.n(6, entity.getNewsfeedCategoryId());
        }
        statement.Y(7, entity.getPubDate());
        if (entity.getTitle() == null) {
          statement.x(8);
        } else {
          statement.n(8, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.x(9);
        } else {
          statement.n(9, entity.getDescription());
        }
        if (entity.getLink() == null) {
          statement.x(10);
        } else {
          statement.n(10, entity.getLink());
        }
        if (entity.getImageUrl() == null) {
          statement.x(11);
        } else {
          statement.n(11, entity.getImageUrl());
        }
      }

      @Override
      public String d() {
        return "INSERT OR IGNORE INTO `news_all`(`uid`,`isRead`,`id`,`newsfeedId`,`newsfeedName`,`newsfeedCategoryId`,`pubDate`,`title`,`description`,`link`,`imageUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.followingInsertionAdapter = new d.r.c_2<StoredNewsItem>(database) {
      @Override
      public void g(d.s.a.f_2 statement, StoredNewsItem entity) {
        statement.Y(1, entity.getUid());
        statement.Y(2, entity.isRead() ? 1L : 0L);
        if (entity.getId() == null) {
          statement.x(3);
        } else {
          statement.n(3, entity.getId());
        }
        if (entity.getNewsfeedId() == null) {
          statement.x(4);
        } else {
          statement.n(4, entity.getNewsfeedId());
        }
        if (entity.getNewsfeedName() == null) {
          statement.x(5);
        } else {
          statement.n(5, entity.getNewsfeedName());
        }
        if (entity.getNewsfeedCategoryId() == null) {
          statement.x(6);
        } else {
          statement.n(6, entity.getNewsfeedCategoryId());
        }
        statement.Y(7, entity.getPubDate());
        if (entity.getTitle() == null) {
          statement.x(8);
        } else {
          statement.n(8, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.x(9);
        } else {
          statement.n(9, entity.getDescription());
        }
        if (entity.getLink() == null) {
          statement.x(10);
        } else {
          statement.n(10, entity.getLink());
        }
        if (entity.getImageUrl() == null) {
          statement.x(11);
        } else {
          statement.n(11, entity.getImageUrl());
        }
      }

      @Override
      public String d() {
        return "INSERT OR IGNORE INTO `news_following`(`uid`,`isRead`,`id`,`newsfeedId`,`newsfeedName`,`newsfeedCategoryId`,`pubDate`,`title`,`description`,`link`,`imageUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.markAllReadStatement = new j(database) {
      @Override
      public String d() {
        final String _query = "UPDATE news_all SET isRead=1 WHERE id=?";
        return _query;
      }
    };
    this.markFollowingReadStatement = new j(database) {
      @Override
      public String d() {
        final String _query = "UPDATE news_following SET isRead=1 WHERE id=?";
        return _query;
      }
    };
    // This statement is created but never kept or used
    new j(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM news_all";
        return _query;
      }
    };
    this.clearFollowingStatement = new j(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM news_following";
        return _query;
      }
    };
  }

  @Override
  public int countAllNews() {
    final d.s.a.f_2 _stmt = clearFollowingStatement.a();
    database.b();
    try {
      final int _result = _stmt.q();
      database.s();
      return _result;
    } finally {
      database.g();
      clearFollowingStatement.f(_stmt);
    }
  }

  @Override
  public int deleteOldNews(final String[] ids) {
    final StringBuilder _stringBuilder = d.r.l.a.b();
    _stringBuilder.append("DELETE FROM news_all WHERE id NOT IN (");
    final int _inputSize = ids.length;
    d.r.l.a.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final d.s.a.f_2 _stmt = database.d(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.x(_argIndex);
      } else {
        _stmt.n(_argIndex, _item);
      }
      _argIndex++;
    }
    database.b();
    try {
      final int _result = _stmt.q();
      database.s();
      return _result;
    } finally {
      database.g();
    }
  }

  @Override
  public int deleteOldFollowingNews(final String[] ids) {
    final StringBuilder _stringBuilder = d.r.l.a.b();
    _stringBuilder.append("DELETE FROM news_following WHERE id NOT IN (");
    final int _inputSize = ids.length;
    d.r.l.a.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final d.s.a.f_2 _stmt = database.d(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.x(_argIndex);
      } else {
        _stmt.n(_argIndex, _item);
      }
      _argIndex++;
    }
    database.b();
    try {
      final int _result = _stmt.q();
      database.s();
      return _result;
    } finally {
      database.g();
    }
  }

  @Override
  public LiveData<List<NewsItem>> getNews() {
    final String _sql = "SELECT * FROM news_following ORDER BY pubDate DESC";
    final i _statement = i.l(_sql, 0);
    return new ComputableLiveData<List<NewsItem>>(database.k()) {
      private d.r.d_2.c_2 observer;

      @Override
      protected List<NewsItem> compute() {
        if (observer == null) {
          observer = new d.r.d_2.c_2("news_following") {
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
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfNewsfeedId = _cursor.getColumnIndexOrThrow("newsfeedId");
          final int _cursorIndexOfNewsfeedName = _cursor.getColumnIndexOrThrow("newsfeedName");
          final int _cursorIndexOfNewsfeedCategoryId = _cursor.getColumnIndexOrThrow("newsfeedCategoryId");
          final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
          final List<NewsItem> _result = new ArrayList<NewsItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final NewsItem _item;
            _item = new NewsItem();
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final boolean _tmpIsRead;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp != 0;
            _item.setRead(_tmpIsRead);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpNewsfeedId;
            _tmpNewsfeedId = _cursor.getString(_cursorIndexOfNewsfeedId);
            _item.setNewsfeedId(_tmpNewsfeedId);
            final String _tmpNewsfeedName;
            _tmpNewsfeedName = _cursor.getString(_cursorIndexOfNewsfeedName);
            _item.setNewsfeedName(_tmpNewsfeedName);
            final String _tmpNewsfeedCategoryId;
            _tmpNewsfeedCategoryId = _cursor.getString(_cursorIndexOfNewsfeedCategoryId);
            _item.setNewsfeedCategoryId(_tmpNewsfeedCategoryId);
            final long _tmpPubDate;
            _tmpPubDate = _cursor.getLong(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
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
  public LiveData<List<NewsItem>> getNewsForCategory(final String id) {
    final String _sql = "SELECT * FROM news_following WHERE newsfeedCategoryId=? ORDER BY pubDate DESC";
    final i _statement = i.l(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.x(_argIndex);
    } else {
      _statement.n(_argIndex, id);
    }
    return new ComputableLiveData<List<NewsItem>>(database.k()) {
      private d.r.d_2.c_2 observer;

      @Override
      protected List<NewsItem> compute() {
        if (observer == null) {
          observer = new d.r.d_2.c_2("news_following") {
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
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfNewsfeedId = _cursor.getColumnIndexOrThrow("newsfeedId");
          final int _cursorIndexOfNewsfeedName = _cursor.getColumnIndexOrThrow("newsfeedName");
          final int _cursorIndexOfNewsfeedCategoryId = _cursor.getColumnIndexOrThrow("newsfeedCategoryId");
          final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
          final List<NewsItem> _result = new ArrayList<NewsItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final NewsItem _item;
            _item = new NewsItem();
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final boolean _tmpIsRead;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp != 0;
            _item.setRead(_tmpIsRead);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpNewsfeedId;
            _tmpNewsfeedId = _cursor.getString(_cursorIndexOfNewsfeedId);
            _item.setNewsfeedId(_tmpNewsfeedId);
            final String _tmpNewsfeedName;
            _tmpNewsfeedName = _cursor.getString(_cursorIndexOfNewsfeedName);
            _item.setNewsfeedName(_tmpNewsfeedName);
            final String _tmpNewsfeedCategoryId;
            _tmpNewsfeedCategoryId = _cursor.getString(_cursorIndexOfNewsfeedCategoryId);
            _item.setNewsfeedCategoryId(_tmpNewsfeedCategoryId);
            final long _tmpPubDate;
            _tmpPubDate = _cursor.getLong(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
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
  public LiveData<List<NewsItem>> getFollowingNewsForCategory(final String id) {
    final String _sql = "SELECT * FROM news_all WHERE newsfeedCategoryId=? ORDER BY pubDate DESC";
    final i _statement = i.l(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.x(_argIndex);
    } else {
      _statement.n(_argIndex, id);
    }
    return new ComputableLiveData<List<NewsItem>>(database.k()) {
      private d.r.d_2.c_2 observer;

      @Override
      protected List<NewsItem> compute() {
        if (observer == null) {
          observer = new d.r.d_2.c_2("news_all") {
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
          final int _cursorIndexOfIsRead = _cursor.getColumnIndexOrThrow("isRead");
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfNewsfeedId = _cursor.getColumnIndexOrThrow("newsfeedId");
          final int _cursorIndexOfNewsfeedName = _cursor.getColumnIndexOrThrow("newsfeedName");
          final int _cursorIndexOfNewsfeedCategoryId = _cursor.getColumnIndexOrThrow("newsfeedCategoryId");
          final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfLink = _cursor.getColumnIndexOrThrow("link");
          final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
          final List<NewsItem> _result = new ArrayList<NewsItem>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final NewsItem _item;
            _item = new NewsItem();
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final boolean _tmpIsRead;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = _tmp != 0;
            _item.setRead(_tmpIsRead);
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpNewsfeedId;
            _tmpNewsfeedId = _cursor.getString(_cursorIndexOfNewsfeedId);
            _item.setNewsfeedId(_tmpNewsfeedId);
            final String _tmpNewsfeedName;
            _tmpNewsfeedName = _cursor.getString(_cursorIndexOfNewsfeedName);
            _item.setNewsfeedName(_tmpNewsfeedName);
            final String _tmpNewsfeedCategoryId;
            _tmpNewsfeedCategoryId = _cursor.getString(_cursorIndexOfNewsfeedCategoryId);
            _item.setNewsfeedCategoryId(_tmpNewsfeedCategoryId);
            final long _tmpPubDate;
            _tmpPubDate = _cursor.getLong(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpLink;
            _tmpLink = _cursor.getString(_cursorIndexOfLink);
            _item.setLink(_tmpLink);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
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
  public void insertNews(final List<RemoteNewsItem> news) {
    database.b();
    try {
      allInsertionAdapter.h(news);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void replaceAllNews(final List<RemoteNewsItem> news) {
    database.b();
    try {
      super.replaceAllNews(news);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void replaceFollowingNews(final List<StoredNewsItem> news) {
    database.b();
    try {
      super.replaceFollowingNews(news);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void insertFollowingNews(final List<StoredNewsItem> news) {
    database.b();
    try {
      followingInsertionAdapter.h(news);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void purgeNews(final String lastId) {
    database.b();
    try {
      super.purgeNews(lastId);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void deleteNewsForCategory(final String id) {
    final d.s.a.f_2 _stmt = markFollowingReadStatement.a();
    database.b();
    try {
      int _argIndex = 1;
      if (id == null) {
        _stmt.x(_argIndex);
      } else {
        _stmt.n(_argIndex, id);
      }
      _stmt.q();
      database.s();
    } finally {
      database.g();
      markFollowingReadStatement.f(_stmt);
    }
  }

  @Override
  public void deleteFollowingNewsForCategory(final String id) {
    final d.s.a.f_2 _stmt = markAllReadStatement.a();
    database.b();
    try {
      int _argIndex = 1;
      if (id == null) {
        _stmt.x(_argIndex);
      } else {
        _stmt.n(_argIndex, id);
      }
      _stmt.q();
      database.s();
    } finally {
      database.g();
      markAllReadStatement.f(_stmt);
    }
  }
}
