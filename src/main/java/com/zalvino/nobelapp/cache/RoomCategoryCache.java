package com.zalvino.nobelapp.cache;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.Category;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements CategoryCache over the Room table categories with hand-built adapters and shared
 * statements. Every write runs inside a database transaction. replaceAll opens an outer
 * transaction, so the inherited clear and insert, whose own transactions nest inside it, commit or
 * roll back together. getCategories returns LiveData that is recomputed on the query executor
 * whenever the invalidation tracker reports a change to categories.
 */
public final class RoomCategoryCache extends CategoryCache {
  private final RoomDatabase database;

  /**
   * Writes every Category column with INSERT OR REPLACE, so a row that conflicts on uid is
   * replaced instead of failing.
   */
  private final EntityInsertionAdapter<Category> insertionAdapter;

  /**
   * Reused statement deleting every category row; each acquire must be paired with a release.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * Reused update of one category's flag: parameter 1 is the flag, parameter 2 is the uid.
   */
  private final SharedSQLiteStatement setFollowingStatement;

  public RoomCategoryCache(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Category>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `categories`(`uid`,`categoryId`,`categoryName`,`categoryDescription`,`followingOnly`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Category value) {
        // The uid is bound as given, with no nullif unlike the countries insert, so a uid of 0 is
        // stored as 0.
        stmt.bindLong(1, value.getUid());
        // Null strings are bound as SQL NULL because bindString does not accept null.
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        final int _tmp;
        // Stored as 1 or 0; getCategories reads any non-zero value back as true.
        _tmp = value.isFollowingOnly() ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
    // The update adapter is built but never kept.
    new EntityDeletionOrUpdateAdapter<Category>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `categories` SET `uid` = ?,`categoryId` = ?,`categoryName` = ?,`categoryDescription` = ?,`followingOnly` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Category value) {
        stmt.bindLong(1, value.getUid());
        if (value.getId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.isFollowingOnly() ? 1 : 0);
        stmt.bindLong(6, value.getUid());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM categories";
        return _query;
      }
    };
    this.setFollowingStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE categories SET followingOnly=? WHERE uid=?";
      }
    };
  }

  @Override
  public void insert(final List<Category> categories) {
    // The whole list goes in one transaction, so a failure partway leaves no rows from this call.
    database.beginTransaction();
    try {
      insertionAdapter.insert(categories);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void replaceAll(final List<Category> categories) {
    // Outer transaction: any failure in the inherited clear or insert undoes the whole
    // replacement.
    database.beginTransaction();
    try {
      super.replaceAll(categories);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  void clear() {
    // Acquired before the transaction and released in finally after it ends, so the statement
    // returns to the pool even when the delete throws.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public void setFollowingOnly(final int categoryUid, final boolean isFollowing) {
    final SupportSQLiteStatement _stmt = setFollowingStatement.acquire();
    database.beginTransaction();
    try {
      final int _tmp;
      // Example: setFollowingOnly(7, true) binds 1 and 7, giving UPDATE categories SET
      // followingOnly=1 WHERE uid=7; an unknown uid updates no rows and does not fail.
      _tmp = isFollowing ? 1 : 0;
      _stmt.bindLong(1, _tmp);
      _stmt.bindLong(2, categoryUid);
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      setFollowingStatement.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Category>> getCategories() {
    final String _sql = "SELECT * FROM categories";
    // The query has no bind arguments, hence the count of 0; it is released only in finalize
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Category>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<Category> compute() {
        // The observer is created on the first compute and registered weakly, so the tracker does
        // not keep it alive. Each later change to categories calls invalidate, which runs compute
        // again.
        if (observer == null) {
          observer = new InvalidationTracker.Observer("categories") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          // Indexes are resolved by name once per query; getColumnIndexOrThrow fails if a column
          // is missing.
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("categoryName");
          final int _cursorIndexOfCategoryDescription = _cursor.getColumnIndexOrThrow("categoryDescription");
          final int _cursorIndexOfFollowingOnly = _cursor.getColumnIndexOrThrow("followingOnly");
          // Sized from the row count; an empty table yields an empty list, not null.
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Category _item;
            _item = new Category();
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            _item.setId(_tmpCategoryId);
            final String _tmpCategoryName;
            _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            _item.setName(_tmpCategoryName);
            final String _tmpCategoryDescription;
            _tmpCategoryDescription = _cursor.getString(_cursorIndexOfCategoryDescription);
            _item.setDescription(_tmpCategoryDescription);
            final boolean _tmpFollowingOnly;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFollowingOnly);
            _tmpFollowingOnly = _tmp != 0;
            _item.setFollowingOnly(_tmpFollowingOnly);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed even when mapping a row throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
