/*
 * Reads a currency map keyed by id into a list of Currency objects. Each value must be a JSON
 * object. Entries whose own-id key holds "#delete" are left out of the result, and the others are
 * deserialized with Gson. parse runs this for status 200 or 206 and returns null for any other
 * status.
 */
package com.zalvino.nobelapp.financial.parser;

import com.google.gson.Gson;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.financial.pojos.Currency;
import com.zalvino.nobelapp.util.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class CurrencyParser {

    private JSONObject json;
    private double statusCode;

    public CurrencyParser(JSONObject json, double statusCode) {
        this.json = json;
        this.statusCode = statusCode;
    }

    /**
     * Returns the currencies in the key order of the JSONObject. A value that is not an object
     * throws inside the loop, and the whole result becomes null rather than a partial list.
     */
    private ArrayList<Currency> parseCurrencies(boolean existsCommonName) {
        try {
            Gson gson = new Gson();
            ArrayList<Currency> currencies = new ArrayList<>();
            Currency currency;
            JSONObject jsonCurrency;
            String id;
            final Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                id = iterator.next();
                jsonCurrency = json.optJSONObject(id);
                String delete = jsonCurrency.optString(id);
                if ("#delete".equalsIgnoreCase(delete)) {
                    FinancialDatabase.getInstance().deleteCountryById(id);
                } else {
                    // Only IncompatibleClassChangeError leads to the manual path below, which uses
                    // id -1, empty strings and enabled false for missing keys. Any other Gson
                    // exception goes to the outer catch and gives null.
                    try {
                        String str = jsonCurrency.toString();
                        currency = gson.fromJson(str, Currency.class);
                    } catch (IncompatibleClassChangeError ignored) {
                        // fall back to reading the fields one by one
                        currency = new Currency(jsonCurrency.optInt("id", -1),
                                jsonCurrency.optString("commonName", ""),
                                jsonCurrency.optBoolean("enabled", false),
                                jsonCurrency.optString("iso", ""),
                                jsonCurrency.optString("symbol", ""));
                    }
                    currencies.add(currency);
                }
            }
            return currencies;

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("parse countries err2: " + e.toString());
        }
        return null;
    }

    /**
     * Returns null for 204 and for any status other than 200 or 206.
     */
    public ArrayList<Currency> parse() {
        ArrayList<Currency> currencies = null;
        if (HttpURLConnection.HTTP_NO_CONTENT != statusCode) {
            if (HttpURLConnection.HTTP_OK == statusCode) {
                currencies = parseCurrencies(false);
            } else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
                currencies = parseCurrencies(true);
            }
        }
        return currencies;
    }
}
