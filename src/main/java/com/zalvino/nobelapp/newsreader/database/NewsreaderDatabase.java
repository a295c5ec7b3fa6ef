package com.zalvino.nobelapp.newsreader.database;

import android.content.Context;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.cache.CategoryCache;
import com.zalvino.nobelapp.cache.CountryCache;
import com.zalvino.nobelapp.cache.NewsCache;
import com.zalvino.nobelapp.cache.NewsProviderDao;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Class to generate the Room database for categories and its children
 */
public abstract class NewsreaderDatabase extends RoomDatabase {
    /**
     * Shared by the whole process once built.
     */
    private static NewsreaderDatabase instance;

    /**
     * Builds the Room instance for the <code>News Reader</code> database
     *
     * @param appContext App context
     */
    private static NewsreaderDatabase buildDatabase(final Context appContext) {
        // "newsreader_db" is the file name, so changing it opens a different, empty database. Room
        // finds the implementation by appending _Impl to this class name, so
        // NewsreaderDatabase_Impl must keep that name and package.
        final RoomDatabase.Builder builder = Room.databaseBuilder(appContext, NewsreaderDatabase.class, "newsreader_db");
        builder.addCallback(new RoomDatabase.Callback() {
            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                super.onCreate(db);
            }
        });

        // The cast is needed because the builder is held as a raw type.
        return (NewsreaderDatabase) builder.build();
    }

    /**
     * Singleton
     *
     * @return the generated instance of this {@link RoomDatabase} class
     */
    public static NewsreaderDatabase getInstance() {
        if (instance == null) {
            synchronized (NewsreaderDatabase.class) {
                if (instance == null) {
                    // Built with the application context, so the instance holds no activity.
                    instance = buildDatabase(NobelAppApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public abstract CategoryCache categoryDao();
    public abstract CountryCache countryDao();
    public abstract NewsCache newsDao();
    public abstract NewsProviderDao newsProviderDao();
}
