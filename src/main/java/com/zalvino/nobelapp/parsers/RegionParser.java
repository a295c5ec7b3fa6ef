/*
 * Stores country, region and access-number data from a JSON object keyed by ISO country code.
 * parse picks the mode: 200 drops the region, country_regions and access_numbers tables and
 * inserts everything, 206 updates or inserts by key, and other codes save nothing. For each
 * country, saveRegions writes its regions and access numbers at once. It then updates or queues
 * the country row, whose region list is built from the region keys gathered on the way. Queued
 * country rows are written in one batch after all countries are read.
 */
package com.zalvino.nobelapp.parsers;

import android.content.ContentValues;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.zalvino.nobelapp.database.DatabaseController;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.pojos.get_regions.CountryRegion;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PrefsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parse new regions data.
 */
public class RegionParser {
    private JSONObject json;
    private double statusCode;
    /**
     * Used only to clear the stored region ETag when saving fails.
     */
    private Context context;

    public RegionParser(final Context context, final JSONObject json, final double statusCode) {
        this.context = context;
        this.json = json;
        this.statusCode = statusCode;
    }

    /**
     * Parse Json object and save all items. If isUpdate is true, existing rows are updated.
     */
    private boolean saveRegions(boolean isUpdate) {

        final JSONArray names = json.names();

        List<CountryRegion> countryRegions = new ArrayList<>();

        try {
            Gson gson = new Gson();

            for (int i = 0; i < names.length(); i++) {

                // Each top-level key is an ISO code. It is passed down as the ISO code of the
                // country's regions and access numbers.
                String iso = names.optString(i);

                JSONObject objCountry = json.optJSONObject(iso);

                CountryRegion countryRegion;
                try {
                    // On IncompatibleClassChangeError, the error goes to Crashlytics and the
                    // country is built by hand with an empty region string and a priority of -1.
                    // In either case, the region list is set just below.
                    countryRegion = gson.fromJson(objCountry.toString(), CountryRegion.class);
                } catch (IncompatibleClassChangeError e){
                    Crashlytics.logException(e);
                    countryRegion = new CountryRegion(
                            objCountry.optString("iso_code", ""),
                            objCountry.optString("name", ""),
                            objCountry.optString("prefix", ""),
                            "",
                            objCountry.optInt("priority", -1)
                    );
                }
                //*** SUBREGION KEYS LIST
                List<String> subregionKeys = new ArrayList<>();
                //*** PARSE ALL SUBREGIONS INSIDE EACH COUNTRY ID
                parseRegions(objCountry.optJSONObject("regions"), subregionKeys, iso, isUpdate);
                // The keys gathered by parseRegions replace the country's region list. In update
                // mode, the list therefore holds only the regions present, and not deleted, in
                // this payload. Example: regions {"a":{...},"b":"#delete"} leaves the list built
                // from ["a"].
                countryRegion.setRegions(CountryRegion.convertToString(subregionKeys));
                //*** PARSE ALL ACCESS NUMBERS DATA
                saveAccessNumbers(objCountry.optJSONObject("access_numbers"), iso, isUpdate);
                // By now this country's regions and access numbers are already in the database.
                // The country row itself is either updated now or queued for the final batch.
                saveCountryRegion(countryRegions, countryRegion, iso, isUpdate);
            }
            // Queued countries are inserted in one call after the loop. An exception earlier stops
            // all of them from being stored, while regions and access numbers written for earlier
            // countries stay.
            if (countryRegions.size() > 0) {
                NobelAppManager.getInstance().getAccountRepository().getDatabase().insertCountryRegions(countryRegions);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("GetRegionsParserTask - err: " + e.toString());
            // CLEAR ETAG VALUE
            PrefsUtil.putStringPref(context, "PREF_REGION_ETAG", null);
            return false;
        }
    }

    /**
     * Parse all items inside access numbers JSON object.
     *
     * @param accNumberObj JSON object with access numbers keyed by access key.
     * @param data         Iso code of country.
     */
    private void saveAccessNumbers(JSONObject accNumberObj, String data, boolean isUpdate) {
        // A country with no access_numbers object is skipped.
        if (accNumberObj == null)
            return;
        List<AccessNumber> accessNumbers = new ArrayList<>();    //*** PREPARE
        AccessNumber accessNumber;
        Gson gson = new Gson();

        Iterator<String> keysIterator = accNumberObj.keys();

        while (keysIterator.hasNext()) {
            String accessKey = keysIterator.next();
            // A value equal to "#delete", ignoring case, removes the access number with that key.
            // For object values, optString returns their JSON text, which does not match.
            if ("#delete".equalsIgnoreCase(accNumberObj.optString(accessKey))) {
              NobelAppManager.getInstance().getAccountRepository().getDatabase().deleteAccessNumberByKey(accessKey);
            } else {
                JSONObject objAccessNumber = accNumberObj.optJSONObject(accessKey);
                try {
                    // The access key and ISO code come from the JSON keys, not from the object
                    // body. The fallback constructor is given them directly.
                    accessNumber = gson.fromJson(objAccessNumber.toString(), AccessNumber.class);
                    accessNumber.setAccessKey(accessKey);
                    accessNumber.setIsoCode(data);
                } catch (IncompatibleClassChangeError e){
                    accessNumber = new AccessNumber(
                            accessKey,
                            data,
                            objAccessNumber.optString("surcharge_rate", ""),
                            objAccessNumber.optString("surcharge_currency", ""),
                            objAccessNumber.optBoolean("isAniEnabled", false),
                            objAccessNumber.optBoolean("isTollFree", false),
                            objAccessNumber.optString("phone_number", "")
                    );
                }
                // In update mode, the old row is deleted and the new one inserted, rather than
                // updated in place as regions and countries are.
                if (isUpdate) {
                    NobelAppManager.getInstance().getAccountRepository().getDatabase().deleteAccessNumberByKey(accessKey);
                    accessNumbers.add(accessNumber);
                } else {
                    accessNumbers.add(accessNumber);
                }
            }
        }
        // Access numbers are inserted in one batch per country.
        if (accessNumbers.size() > 0) {
            NobelAppManager.getInstance().getAccountRepository().getDatabase().insertAccessNumbers(accessNumbers);
        }
    }

    /**
     * Update mode looks the country up by ISO code. An existing row is updated at once; otherwise
     * the object goes into countryRegions for the batch insert in saveRegions.
     */
    private void saveCountryRegion(List<CountryRegion> countryRegions, CountryRegion countryRegion, String data, boolean isUpdate) {
        if (isUpdate) {
            CountryRegion countryRegion1 = NobelAppManager.getInstance().getAccountRepository().getDatabase().getCountryRegionByKey(data);
            if (countryRegion1 != null) {
                ContentValues countryValues = CountryRegion.createContentValues(countryRegion);
                NobelAppManager.getInstance().getAccountRepository().getDatabase().updateCountryRegionByKey(countryValues, data);
            } else {
                countryRegions.add(countryRegion);
            }
        } else {
            countryRegions.add(countryRegion);
        }
    }

    /**
     * Parse all items inside regions JSON object.
     *
     * @param regionsArray JSON object containing all regions.
     * @param data         Iso code of country.
     */
    private void parseRegions(final JSONObject regionsArray, List<String> subregionKeys, String data, boolean isUpdate) {

        // A missing regions object leaves subregionKeys empty, so the country gets an empty region
        // list.
        if (regionsArray == null) {
            DebugLog.log("regionsArray null");
            return;
        }

        Gson gson = new Gson();
        Iterator<String> keysIterator = regionsArray.keys();
        ArrayList<Region> updatedRegions = new ArrayList<>();
        while (keysIterator != null && keysIterator.hasNext()) {

            String key = keysIterator.next();
            // A deleted region key is removed from the database and is not added to subregionKeys.
            if ("#delete".equalsIgnoreCase(regionsArray.optString(key))) {
                NobelAppManager.getInstance().getAccountRepository().getDatabase().deleteRegion(key);
            } else {
                //*** CREATE CLASS OBJECT FROM CURRENT LINE DATA
                JSONObject objRegions = regionsArray.optJSONObject(key);
                Region region;
                try {
                    // The key and ISO code are set after Gson parsing. On
                    // IncompatibleClassChangeError, the region is built by hand with -1.0 as the
                    // default call and SMS rates.
                    region = gson.fromJson(objRegions.toString(), Region.class);
                    region.setKey(key);
                    region.setIsoCode(data);
                } catch (IncompatibleClassChangeError e){
                    region = new Region(
                            key,
                            data,
                            objRegions.optDouble("call_rate", -1.0),
                            objRegions.optString("type", ""),
                            objRegions.optString("currency", ""),
                            objRegions.optString("name", ""),
                            objRegions.optString("prefix", ""),
                            objRegions.optDouble("sms_rate", -1.0)
                    );
                }
                //*** FILL KEY LIST OF SUBREGIONS FROM CURRENT COUNTRY
                subregionKeys.add(key);
                // Update mode updates a known region in place. New keys are gathered in
                // updatedRegions and inserted once for this country.
                if (isUpdate) {
                    Region region1 = NobelAppManager.getInstance().getAccountRepository().getDatabase().getRegionByKey(key);
                    if (region1 != null) {
                        ContentValues regionValues = Region.createContentValues(region);
                        NobelAppManager.getInstance().getAccountRepository().getDatabase().updateRegionByKey(regionValues, key);
                    } else {
                        updatedRegions.add(region);
                    }
                } else {
                    updatedRegions.add(region);
                }

            }
        }
        if (updatedRegions.size() > 0) {
            NobelAppManager.getInstance().getAccountRepository().getDatabase().insertRegions(updatedRegions);
        }
    }

    /**
     * Parse downloaded data.
     */
    public boolean parse() {
        if (204.0 != statusCode) {
            if (200.0 == statusCode) {
                DatabaseController databaseController = NobelAppManager.getInstance().getAccountRepository().getDatabase();
                // All three tables are dropped before a full load, so a failed save leaves none of
                // the old rows.
                databaseController.dropTable("region");
                //*** DROP COUNTRY REGION CONNECTION TABLE
                databaseController.dropTable("country_regions");
                //*** DROP ACCESS NUMBERS TABLE
                databaseController.dropTable("access_numbers");
                return saveRegions(false);
            } else if (206.0 == statusCode) {
                return saveRegions(true);
            } else {
                // Status 204 skips this log. Both 204 and unknown codes return false.
                DebugLog.log("GetRegionsParserTask - UNKNOWN");
            }
        }
        return false;
    }


}
