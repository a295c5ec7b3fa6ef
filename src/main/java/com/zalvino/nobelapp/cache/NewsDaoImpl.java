/*
 * Stores news articles in two SQLite tables, news_all and news_following, and reads them back as
 * observable lists. Writes go through insertion adapters and shared update or delete statements
 * that the constructor builds once and keeps in fields. Each write runs inside a database
 * transaction that commits only if the statement finishes without throwing. Reads return LiveData
 * whose compute step runs on the database query executor and turns every cursor row into a
 * NewsItem. The list is computed again whenever the invalidation tracker reports a write to the
 * queried table. The replace and mark-as-read overrides wrap the inherited NewsCache logic in a
 * transaction, so whatever it writes commits as one unit.
 */
package com.zalvino.nobelapp.cache;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.NewsItem;
import com.zalvino.nobelapp.newsreader.entity.RemoteNewsItem;
import com.zalvino.nobelapp.newsreader.entity.StoredNewsItem;

import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class NewsDaoImpl extends NewsCache {
  /**
   * Shared by every adapter, statement and query below. It supplies the transactions, the query
   * executor and the invalidation tracker that refreshes the LiveData results.
   */
  private final RoomDatabase database;

  /**
   * Writes RemoteNewsItem rows into news_all; insertNews uses it.
   */
  private final EntityInsertionAdapter<RemoteNewsItem> allInsertionAdapter;

  /**
   * Writes StoredNewsItem rows into news_following; insertFollowingNews uses it.
   */
  private final EntityInsertionAdapter<StoredNewsItem> followingInsertionAdapter;

  /**
   * Reusable compiled UPDATE on news_all. Callers acquire it, bind the id, execute and then
   * release it in a finally block, so the next caller can reuse the same compiled statement.
   */
  private final SharedSQLiteStatement markAllReadStatement;

  /**
   * Counterpart of markAllReadStatement for news_following; markFollowingNewsRead uses it.
   */
  private final SharedSQLiteStatement markFollowingReadStatement;

  /**
   * Backs clearFollowing, which empties news_following.
   */
  private final SharedSQLiteStatement clearFollowingStatement;

  public NewsDaoImpl(RoomDatabase database) {
    this.database = database;
    this.allInsertionAdapter = new EntityInsertionAdapter<RemoteNewsItem>(database) {
      // Parameter positions 1 to 11 follow the column list in createQuery, so a column added or
      // moved there must be matched here. Nullable string fields bind SQL NULL explicitly instead
      // of passing null to bindString.
      @Override
      public void bind(SupportSQLiteStatement statement, RemoteNewsItem entity) {
        statement.bindLong(1, entity.getUid());
        // The flag is stored as 1 or 0; the read queries turn any nonzero value back into true.
        statement.bindLong(2, entity.isRead() ? 1L : 0L);
        if (entity.getId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getId());
        }
        if (entity.getNewsfeedId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getNewsfeedId());
        }
        if (entity.getNewsfeedName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getNewsfeedName());
        }
        if (entity.getNewsfeedCategoryId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNewsfeedCategoryId());
        }
        // pubDate is a primitive long, so it is never NULL; the read queries sort on it
        // descending, newest first.
        statement.bindLong(7, entity.getPubDate());
        if (entity.getTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDescription());
        }
        if (entity.getLink() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLink());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getImageUrl());
        }
      }

      @Override
      public String createQuery() {
        // If a new row conflicts with an existing key or unique constraint, OR IGNORE skips the
        // new row and keeps the old one, including its isRead value. nullif(?, 0) stores a uid of
        // 0 as NULL instead of a literal 0.
        return "INSERT OR IGNORE INTO `news_all`(`uid`,`isRead`,`id`,`newsfeedId`,`newsfeedName`,`newsfeedCategoryId`,`pubDate`,`title`,`description`,`link`,`imageUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Binds the same eleven columns in the same order as allInsertionAdapter, but targets
    // news_following.
    this.followingInsertionAdapter = new EntityInsertionAdapter<StoredNewsItem>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, StoredNewsItem entity) {
        statement.bindLong(1, entity.getUid());
        statement.bindLong(2, entity.isRead() ? 1L : 0L);
        if (entity.getId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getId());
        }
        if (entity.getNewsfeedId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getNewsfeedId());
        }
        if (entity.getNewsfeedName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getNewsfeedName());
        }
        if (entity.getNewsfeedCategoryId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getNewsfeedCategoryId());
        }
        statement.bindLong(7, entity.getPubDate());
        if (entity.getTitle() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getTitle());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDescription());
        }
        if (entity.getLink() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getLink());
        }
        if (entity.getImageUrl() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getImageUrl());
        }
      }

      @Override
      public String createQuery() {
        // Uses the same conflict handling as news_all: a conflicting row is skipped, not replaced.
        return "INSERT OR IGNORE INTO `news_following`(`uid`,`isRead`,`id`,`newsfeedId`,`newsfeedName`,`newsfeedCategoryId`,`pubDate`,`title`,`description`,`link`,`imageUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.markAllReadStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // A null id binds NULL, and id=NULL matches no row, so nothing is updated.
        final String _query = "UPDATE news_all SET isRead=1 WHERE id=?";
        return _query;
      }
    };
    this.markFollowingReadStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE news_following SET isRead=1 WHERE id=?";
        return _query;
      }
    };
    // This statement is created but never kept or used
    new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM news_all";
        return _query;
      }
    };
    // With no WHERE clause, this statement removes every row of news_following.
    this.clearFollowingStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM news_following";
        return _query;
      }
    };
  }

  /**
   * Returns the number of deleted rows as reported by executeUpdateDelete. If the delete throws,
   * endTransaction rolls back because setTransactionSuccessful was never reached. The shared
   * statement is released in finally in either case.
   */
  @Override
  public int clearFollowing() {
    final SupportSQLiteStatement _stmt = clearFollowingStatement.acquire();
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      clearFollowingStatement.release(_stmt);
    }
  }

  /**
   * Deletes every news_all row whose id is not in ids and returns the number removed. One
   * placeholder is appended per element: ids {"a","b","c"} gives "DELETE FROM news_all WHERE id
   * NOT IN (?,?,?)", with "a", "b" and "c" bound at positions 1 to 3. A null array throws at
   * ids.length.
   */
  @Override
  public int deleteOldNews(final String[] ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM news_all WHERE id NOT IN (");
    final int _inputSize = ids.length;
    // An empty array produces "NOT IN ()". SQLite accepts this and treats it as true for every
    // row, so the whole table is cleared.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement is compiled on each call instead of being shared, because its placeholder
    // count depends on ids.length.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      // A null element binds NULL. Under SQL rules, id NOT IN a list that holds NULL is never
      // true, so any null element means no row is deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Only the execution runs inside the transaction; building the SQL and binding happen before
    // it begins.
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Same as deleteOldNews, but against news_following. The empty-array and null-element rules are
   * the same: an empty array clears the table, and any null element deletes nothing.
   */
  @Override
  public int deleteOldFollowingNews(final String[] ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM news_following WHERE id NOT IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    database.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Reads every row of news_following, not news_all, newest pubDate first. The query has no
   * arguments and is taken from the pool once. Every recompute reuses it.
   */
  @Override
  public LiveData<List<NewsItem>> getAllArticles() {
    final String _sql = "SELECT * FROM news_following ORDER BY pubDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<NewsItem>>(database.getQueryExecutor()) {
      // Created lazily on the first compute. This field keeps it reachable, which matters because
      // the tracker holds it only weakly, so it lives as long as this LiveData source.
      private InvalidationTracker.Observer observer;

      @Override
      protected List<NewsItem> compute() {
        // The null check means the observer is registered once, not on every recompute.
        if (observer == null) {
          observer = new InvalidationTracker.Observer("news_following") {
            @Override
            public void onInvalidated(Set<String> tables) {
              // Any write to news_following marks the data stale and schedules compute() again, so
              // active observers receive a fresh list.
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        // The cursor is closed in finally, even if mapping a row throws.
        final Cursor _cursor = database.query(_statement);
        try {
          // Columns are looked up by name rather than position, so the column order of SELECT *
          // does not matter. A renamed or dropped column makes getColumnIndexOrThrow throw
          // IllegalArgumentException.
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
          // The list is pre-sized to the row count. An empty table gives an empty list, never
          // null.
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
            // Any nonzero stored value counts as read, which matches the 1 or 0 the adapters bind.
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

      // Returns the pooled RoomSQLiteQuery once this source is garbage collected. It is kept until
      // then because every recompute reuses the same bound query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Filters news_following by newsfeedCategoryId, newest first. The id is bound once, before the
   * LiveData exists, so every recompute uses the same value. A null id binds NULL, and
   * newsfeedCategoryId=NULL matches nothing, so that list is always empty.
   */
  @Override
  public LiveData<List<NewsItem>> getArticlesForCategory(final String id) {
    final String _sql = "SELECT * FROM news_following WHERE newsfeedCategoryId=? ORDER BY pubDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return new ComputableLiveData<List<NewsItem>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<NewsItem> compute() {
        if (observer == null) {
          // Watches news_following, the table the query reads, so inserts, deletes and read-marks
          // there trigger a recompute.
          observer = new InvalidationTracker.Observer("news_following") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = database.query(_statement);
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
          // Rows are mapped to NewsItem exactly as in getAllArticles.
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
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Uses the same category filter, ordering and null rule as getArticlesForCategory, but reads
   * news_all.
   */
  @Override
  public LiveData<List<NewsItem>> getArticlesForGroup(final String id) {
    final String _sql = "SELECT * FROM news_all WHERE newsfeedCategoryId=? ORDER BY pubDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    return new ComputableLiveData<List<NewsItem>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<NewsItem> compute() {
        if (observer == null) {
          // Observes only news_all, so writes to news_following do not refresh this list.
          observer = new InvalidationTracker.Observer("news_all") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = database.query(_statement);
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
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Inserts the whole list through the ignore-on-conflict adapter in one transaction. If any
   * insert throws, none of the batch is kept, while rows skipped as conflicts do not fail the
   * batch.
   */
  @Override
  public void insertNews(final List<RemoteNewsItem> news) {
    database.beginTransaction();
    try {
      allInsertionAdapter.insert(news);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * The replacement steps come from NewsCache. This override wraps them in a transaction so the
   * database writes made during the inherited call commit together or roll back together.
   */
  @Override
  public void replaceAllNews(final List<RemoteNewsItem> news) {
    database.beginTransaction();
    try {
      super.replaceAllNews(news);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Wraps the inherited replacement of following news in one transaction, so its writes to this
   * database apply as a unit.
   */
  @Override
  public void replaceFollowingNews(final List<StoredNewsItem> news) {
    database.beginTransaction();
    try {
      super.replaceFollowingNews(news);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Inserts the batch into news_following through the ignore-on-conflict adapter; a throw part way
   * through rolls back the whole batch.
   */
  @Override
  public void insertFollowingNews(final List<StoredNewsItem> news) {
    database.beginTransaction();
    try {
      followingInsertionAdapter.insert(news);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Runs the inherited mark-as-read logic inside one transaction, so any writes it makes through
   * this database commit together.
   */
  @Override
  public void markAsRead(final String newsId) {
    database.beginTransaction();
    try {
      super.markAsRead(newsId);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Sets isRead=1 on news_following rows with the given id; the count of changed rows is
   * discarded. Binding happens inside the try, so the statement is released even if binding fails.
   */
  @Override
  public void markFollowingNewsRead(final String id) {
    final SupportSQLiteStatement _stmt = markFollowingReadStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      markFollowingReadStatement.release(_stmt);
    }
  }

  /**
   * Same as markFollowingNewsRead, but on news_all. The write refreshes getArticlesForGroup
   * results, not the news_following lists.
   */
  @Override
  public void markNewsRead(final String id) {
    final SupportSQLiteStatement _stmt = markAllReadStatement.acquire();
    database.beginTransaction();
    try {
      int _argIndex = 1;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, id);
      }
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      markAllReadStatement.release(_stmt);
    }
  }
}
