/*
 * Abstract store of countries whose replaceAll clears the stored countries, then inserts the given
 * list; subclasses supply insert, clear and an observable list.
 */
package com.zalvino.nobelapp.cache;

import androidx.lifecycle.LiveData;

import com.zalvino.nobelapp.newsreader.entity.Country;

import java.util.List;

public abstract class CountryCache {

    public abstract void insert(List<Country> countries);

    public void replaceAll(List<Country> countries) {
        clear();
        insert(countries);
    }

    public abstract void clear();

    public abstract LiveData<List<Country>> getCountries();

}
