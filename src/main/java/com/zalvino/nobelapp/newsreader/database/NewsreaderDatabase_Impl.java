/*
 * Backs the abstract NewsreaderDatabase with concrete SQLite schema handling and DAO objects for
 * five tables: categories, feed_items, news_following, news_all and countries. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops, opens and validates those tables, then
 * hands it to the configured SQLite helper factory. createInvalidationTracker lists the same
 * tables so observers are told when any of them changes. Each DAO accessor builds its object
 * lazily, once per database instance, under a lock on this object. clearAllTables empties every
 * table in one transaction and then compacts the file.
 */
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

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class NewsreaderDatabase_Impl extends NewsreaderDatabase {
  /**
   * Each DAO field is volatile so the unlocked first read in its accessor sees a fully built
   * object written by another thread; a field stays null until its accessor is first called.
   */
  private volatile NewsProviderDao newsProviderDao;

  private volatile CategoryCache categoryDao;

  private volatile NewsCache newsDao;

  private volatile CountryCache countryDao;

  /**
   * Deletes every row but keeps the tables. assertNotMainThread makes Room reject a call from the
   * main thread unless main-thread queries were allowed on the builder.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // With deferred checks, the order of the deletes below cannot fail midway on the
        // feed_items → categories reference.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deleting categories first also cascades to the matching feed_items rows while foreign keys
      // are on; the explicit feed_items delete then removes anything left, such as rows whose
      // category was already missing.
      _db.execSQL("DELETE FROM `categories`");
      _db.execSQL("DELETE FROM `feed_items`");
      _db.execSQL("DELETE FROM `news_following`");
      _db.execSQL("DELETE FROM `news_all`");
      _db.execSQL("DELETE FROM `countries`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a delete throws; if setTransactionSuccessful was never
      // reached, every delete is rolled back together.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Foreign keys are re-enabled here only on the older path that switched them off, so
        // enforcement resumes even after a failure.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint copies the write-ahead log back into the main file. The cursor is closed
      // at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside an open transaction, so it runs only when none is active; it
      // rebuilds the file to give back the pages freed by the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the tables created below; writes to any of them are reported to
    // observers that query that table.
    return new InvalidationTracker(this, "categories","feed_items","news_following","news_all","countries");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
    // Version 1 of the schema. RoomOpenHelper calls createAllTables when the file is first
    // created, validateMigration to check the schema after a migration, and onOpen every time the
    // database is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Unlike the other four tables, categories declares no AUTOINCREMENT on uid. The index on
        // categoryId speeds lookups by that text id but does not make it unique.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`uid` INTEGER NOT NULL, `categoryId` TEXT, `categoryName` TEXT, `categoryDescription` TEXT, `followingOnly` INTEGER NOT NULL, PRIMARY KEY(`uid`))");
        _db.execSQL("CREATE  INDEX `index_categories_categoryId` ON `categories` (`categoryId`)");
        // feed_items rows point at categories.uid with ON DELETE CASCADE, so deleting a category
        // removes its providers. This works only because onOpen turns foreign keys on; the
        // categoryUID index keeps the cascade and per-category queries from scanning the whole
        // table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feed_items` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `categoryUID` INTEGER NOT NULL, `newsfeedId` TEXT, `categoryId` TEXT, `newsfeedName` TEXT, `newsfeedDescription` TEXT, `defaultImageUrl` TEXT, `language` TEXT, `languageFull` TEXT, `latestItemTitle` TEXT, `latestItemPubDate` TEXT, `following` INTEGER NOT NULL, FOREIGN KEY(`categoryUID`) REFERENCES `categories`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_feed_items_categoryUID` ON `feed_items` (`categoryUID`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `news_following` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isRead` INTEGER NOT NULL, `id` TEXT, `newsfeedId` TEXT, `newsfeedName` TEXT, `newsfeedCategoryId` TEXT, `pubDate` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `link` TEXT, `imageUrl` TEXT)");
        _db.execSQL("CREATE  INDEX `index_news_following_newsfeedCategoryId` ON `news_following` (`newsfeedCategoryId`)");
        // The unique index on id stops two rows with the same id from coexisting in
        // news_following; SQLite still allows several rows whose id is NULL. news_all follows the
        // same rule below.
        _db.execSQL("CREATE UNIQUE INDEX `index_news_following_id` ON `news_following` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `news_all` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `isRead` INTEGER NOT NULL, `id` TEXT, `newsfeedId` TEXT, `newsfeedName` TEXT, `newsfeedCategoryId` TEXT, `pubDate` INTEGER NOT NULL, `title` TEXT, `description` TEXT, `link` TEXT, `imageUrl` TEXT)");
        _db.execSQL("CREATE  INDEX `index_news_all_newsfeedCategoryId` ON `news_all` (`newsfeedCategoryId`)");
        _db.execSQL("CREATE UNIQUE INDEX `index_news_all_id` ON `news_all` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `countries` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `language` TEXT, `languageFull` TEXT, `country` TEXT, `included` INTEGER NOT NULL, `isDeviceLanguage` INTEGER NOT NULL)");
        // The fixed row in room_master_table stores the same identity hash that is passed to
        // RoomOpenHelper, which compares the two on open to detect a schema that does not match
        // this code.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"1e3c9897cf8f5e21202d6a764065790c\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the five app tables but not room_master_table. When the schema is rebuilt rather
        // than migrated, createAllTables runs afterwards to recreate them.
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        _db.execSQL("DROP TABLE IF EXISTS `feed_items`");
        _db.execSQL("DROP TABLE IF EXISTS `news_following`");
        _db.execSQL("DROP TABLE IF EXISTS `news_all`");
        _db.execSQL("DROP TABLE IF EXISTS `countries`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks registered on the builder, such as the one added in
        // NewsreaderDatabase.buildDatabase, and is null when none were registered.
        if (NewsreaderDatabase_Impl.this.mCallbacks != null) {
          final int _size = NewsreaderDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            NewsreaderDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the invalidation tracker and user callbacks run, so that both
        // work on the connection that is now open.
        NewsreaderDatabase_Impl.this.mDatabase = _db;
        // SQLite leaves foreign keys off on each new connection by default, so turning them on at
        // every open is what makes the feed_items cascade take effect.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares change tracking on this connection for the tables listed in
        // createInvalidationTracker.
        NewsreaderDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (NewsreaderDatabase_Impl.this.mCallbacks != null) {
          final int _size = NewsreaderDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            NewsreaderDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table. Column takes name, type, notNull and
        // primary-key position; a position of 1 marks uid as the only key column, and 0 means the
        // column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(5);
        _columnsCategories.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsCategories.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
        _columnsCategories.put("categoryName", new TableInfo.Column("categoryName", "TEXT", false, 0));
        _columnsCategories.put("categoryDescription", new TableInfo.Column("categoryDescription", "TEXT", false, 0));
        _columnsCategories.put("followingOnly", new TableInfo.Column("followingOnly", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(1);
        _indicesCategories.add(new TableInfo.Index("index_categories_categoryId", false, Arrays.asList("categoryId")));
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        // TableInfo.read loads what SQLite actually holds. Any difference, such as a missing
        // column, a changed nullability or a lost index, throws here so the database is never used
        // with a mismatched table.
        if (!_infoCategories.equals(_existingCategories)) {
          throw new IllegalStateException("Migration didn't properly handle categories(com.zalvino.nobelapp.newsreader.entity.Category).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        final HashMap<String, TableInfo.Column> _columnsFeedItems = new HashMap<String, TableInfo.Column>(12);
        _columnsFeedItems.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsFeedItems.put("categoryUID", new TableInfo.Column("categoryUID", "INTEGER", true, 0));
        _columnsFeedItems.put("newsfeedId", new TableInfo.Column("newsfeedId", "TEXT", false, 0));
        _columnsFeedItems.put("categoryId", new TableInfo.Column("categoryId", "TEXT", false, 0));
        _columnsFeedItems.put("newsfeedName", new TableInfo.Column("newsfeedName", "TEXT", false, 0));
        _columnsFeedItems.put("newsfeedDescription", new TableInfo.Column("newsfeedDescription", "TEXT", false, 0));
        _columnsFeedItems.put("defaultImageUrl", new TableInfo.Column("defaultImageUrl", "TEXT", false, 0));
        _columnsFeedItems.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsFeedItems.put("languageFull", new TableInfo.Column("languageFull", "TEXT", false, 0));
        _columnsFeedItems.put("latestItemTitle", new TableInfo.Column("latestItemTitle", "TEXT", false, 0));
        _columnsFeedItems.put("latestItemPubDate", new TableInfo.Column("latestItemPubDate", "TEXT", false, 0));
        _columnsFeedItems.put("following", new TableInfo.Column("following", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeedItems = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are referenced table, on-delete action, on-update action, local columns and
        // referenced columns, mirroring the FOREIGN KEY clause in the feed_items DDL.
        _foreignKeysFeedItems.add(new TableInfo.ForeignKey("categories", "CASCADE", "NO ACTION", Arrays.asList("categoryUID"), Arrays.asList("uid")));
        final HashSet<TableInfo.Index> _indicesFeedItems = new HashSet<TableInfo.Index>(1);
        _indicesFeedItems.add(new TableInfo.Index("index_feed_items_categoryUID", false, Arrays.asList("categoryUID")));
        final TableInfo _infoFeedItems = new TableInfo("feed_items", _columnsFeedItems, _foreignKeysFeedItems, _indicesFeedItems);
        final TableInfo _existingFeedItems = TableInfo.read(_db, "feed_items");
        if (!_infoFeedItems.equals(_existingFeedItems)) {
          throw new IllegalStateException("Migration didn't properly handle feed_items(com.zalvino.nobelapp.newsreader.entity.NewsProvider).\n"
                  + " Expected:\n" + _infoFeedItems + "\n"
                  + " Found:\n" + _existingFeedItems);
        }
        final HashMap<String, TableInfo.Column> _columnsNewsFollowing = new HashMap<String, TableInfo.Column>(11);
        _columnsNewsFollowing.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsNewsFollowing.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
        _columnsNewsFollowing.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsNewsFollowing.put("newsfeedId", new TableInfo.Column("newsfeedId", "TEXT", false, 0));
        _columnsNewsFollowing.put("newsfeedName", new TableInfo.Column("newsfeedName", "TEXT", false, 0));
        _columnsNewsFollowing.put("newsfeedCategoryId", new TableInfo.Column("newsfeedCategoryId", "TEXT", false, 0));
        _columnsNewsFollowing.put("pubDate", new TableInfo.Column("pubDate", "INTEGER", true, 0));
        _columnsNewsFollowing.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsNewsFollowing.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsNewsFollowing.put("link", new TableInfo.Column("link", "TEXT", false, 0));
        _columnsNewsFollowing.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsFollowing = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsFollowing = new HashSet<TableInfo.Index>(2);
        _indicesNewsFollowing.add(new TableInfo.Index("index_news_following_newsfeedCategoryId", false, Arrays.asList("newsfeedCategoryId")));
        // true marks this index as unique, matching CREATE UNIQUE INDEX on news_following.id.
        _indicesNewsFollowing.add(new TableInfo.Index("index_news_following_id", true, Arrays.asList("id")));
        final TableInfo _infoNewsFollowing = new TableInfo("news_following", _columnsNewsFollowing, _foreignKeysNewsFollowing, _indicesNewsFollowing);
        final TableInfo _existingNewsFollowing = TableInfo.read(_db, "news_following");
        if (!_infoNewsFollowing.equals(_existingNewsFollowing)) {
          throw new IllegalStateException("Migration didn't properly handle news_following(com.zalvino.nobelapp.newsreader.entity.FollowingNewsItem).\n"
                  + " Expected:\n" + _infoNewsFollowing + "\n"
                  + " Found:\n" + _existingNewsFollowing);
        }
        final HashMap<String, TableInfo.Column> _columnsNewsAll = new HashMap<String, TableInfo.Column>(11);
        _columnsNewsAll.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsNewsAll.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0));
        _columnsNewsAll.put("id", new TableInfo.Column("id", "TEXT", false, 0));
        _columnsNewsAll.put("newsfeedId", new TableInfo.Column("newsfeedId", "TEXT", false, 0));
        _columnsNewsAll.put("newsfeedName", new TableInfo.Column("newsfeedName", "TEXT", false, 0));
        _columnsNewsAll.put("newsfeedCategoryId", new TableInfo.Column("newsfeedCategoryId", "TEXT", false, 0));
        _columnsNewsAll.put("pubDate", new TableInfo.Column("pubDate", "INTEGER", true, 0));
        _columnsNewsAll.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsNewsAll.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsNewsAll.put("link", new TableInfo.Column("link", "TEXT", false, 0));
        _columnsNewsAll.put("imageUrl", new TableInfo.Column("imageUrl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsAll = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsAll = new HashSet<TableInfo.Index>(2);
        _indicesNewsAll.add(new TableInfo.Index("index_news_all_newsfeedCategoryId", false, Arrays.asList("newsfeedCategoryId")));
        _indicesNewsAll.add(new TableInfo.Index("index_news_all_id", true, Arrays.asList("id")));
        final TableInfo _infoNewsAll = new TableInfo("news_all", _columnsNewsAll, _foreignKeysNewsAll, _indicesNewsAll);
        final TableInfo _existingNewsAll = TableInfo.read(_db, "news_all");
        if (!_infoNewsAll.equals(_existingNewsAll)) {
          throw new IllegalStateException("Migration didn't properly handle news_all(com.zalvino.nobelapp.newsreader.entity.RegularNewsItem).\n"
                  + " Expected:\n" + _infoNewsAll + "\n"
                  + " Found:\n" + _existingNewsAll);
        }
        final HashMap<String, TableInfo.Column> _columnsCountries = new HashMap<String, TableInfo.Column>(6);
        _columnsCountries.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsCountries.put("language", new TableInfo.Column("language", "TEXT", false, 0));
        _columnsCountries.put("languageFull", new TableInfo.Column("languageFull", "TEXT", false, 0));
        _columnsCountries.put("country", new TableInfo.Column("country", "TEXT", false, 0));
        _columnsCountries.put("included", new TableInfo.Column("included", "INTEGER", true, 0));
        _columnsCountries.put("isDeviceLanguage", new TableInfo.Column("isDeviceLanguage", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCountries = new HashSet<TableInfo.ForeignKey>(0);
        // countries has no indices and no foreign keys, so both expected sets are empty and must
        // also be empty in the file.
        final HashSet<TableInfo.Index> _indicesCountries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCountries = new TableInfo("countries", _columnsCountries, _foreignKeysCountries, _indicesCountries);
        final TableInfo _existingCountries = TableInfo.read(_db, "countries");
        if (!_infoCountries.equals(_existingCountries)) {
          throw new IllegalStateException("Migration didn't properly handle countries(com.zalvino.nobelapp.newsreader.entity.Country).\n"
                  + " Expected:\n" + _infoCountries + "\n"
                  + " Found:\n" + _existingCountries);
        }
      }
    }, "1e3c9897cf8f5e21202d6a764065790c", "b522298e44710279899a0596835c2d1b");
    // The helper gets the database name from the configuration, newsreader_db when built through
    // NewsreaderDatabase.buildDatabase, together with _openCallback, so create, upgrade and open
    // events are all routed through the delegate above.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context);
    _sqliteConfig.name(_configuration.name);
    _sqliteConfig.callback(_openCallback);
    // The factory comes from the configuration, so the builder decides which SQLite helper
    // implementation is used.
    final SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqliteConfig.build());
    return _helper;
  }

  @Override
  public CategoryCache categoryDao() {
    // Double-checked locking: after the first call the volatile read returns without locking. The
    // second check inside the lock stops two racing threads from each building a cache.
    if (categoryDao != null) {
      return categoryDao;
    } else {
      // All four accessors lock on this same object, so building one DAO briefly blocks the first
      // call to the others.
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new RoomCategoryCache(this);
        }
        return categoryDao;
      }
    }
  }

  @Override
  public CountryCache countryDao() {
    // Same lazy, once-only creation as categoryDao, here for the countries cache.
    if (countryDao != null) {
      return countryDao;
    } else {
      synchronized(this) {
        if(countryDao == null) {
          countryDao = new RoomCountryCache(this);
        }
        return countryDao;
      }
    }
  }

  @Override
  public NewsCache newsDao() {
    // Same lazy, once-only creation pattern, here returning the NewsDaoImpl instance.
    if (newsDao != null) {
      return newsDao;
    } else {
      synchronized(this) {
        if(newsDao == null) {
          newsDao = new NewsDaoImpl(this);
        }
        return newsDao;
      }
    }
  }

  @Override
  public NewsProviderDao newsProviderDao() {
    // Same lazy, once-only creation pattern, here returning the NewsProviderDaoImpl instance.
    if (newsProviderDao != null) {
      return newsProviderDao;
    } else {
      synchronized(this) {
        if(newsProviderDao == null) {
          newsProviderDao = new NewsProviderDaoImpl(this);
        }
        return newsProviderDao;
      }
    }
  }
}
