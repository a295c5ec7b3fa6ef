/*
 * Reads and writes region settings kept in preferences: a JSON list of available regions and two
 * partition keys, a saved one and a selected one. getSavedRegion reads the saved partition, parses
 * the stored JSON list on every call and returns the region whose partition matches it, ignoring
 * case. getSelectedPartition falls back to the saved partition while no selection has been stored,
 * so saveSelectedPartition overrides what it returns.
 */
package com.zalvino.nobelapp.formatting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.financial.pojos.Region;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PreferenceManager2;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Region utility class.
 */
public class RegionUtils {

    public static String getSavedPartition() {
        PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
        return preferenceManager.getString("PREF_PARTITION");
    }

    public static Region getSavedRegion() {
        return findRegion(getSavedPartition());
    }

    private static Region findRegion(String partition) {
        ArrayList<Region> regions = loadAvailableRegions();
        // A null list from Gson or a blank partition gives null, the same result as finding no
        // matching region.
        if(regions != null && !AppUtils.isBlank(partition)) {
            for (Region r : regions) {
                if(partition.equalsIgnoreCase(r.getPartition())) {
                    return r;
                }
            }
        }

        return null;
    }

    private static ArrayList<Region> loadAvailableRegions() {
        PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
        String json = preferenceManager.getString("KEY_AVAILABLE_REGIONS");
        // The anonymous TypeToken subclass captures the generic list type, so Gson builds Region
        // objects rather than generic maps.
        Type regionList = new TypeToken<ArrayList<Region>>() {
        }.getType();
        return new Gson().fromJson(json, regionList);
    }

    public static String getSelectedPartition() {
        PreferenceManager2 preferenceManager = PreferenceManager2.getInstance();
        String partition = preferenceManager.getString("PREF_SELECTED_PARTITION");
        if(AppUtils.isBlank(partition)) {
            partition = getSavedPartition();
        }

        return partition;
    }

    public static void saveAvailableRegions(String json) {
        PreferenceManager2.getInstance()
                .setString("KEY_AVAILABLE_REGIONS", json);
    }

    public static void saveSelectedPartition(String partition) {
        PreferenceManager2.getInstance()
                .setString("PREF_SELECTED_PARTITION", partition);
    }
}
