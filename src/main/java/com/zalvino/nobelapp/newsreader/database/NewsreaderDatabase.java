package com.zalvino.nobelapp.newsreader.database;

import android.content.Context;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.cache.CategoryCache;
import com.zalvino.nobelapp.cache.CountryCache;
import com.zalvino.nobelapp.cache.NewsCache;
import com.zalvino.nobelapp.cache.NewsProviderDao;

import d.r.e_2;
import d.r.f_2;

/**
 * Class to generate the Room database for categories and its children
 */
public abstract class NewsreaderDatabase extends f_2 {
    private static NewsreaderDatabase instance;

    /**
     * Builds the Room instance for the <code>News Reader</code> database
     *
     * @param appContext App context
     */
    private static NewsreaderDatabase buildDatabase(final Context appContext) {
        final f_2.a builder = e_2.a(appContext, NewsreaderDatabase.class, "newsreader_db");
        builder.a(new f_2.b() {
            @Override
            public void a(final d.s.a.b db) {
                super.a(db);
            }
        });

        return (NewsreaderDatabase) builder.b();
    }

    /**
     * Singleton
     *
     * @return the generated instance of this {@link f_2} class
     */
    public static NewsreaderDatabase getInstance() {
        if (instance == null) {
            synchronized (NewsreaderDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(NobelAppApplication.getInstance());
                }
            }
        }
        return instance;
    }

    public abstract CategoryCache categoryDao();
    public abstract CountryCache feedItemDao();
    public abstract NewsCache countryDao();
    public abstract NewsProviderDao newsItemDao();
}
