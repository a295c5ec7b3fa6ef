/*
 * Stores country data from a JSON object keyed by country id into the local database. The
 * constructor reads the response status, and on 200 it drops the countries table so that parse
 * does a full reload. Any other status makes parse read the object as a change set of deletions
 * and entries to insert. The constructor therefore decides the mode and must run before parse. The
 * database comes from the app manager singleton.
 */
package com.zalvino.nobelapp.parsers;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.database.DatabaseController;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CountryObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CountryParser {
    private DatabaseController database;
    /**
     * True for every status other than 200. It does not skip parsing; it selects the change-set
     * branch in parse.
     */
    private boolean failed;

    public CountryParser(int statusCode) {
        failed = (200 != statusCode);
        database = NobelAppManager.getInstance().getAccountRepository().getDatabase();
        if (!failed) {
            database.dropTable("countries");
        }
    }

    public void parse(JsonObject object) {
        if(object.size() == 0) return;
        Gson gson = new Gson();
        if (!failed) {
            // Full load: every value is read as a CountryObject and the map keys are discarded.
            Map<String, CountryObject> countriesMap = gson.fromJson(object, new TypeToken<Map<String, CountryObject>>() {}.getType());
            ArrayList<CountryObject> countries = new ArrayList<>(countriesMap.values());
            if (!countries.isEmpty()) {
                database.insertCountries(countries);
            }
        } else {

            List<String> deletedIds = null;
            List<CountryObject> updatedItems = null;
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                String id = entry.getKey();
                JsonElement value = entry.getValue();
                if (value == null) {
                    continue;
                }
                // A value that is the string "#delete" removes the country with that key. Any
                // other value is read as a CountryObject to insert. Example:
                // {"FR":"#delete","DE":{...}} deletes FR and inserts DE.
                if (value.isJsonPrimitive() && "#delete".equals(value.getAsString())) {
                    if (deletedIds == null) {
                        deletedIds = new ArrayList<>();
                    }
                    deletedIds.add(id);
                } else {
                    CountryObject updatedItem = gson.fromJson(value, CountryObject.class);
                    if (updatedItems == null) {
                        updatedItems = new ArrayList<>();
                    }
                    updatedItems.add(updatedItem);
                }
            }
            // Deletions run before insertions. Each list stays null when no entry of its kind
            // exists, so the database is not called for it.
            if (deletedIds != null) {
                database.deleteCountriesByIsoCodes(deletedIds);
            }
            if (updatedItems != null) {
                database.insertCountries(updatedItems);
            }


        }
    }
}
