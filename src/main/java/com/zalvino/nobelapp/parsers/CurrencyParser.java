/*
 * Stores currency data from a JSON object keyed by currency key into the local database. parse
 * picks the mode from the status code: 200 drops the currency table and inserts every entry, and
 * 206 updates rows whose key already exists and inserts the rest. Status 204, or any other code,
 * saves nothing and returns false. Both modes share saveCurrencies, which reports failure by
 * returning false rather than throwing.
 */
package com.zalvino.nobelapp.parsers;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CurrencyObject;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser class for all downloaded data from currency endpoint.
 */
public class CurrencyParser {

    private JSONObject json;
    /**
     * Held as a double and compared with exact values such as 200.0 in parse.
     */
    private double statusCode;

    public CurrencyParser(final JSONObject json, final double statusCode) {
        this.json = json;
        this.statusCode = statusCode;
    }

    /**
     * Parse Json object and save all items. If isUpdate is true, existing rows are updated.
     */
    private boolean saveCurrencies( final boolean isUpdate) {
        try {
            final List<CurrencyObject> toBeInserted = new ArrayList<>();
            final List<CurrencyObject> toCheck = new ArrayList<>();
            final JSONArray names = json.names();
            final int linesCount = names.length();
            final Gson gson = new Gson();
            for (int i = 0; i < linesCount; i++) {
                String key = names.optString(i);
                JSONObject object = json.optJSONObject(key);
                CurrencyObject currencyObj;
                try {
                    // Gson builds the object from the entry's JSON text. If that throws
                    // IncompatibleClassChangeError, the fields are read one by one with empty
                    // strings as defaults.
                    currencyObj = gson.fromJson(object.toString(), CurrencyObject.class);
                } catch (IncompatibleClassChangeError e){
                    currencyObj = new CurrencyObject(
                            object.optString("code", ""),
                            object.optString("fraction_code", ""),
                            object.optString("fraction_name", ""),
                            object.optString("name", ""),
                            object.optString("symbol", "")
                    );
                }
                toCheck.add(currencyObj);
                // Update mode checks the database key by key. An existing row is updated at once,
                // and a new key waits for the batch insert. Example with status 206: a stored key
                // "EUR" is updated in place, while an unknown key goes into toBeInserted.
                if (isUpdate) {
                    CurrencyObject countryRegion = NobelAppManager.getInstance().getAccountRepository().getDatabase().getCurrencyByKey(key);
                    if (countryRegion != null) {
                        ContentValues currencyValues = CurrencyObject.createContentValues(currencyObj);
                        NobelAppManager.getInstance().getAccountRepository().getDatabase().updateCurrencyByKey(key, currencyValues);
                    } else {
                        toBeInserted.add(currencyObj);
                    }
                } else {
                    toBeInserted.add(currencyObj);
                }
            }
            // The insert happens once, after the loop. An exception part-way through keeps the
            // updates already made but inserts nothing.
            if (toBeInserted.size() > 0) {
                NobelAppManager.getInstance().getAccountRepository().getDatabase().insertCurrencies(toBeInserted);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("ParserCurrency err: " + e.toString());
            return false;
        }
    }

    /**
     * Parse downloaded data.
     */
    public boolean parse() {
        if (204.0 != statusCode) {
            if (200.0 == statusCode) {
                // Dropping first means the full load replaces every stored currency; if saving
                // then fails, the old rows are already gone.
                NobelAppManager.getInstance().getAccountRepository().getDatabase().dropTable("curency");
                return saveCurrencies(false);
            } else if (206.0 == statusCode) {
                return saveCurrencies(true);
            }
        }
        return false;
    }


}
