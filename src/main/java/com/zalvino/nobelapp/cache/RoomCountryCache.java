package com.zalvino.nobelapp.cache;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.Country;

import d.r.i;
import d.r.j;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class RoomCountryCache extends CountryCache {
  private final d.r.f_2 database;

  private final d.r.c_2<Country> insertionAdapter;

  private final j deleteAllStatement;

  public RoomCountryCache(final d.r.f_2 database) {
    this.database = database;
    this.insertionAdapter = new d.r.c_2<Country>(database) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `countries`(`uid`,`language`,`languageFull`,`country`,`included`,`isDeviceLanguage`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void g(d.s.a.f_2 stmt, Country value) {
        stmt.Y(1, value.getUid());
        if (value.getLanguage() == null) {
          stmt.x(2);
        } else {
          stmt.n(2, value.getLanguage());
        }
        if (value.getLanguageFull() == null) {
          stmt.x(3);
        } else {
          stmt.n(3, value.getLanguageFull());
        }
        if (value.getCountry() == null) {
          stmt.x(4);
        } else {
          stmt.n(4, value.getCountry());
        }
        final int _tmp;
        _tmp = value.isIncluded() ? 1 : 0;
        stmt.Y(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDeviceLanguage() ? 1 : 0;
        stmt.Y(6, _tmp_1);
      }
    };
    this.deleteAllStatement = new j(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM countries";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<Country> countries) {
    database.b();
    try {
      insertionAdapter.h(countries);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void replaceAll(final List<Country> countries) {
    database.b();
    try {
      super.replaceAll(countries);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void clear() {
    final d.s.a.f_2 _stmt = deleteAllStatement.a();
    database.b();
    try {
      _stmt.q();
      database.s();
    } finally {
      database.g();
      deleteAllStatement.f(_stmt);
    }
  }

  @Override
  public LiveData<List<Country>> getCountries() {
    final String _sql = "SELECT * FROM countries";
    final i _statement = i.l(_sql, 0);
    return new androidx.lifecycle.c_2<List<Country>>(database.k()) {
      private d.r.d_2.c_2 observer;

      @Override
      protected List<Country> a() {
        if (observer == null) {
          observer = new d.r.d_2.c_2("countries") {
            @Override
            public void a(Set<String> tables) {
              c();
            }
          };
          database.i().b(observer);
        }
        final Cursor _cursor = database.q(_statement);
        try {
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("language");
          final int _cursorIndexOfLanguageFull = _cursor.getColumnIndexOrThrow("languageFull");
          final int _cursorIndexOfCountry = _cursor.getColumnIndexOrThrow("country");
          final int _cursorIndexOfIncluded = _cursor.getColumnIndexOrThrow("included");
          final int _cursorIndexOfIsDeviceLanguage = _cursor.getColumnIndexOrThrow("isDeviceLanguage");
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
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.u();
      }
    }.b();
  }
}
