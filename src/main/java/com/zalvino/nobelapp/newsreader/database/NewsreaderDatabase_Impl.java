package com.zalvino.nobelapp.newsreader.database;

import android.os.Build;

import com.zalvino.nobelapp.cache.CategoryCache;
import com.zalvino.nobelapp.cache.CountryCache;
import com.zalvino.nobelapp.cache.NewsCache;
import com.zalvino.nobelapp.cache.NewsProviderDao;
import com.zalvino.nobelapp.cache.NewsDaoImpl;
import com.zalvino.nobelapp.cache.RoomCategoryCache;
import com.zalvino.nobelapp.cache.RoomCountryCache;
import com.zalvino.nobelapp.cache.NewsProviderDaoImpl;

import d.r.h;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class NewsreaderDatabase_Impl extends NewsreaderDatabase {
  private volatile NewsProviderDao newsItemDao;

  private volatile CategoryCache categoryDao;

  private volatile NewsCache countryDao;

  private volatile CountryCache feedItemDao;

  @Override
  public void c() {
    super.a();
    final d.s.a.b _db = super.j().b();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.m("PRAGMA foreign_keys = FALSE");
      }
      super.b();
      if (_supportsDeferForeignKeys) {
        _db.m("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.m("DELETE FROM `categories`");
      _db.m("DELETE FROM `feed_items`");
      _db.m("DELETE FROM `news_following`");
      _db.m("DELETE FROM `news_all`");
      _db.m("DELETE FROM `countries`");
      super.s();
    } finally {
      super.g();
      if (!_supportsDeferForeignKeys) {
        _db.m("PRAGMA foreign_keys = TRUE");
      }
      _db.n0("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.J()) {
        _db.m("VACUUM");
      }
    }
  }

  @Override
  protected d.r.d_2 e() {
    return new d.r.d_2(this, "categories","feed_items","news_following","news_all","countries");
  }

  @Override
  protected d.s.a.c_2 f(d.r.a _configuration) {
    final h _openCallback = new h(_configuration, new h.a(1) {
      @Override
      public void a(d.s.a.b _db) {
        _db.m("CREATE TABLE IF NOT EXISTS `categories` (`uid` INTEGER NOT NULL, `categoryId` TEXT, `categoryName` TEXT, `categoryDescription` TEXT, `followingOnly` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.m("CREATE  INDEX `index_categories_categoryId` ON `categories` (`categoryId`)");
        _db.m("CREATE TABLE IF NOT EXISTS `feed_items` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryUID` INTEGER NOT NULL, `newsfeedId` TEXT, `categoryId` TEXT, `newsfeedName` TEXT, `newsfeedDescription` TEXT, `defaultImageUrl` TEXT, `language` TEXT, `languageFull` TEXT, `latestItemTitle` TEXT, `latestItemPubDate` TEXT, `following` INTEGER NOT NULL, FOREIGN KEY(`categoryUID`) REFERENCES `categories`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.m("CREATE  INDEX `index_feed_items_categoryUID` ON `feed_items` (`categoryUID`)");
        _db.m("CREATE TABLE IF NOT EXISTS `news_following` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isRead` INTEGER NOT NULL, `id` TEXT, `newsfeedId` TEXT, `newsfeedName` TEXT, `newsfeedCategoryId` TEXT, `pubDate` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `link` TEXT, `imageUrl` TEXT)");
        _db.m("CREATE  INDEX `index_news_following_newsfeedCategoryId` ON `news_following` (`newsfeedCategoryId`)");
        _db.m("CREATE UNIQUE INDEX `index_news_following_id` ON `news_following` (`id`)");
        _db.m("CREATE TABLE IF NOT EXISTS `news_all` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isRead` INTEGER NOT NULL, `id` TEXT, `newsfeedId` TEXT, `newsfeedName` TEXT, `newsfeedCategoryId` TEXT, `pubDate` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `link` TEXT, `imageUrl` TEXT)");
        _db.m("CREATE  INDEX `index_news_all_newsfeedCategoryId` ON `news_all` (`newsfeedCategoryId`)");
        _db.m("CREATE UNIQUE INDEX `index_news_all_id` ON `news_all` (`id`)");
        _db.m("CREATE TABLE IF NOT EXISTS `countries` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `language` TEXT, `languageFull` TEXT, `country` TEXT, `included` INTEGER NOT NULL, `isDeviceLanguage` INTEGER NOT NULL)");
        _db.m("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.m("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1e3c9897cf8f5e21202d6a764065790c\")");
      }

      @Override
      public void b(d.s.a.b _db) {
        _db.m("DROP TABLE IF EXISTS `categories`");
        _db.m("DROP TABLE IF EXISTS `feed_items`");
        _db.m("DROP TABLE IF EXISTS `news_following`");
        _db.m("DROP TABLE IF EXISTS `news_all`");
        _db.m("DROP TABLE IF EXISTS `countries`");
      }

      @Override
      protected void c(d.s.a.b _db) {
        if (NewsreaderDatabase_Impl.this.g != null) {
          final int _size = NewsreaderDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            NewsreaderDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(d.s.a.b _db) {
        NewsreaderDatabase_Impl.this.a_4 = _db;
        _db.m("PRAGMA foreign_keys = ON");
        NewsreaderDatabase_Impl.this.n(_db);
        if (NewsreaderDatabase_Impl.this.g != null) {
          final int _size = NewsreaderDatabase_Impl.this.g.size();
          for (int _i = 0; _i < _size; _i++) {
            NewsreaderDatabase_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void e(d.s.a.b _db) {
        final HashMap<String, d.r.l.b.a> _columnsCategories = new HashMap<String, d.r.l.b.a>(5);
        _columnsCategories.put("uid", new d.r.l.b.a("uid", "INTEGER", true, 1));
        _columnsCategories.put("categoryId", new d.r.l.b.a("categoryId", "TEXT", false, 0));
        _columnsCategories.put("categoryName", new d.r.l.b.a("categoryName", "TEXT", false, 0));
        _columnsCategories.put("categoryDescription", new d.r.l.b.a("categoryDescription", "TEXT", false, 0));
        _columnsCategories.put("followingOnly", new d.r.l.b.a("followingOnly", "INTEGER", true, 0));
        final HashSet<d.r.l.b.b_2> _foreignKeysCategories = new HashSet<d.r.l.b.b_2>(0);
        final HashSet<d.r.l.b.d_2> _indicesCategories = new HashSet<d.r.l.b.d_2>(1);
        _indicesCategories.add(new d.r.l.b.d_2("index_categories_categoryId", false, Arrays.asList("categoryId")));
        final d.r.l.b _infoCategories = new d.r.l.b("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final d.r.l.b _existingCategories = d.r.l.b.a(_db, "categories");
        if (!_infoCategories.equals(_existingCategories)) {
          throw new IllegalStateException("Migration didn't properly handle categories(com.zalvino.nobelapp.newsreader.entity.Category).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, d.r.l.b.a> _columnsFeedItems = new HashMap<String, d.r.l.b.a>(12);
        _columnsFeedItems.put("uid", new d.r.l.b.a("uid", "INTEGER", true, 1));
        _columnsFeedItems.put("categoryUID", new d.r.l.b.a("categoryUID", "INTEGER", true, 0));
        _columnsFeedItems.put("newsfeedId", new d.r.l.b.a("newsfeedId", "TEXT", false, 0));
        _columnsFeedItems.put("categoryId", new d.r.l.b.a("categoryId", "TEXT", false, 0));
        _columnsFeedItems.put("newsfeedName", new d.r.l.b.a("newsfeedName", "TEXT", false, 0));
        _columnsFeedItems.put("newsfeedDescription", new d.r.l.b.a("newsfeedDescription", "TEXT", false, 0));
        _columnsFeedItems.put("defaultImageUrl", new d.r.l.b.a("defaultImageUrl", "TEXT", false, 0));
        _columnsFeedItems.put("language", new d.r.l.b.a("language", "TEXT", false, 0));
        _columnsFeedItems.put("languageFull", new d.r.l.b.a("languageFull", "TEXT", false, 0));
        _columnsFeedItems.put("latestItemTitle", new d.r.l.b.a("latestItemTitle", "TEXT", false, 0));
        _columnsFeedItems.put("latestItemPubDate", new d.r.l.b.a("latestItemPubDate", "TEXT", false, 0));
        _columnsFeedItems.put("following", new d.r.l.b.a("following", "INTEGER", true, 0));
        final HashSet<d.r.l.b.b_2> _foreignKeysFeedItems = new HashSet<d.r.l.b.b_2>(1);
        _foreignKeysFeedItems.add(new d.r.l.b.b_2("categories", "CASCADE", "NO ACTION", Arrays.asList("categoryUID"), Arrays.asList("uid")));
        final HashSet<d.r.l.b.d_2> _indicesFeedItems = new HashSet<d.r.l.b.d_2>(1);
        _indicesFeedItems.add(new d.r.l.b.d_2("index_feed_items_categoryUID", false, Arrays.asList("categoryUID")));
        final d.r.l.b _infoFeedItems = new d.r.l.b("feed_items", _columnsFeedItems, _foreignKeysFeedItems, _indicesFeedItems);
        final d.r.l.b _existingFeedItems = d.r.l.b.a(_db, "feed_items");
        if (!_infoFeedItems.equals(_existingFeedItems)) {
          throw new IllegalStateException("Migration didn't properly handle feed_items(com.zalvino.nobelapp.newsreader.entity.NewsProvider).\n"
                  + " Expected:\n" + _infoFeedItems + "\n"
                  + " Found:\n" + _existingFeedItems);
        }
        final HashMap<String, d.r.l.b.a> _columnsNewsFollowing = new HashMap<String, d.r.l.b.a>(11);
        _columnsNewsFollowing.put("uid", new d.r.l.b.a("uid", "INTEGER", true, 1));
        _columnsNewsFollowing.put("isRead", new d.r.l.b.a("isRead", "INTEGER", true, 0));
        _columnsNewsFollowing.put("id", new d.r.l.b.a("id", "TEXT", false, 0));
        _columnsNewsFollowing.put("newsfeedId", new d.r.l.b.a("newsfeedId", "TEXT", false, 0));
        _columnsNewsFollowing.put("newsfeedName", new d.r.l.b.a("newsfeedName", "TEXT", false, 0));
        _columnsNewsFollowing.put("newsfeedCategoryId", new d.r.l.b.a("newsfeedCategoryId", "TEXT", false, 0));
        _columnsNewsFollowing.put("pubDate", new d.r.l.b.a("pubDate", "INTEGER", true, 0));
        _columnsNewsFollowing.put("title", new d.r.l.b.a("title", "TEXT", false, 0));
        _columnsNewsFollowing.put("description", new d.r.l.b.a("description", "TEXT", false, 0));
        _columnsNewsFollowing.put("link", new d.r.l.b.a("link", "TEXT", false, 0));
        _columnsNewsFollowing.put("imageUrl", new d.r.l.b.a("imageUrl", "TEXT", false, 0));
        final HashSet<d.r.l.b.b_2> _foreignKeysNewsFollowing = new HashSet<d.r.l.b.b_2>(0);
        final HashSet<d.r.l.b.d_2> _indicesNewsFollowing = new HashSet<d.r.l.b.d_2>(2);
        _indicesNewsFollowing.add(new d.r.l.b.d_2("index_news_following_newsfeedCategoryId", false, Arrays.asList("newsfeedCategoryId")));
        _indicesNewsFollowing.add(new d.r.l.b.d_2("index_news_following_id", true, Arrays.asList("id")));
        final d.r.l.b _infoNewsFollowing = new d.r.l.b("news_following", _columnsNewsFollowing, _foreignKeysNewsFollowing, _indicesNewsFollowing);
        final d.r.l.b _existingNewsFollowing = d.r.l.b.a(_db, "news_following");
        if (!_infoNewsFollowing.equals(_existingNewsFollowing)) {
          throw new IllegalStateException("Migration didn't properly handle news_following(com.zalvino.nobelapp.newsreader.entity.FollowingNewsItem).\n"
                  + " Expected:\n" + _infoNewsFollowing + "\n"
                  + " Found:\n" + _existingNewsFollowing);
        }
        final HashMap<String, d.r.l.b.a> _columnsNewsAll = new HashMap<String, d.r.l.b.a>(11);
        _columnsNewsAll.put("uid", new d.r.l.b.a("uid", "INTEGER", true, 1));
        _columnsNewsAll.put("isRead", new d.r.l.b.a("isRead", "INTEGER", true, 0));
        _columnsNewsAll.put("id", new d.r.l.b.a("id", "TEXT", false, 0));
        _columnsNewsAll.put("newsfeedId", new d.r.l.b.a("newsfeedId", "TEXT", false, 0));
        _columnsNewsAll.put("newsfeedName", new d.r.l.b.a("newsfeedName", "TEXT", false, 0));
        _columnsNewsAll.put("newsfeedCategoryId", new d.r.l.b.a("newsfeedCategoryId", "TEXT", false, 0));
        _columnsNewsAll.put("pubDate", new d.r.l.b.a("pubDate", "INTEGER", true, 0));
        _columnsNewsAll.put("title", new d.r.l.b.a("title", "TEXT", false, 0));
        _columnsNewsAll.put("description", new d.r.l.b.a("description", "TEXT", false, 0));
        _columnsNewsAll.put("link", new d.r.l.b.a("link", "TEXT", false, 0));
        _columnsNewsAll.put("imageUrl", new d.r.l.b.a("imageUrl", "TEXT", false, 0));
        final HashSet<d.r.l.b.b_2> _foreignKeysNewsAll = new HashSet<d.r.l.b.b_2>(0);
        final HashSet<d.r.l.b.d_2> _indicesNewsAll = new HashSet<d.r.l.b.d_2>(2);
        _indicesNewsAll.add(new d.r.l.b.d_2("index_news_all_newsfeedCategoryId", false, Arrays.asList("newsfeedCategoryId")));
        _indicesNewsAll.add(new d.r.l.b.d_2("index_news_all_id", true, Arrays.asList("id")));
        final d.r.l.b _infoNewsAll = new d.r.l.b("news_all", _columnsNewsAll, _foreignKeysNewsAll, _indicesNewsAll);
        final d.r.l.b _existingNewsAll = d.r.l.b.a(_db, "news_all");
        if (!_infoNewsAll.equals(_existingNewsAll)) {
          throw new IllegalStateException("Migration didn't properly handle news_all(com.zalvino.nobelapp.newsreader.entity.RegularNewsItem).\n"
                  + " Expected:\n" + _infoNewsAll + "\n"
                  + " Found:\n" + _existingNewsAll);
        }
        final HashMap<String, d.r.l.b.a> _columnsCountries = new HashMap<String, d.r.l.b.a>(6);
        _columnsCountries.put("uid", new d.r.l.b.a("uid", "INTEGER", true, 1));
        _columnsCountries.put("language", new d.r.l.b.a("language", "TEXT", false, 0));
        _columnsCountries.put("languageFull", new d.r.l.b.a("languageFull", "TEXT", false, 0));
        _columnsCountries.put("country", new d.r.l.b.a("country", "TEXT", false, 0));
        _columnsCountries.put("included", new d.r.l.b.a("included", "INTEGER", true, 0));
        _columnsCountries.put("isDeviceLanguage", new d.r.l.b.a("isDeviceLanguage", "INTEGER", true, 0));
        final HashSet<d.r.l.b.b_2> _foreignKeysCountries = new HashSet<d.r.l.b.b_2>(0);
        final HashSet<d.r.l.b.d_2> _indicesCountries = new HashSet<d.r.l.b.d_2>(0);
        final d.r.l.b _infoCountries = new d.r.l.b("countries", _columnsCountries, _foreignKeysCountries, _indicesCountries);
        final d.r.l.b _existingCountries = d.r.l.b.a(_db, "countries");
        if (!_infoCountries.equals(_existingCountries)) {
          throw new IllegalStateException("Migration didn't properly handle countries(com.zalvino.nobelapp.newsreader.entity.Country).\n"
                  + " Expected:\n" + _infoCountries + "\n"
                  + " Found:\n" + _existingCountries);
        }
      }
    }, "1e3c9897cf8f5e21202d6a764065790c", "b522298e44710279899a0596835c2d1b");
    final d.s.a.c_2.b.a _sqliteConfig = d.s.a.c_2.b.a(_configuration.b);
    _sqliteConfig.c(_configuration.c);
    _sqliteConfig.b(_openCallback);
    final d.s.a.c_2 _helper = _configuration.a.a(_sqliteConfig.a());
    return _helper;
  }

  @Override
  public CategoryCache categoryDao() {
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new RoomCategoryCache(this);
        }
        return categoryDao;
      }
    }
  }

  @Override
  public CountryCache feedItemDao() {
    if (feedItemDao != null) {
      return feedItemDao;
    } else {
      synchronized(this) {
        if(feedItemDao == null) {
          feedItemDao = new RoomCountryCache(this);
        }
        return feedItemDao;
      }
    }
  }

  @Override
  public NewsCache countryDao() {
    if (countryDao != null) {
      return countryDao;
    } else {
      synchronized(this) {
        if(countryDao == null) {
          countryDao = new NewsDaoImpl(this);
        }
        return countryDao;
      }
    }
  }

  @Override
  public NewsProviderDao newsItemDao() {
    if (newsItemDao != null) {
      return newsItemDao;
    } else {
      synchronized(this) {
        if(newsItemDao == null) {
          newsItemDao = new NewsProviderDaoImpl(this);
        }
        return newsItemDao;
      }
    }
  }
}
