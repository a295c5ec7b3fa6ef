/*
 * Reads a country map keyed by id, applies its deletions and updates to FinancialDatabase, and
 * returns the countries it did not handle in place. An entry whose value carries a "#delete"
 * marker is deleted from the database. The other entries are deserialized with Gson. For status
 * 206 with saveToDb set, countries already stored are updated in place and left out of the result.
 * The remaining countries are inserted under cacheKey when saveToDb is set and the key is not
 * blank.
 */
package com.zalvino.nobelapp.financial.parser;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class CountryParser {

    private JSONObject json;
    private int statusCode;
    private boolean saveToDb;
    private String cacheKey;

    public CountryParser(JSONObject json, int statusCode, boolean saveToDb, String cacheKey) {
        this.json = json;
        this.statusCode = statusCode;
        this.saveToDb = saveToDb;
        this.cacheKey = cacheKey;
    }

    private ArrayList<Country> parseCountries(boolean existsCommonName) {
        try {
            Gson gson = new Gson();
            ArrayList<Country> countries = new ArrayList<>();

            String id;
            JSONObject jsonCountry;
            final Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                id = iterator.next();
                jsonCountry = json.optJSONObject(id);
                // The marker is read from the country object under its own id key and compared
                // ignoring case. An object without that key gives an empty string and is kept.
                String delete = jsonCountry.optString(id);
                if ("#delete".equalsIgnoreCase(delete)) {
                    FinancialDatabase.getInstance().deleteCountryById(id);
                } else {
                    String str = jsonCountry.toString();
                    Country country = gson.fromJson(str, Country.class);
                    // Only the 206 path updates existing rows. On 200 every country goes into the
                    // list and from there to insertCountries.
                    if (existsCommonName && saveToDb && FinancialDatabase.getInstance().getCountryByCid(id) != null) {
                        ContentValues cvs = Country.createContentValues(country);
                        FinancialDatabase.getInstance().updateCountry(id, cvs);
                    } else {
                        countries.add(country);
                    }
                }
            }
            if (countries.size() > 0
                    && saveToDb
                    && !AppUtils.isBlank(cacheKey)) {
                FinancialDatabase.getInstance().insertCountries(countries, cacheKey);
            }
            return countries;

        } catch (Exception e) {
            // A value that is not a JSON object makes optString throw. Deletions and updates
            // already written stay in the database while the method returns null.
            e.printStackTrace();
            DebugLog.log("parse countries err2: " + e.toString());
        }
        return null;
    }

    public ArrayList<Country> parse() {
        ArrayList<Country> countries = null;
        if (HttpURLConnection.HTTP_NO_CONTENT != statusCode) {
            if (HttpURLConnection.HTTP_OK == statusCode) {
                countries = parseCountries(false);
            } else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
                countries = parseCountries(true);
            }
        }
        return countries;
    }
}
