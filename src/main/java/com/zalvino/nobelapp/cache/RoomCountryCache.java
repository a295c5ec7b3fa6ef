package com.zalvino.nobelapp.cache;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.Country;

import androidx.lifecycle.ComputableLiveData;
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
 * Implements CountryCache over the Room table countries in the same way as the category store,
 * with two flags and no follow update. Inserts and deletes run in their own transactions, and
 * replaceAll wraps the inherited clear and insert in one outer transaction. getCountries returns
 * LiveData that recomputes on the query executor whenever countries is invalidated.
 */
public final class RoomCountryCache extends CountryCache {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Country> insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public RoomCountryCache(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Country>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL in place of a uid of 0 and leaves key assignment to the table.
        // A non-zero uid is written as given and, under OR REPLACE, replaces any row it conflicts
        // with.
        return "INSERT OR REPLACE INTO `countries`(`uid`,`language`,`languageFull`,`country`,`included`,`isDeviceLanguage`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Country value) {
        // Parameter numbers follow the column list: uid, language, languageFull, country,
        // included, isDeviceLanguage.
        stmt.bindLong(1, value.getUid());
        if (value.getLanguage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getLanguage());
        }
        if (value.getLanguageFull() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLanguageFull());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCountry());
        }
        final int _tmp;
        // Both flags are stored as 1 or 0 and read back as true for any non-zero value.
        _tmp = value.isIncluded() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDeviceLanguage() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM countries";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<Country> countries) {
    // One transaction for the whole list; if any row throws, none of this call's rows are kept.
    database.beginTransaction();
    try {
      insertionAdapter.insert(countries);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void replaceAll(final List<Country> countries) {
    // clear and insert each begin nested transactions here, so a failing insert also undoes the
    // delete.
    database.beginTransaction();
    try {
      super.replaceAll(countries);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void clear() {
    // Taken from the shared pool before the transaction and returned in finally, even if the
    // delete throws.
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
  public LiveData<List<Country>> getCountries() {
    final String _sql = "SELECT * FROM countries";
    // No bind arguments, hence 0; the query is released in finalize when the computer is
    // collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Country>>(database.getQueryExecutor()) {
      private InvalidationTracker.Observer observer;

      @Override
      protected List<Country> compute() {
        // Registered on the first compute only and weakly. Each invalidation of countries reruns
        // compute.
        if (observer == null) {
          observer = new InvalidationTracker.Observer("countries") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          database.getInvalidationTracker().addWeakObserver(observer);
        }
        final Cursor _cursor = database.query(_statement);
        try {
          // Columns are resolved by name, so the column order of SELECT * does not matter; a
          // missing column throws.
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
          final int _cursorIndexOfLanguageFull = _cursor.getColumnIndexOrThrow("languageFull");
          final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
          final int _cursorIndexOfIncluded = _cursor.getColumnIndexOrThrow("included");
          final int _cursorIndexOfIsDeviceLanguage = _cursor.getColumnIndexOrThrow("isDeviceLanguage");
          // An empty table gives an empty list.
          final List<Country> _result = new ArrayList<Country>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Country _item;
            _item = new Country();
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpLanguage;
            _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
            _item.setLanguage(_tmpLanguage);
            final String _tmpLanguageFull;
            _tmpLanguageFull = _cursor.getString(_cursorIndexOfLanguageFull);
            _item.setLanguageFull(_tmpLanguageFull);
            final String _tmpCountry;
            _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
            _item.setCountry(_tmpCountry);
            final boolean _tmpIncluded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIncluded);
            _tmpIncluded = _tmp != 0;
            _item.setIncluded(_tmpIncluded);
            final boolean _tmpIsDeviceLanguage;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDeviceLanguage);
            _tmpIsDeviceLanguage = _tmp_1 != 0;
            _item.setDeviceLanguage(_tmpIsDeviceLanguage);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed in finally so an exception while mapping does not leak the cursor.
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
