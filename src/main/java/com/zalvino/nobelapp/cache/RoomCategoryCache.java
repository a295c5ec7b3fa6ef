package com.zalvino.nobelapp.cache;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.Category;

import d.r.i;
import d.r.j;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class RoomCategoryCache extends CategoryCache {
  private final d.r.f_2 database;

  private final d.r.c_2<Category> insertionAdapter;

  private final j deleteAllStatement;

  private final j setFollowingStatement;

  public RoomCategoryCache(final d.r.f_2 database) {
    this.database = database;
    this.insertionAdapter = new d.r.c_2<Category>(database) {
      @Override
      public String d() {
        return "INSERT OR REPLACE INTO `categories`(`uid`,`categoryId`,`categoryName`,`categoryDescription`,`followingOnly`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void g(d.s.a.f_2 stmt, Category value) {
        stmt.Y(1, value.getUid());
        if (value.getCategoryId() == null) {
          stmt.x(2);
        } else {
          stmt.n(2, value.getCategoryId());
        }
        if (value.getCategoryName() == null) {
          stmt.x(3);
        } else {
          stmt.n(3, value.getCategoryName());
        }
        if (value.getCategoryDescription() == null) {
          stmt.x(4);
        } else {
          stmt.n(4, value.getCategoryDescription());
        }
        final int _tmp;
        _tmp = value.isFollowingOnly() ? 1 : 0;
        stmt.Y(5, _tmp);
      }
    };
    // The update adapter is built but never kept.
    new d.r.b<Category>(database) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `categories` SET `uid` = ?,`categoryId` = ?,`categoryName` = ?,`categoryDescription` = ?,`followingOnly` = ? WHERE `uid` = ?";
      }
    };
    this.deleteAllStatement = new j(database) {
      @Override
      public String d() {
        final String _query = "DELETE FROM categories";
        return _query;
      }
    };
    this.setFollowingStatement = new j(database) {
      @Override
      public String d() {
        return "UPDATE categories SET followingOnly=? WHERE uid=?";
      }
    };
  }

  @Override
  public void insert(final List<Category> categories) {
    database.b();
    try {
      insertionAdapter.h(categories);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  public void replaceAll(final List<Category> categories) {
    database.b();
    try {
      super.replaceAll(categories);
      database.s();
    } finally {
      database.g();
    }
  }

  @Override
  void clear() {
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
  public void setFollowingOnly(final int categoryUid, final boolean isFollowing) {
    final d.s.a.f_2 _stmt = setFollowingStatement.a();
    database.b();
    try {
      final int _tmp;
      _tmp = isFollowing ? 1 : 0;
      _stmt.Y(1, _tmp);
      _stmt.Y(2, categoryUid);
      _stmt.q();
      database.s();
    } finally {
      database.g();
      setFollowingStatement.f(_stmt);
    }
  }

  @Override
  public LiveData<List<Category>> getCategories() {
    final String _sql = "SELECT * FROM categories";
    final i _statement = i.l(_sql, 0);
    return new androidx.lifecycle.c_2<List<Category>>(database.k()) {
      private d.r.d_2.c_2 observer;

      @Override
      protected List<Category> a() {
        if (observer == null) {
          observer = new d.r.d_2.c_2("categories") {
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
          final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("categoryId");
          final int _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("categoryName");
          final int _cursorIndexOfCategoryDescription = _cursor.getColumnIndexOrThrow("categoryDescription");
          final int _cursorIndexOfFollowingOnly = _cursor.getColumnIndexOrThrow("followingOnly");
          final List<Category> _result = new ArrayList<Category>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Category _item;
            _item = new Category();
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpCategoryId;
            _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            _item.setCategoryId(_tmpCategoryId);
            final String _tmpCategoryName;
            _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
            _item.setCategoryName(_tmpCategoryName);
            final String _tmpCategoryDescription;
            _tmpCategoryDescription = _cursor.getString(_cursorIndexOfCategoryDescription);
            _item.setCategoryDescription(_tmpCategoryDescription);
            final boolean _tmpFollowingOnly;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfFollowingOnly);
            _tmpFollowingOnly = _tmp != 0;
            _item.setFollowingOnly(_tmpFollowingOnly);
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
