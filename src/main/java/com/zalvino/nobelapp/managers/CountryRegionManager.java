/*
 * Keeps in-memory lists of countries and dialing regions and answers lookups against them from
 * phone numbers and ISO codes. reloadData fills both lists on a background thread from the account
 * repository. It replaces each list whole and sends a local broadcast after each, so callers
 * should wait for COUNTRY_REGIONS_UPDATED or REGIONS_UPDATED before relying on lookups. Every
 * lookup scans its list in order and returns the first match, so list order decides which entry
 * wins when prefixes overlap. Before the first load both lists are empty, and lookups return null
 * or an empty string.
 */
package com.zalvino.nobelapp.managers;

import android.content.Intent;
import android.os.Process;

import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class CountryRegionManager {
    private List<Region> regions = new ArrayList<>();
    private List<CountryObject> countries = new ArrayList<>();
    private DataLoadThread loadThread;

    /**
     * Package-private, so instances are created within this package; both lists start empty.
     */
    CountryRegionManager() {
    }

    public CountryObject findCountry(String isoCode) {
        if (isoCode == null) return null;
        final int size = countries.size();
        for (int i = 0; i < size; i++) {
            // A failure while reading one entry, such as a null element, is logged and the scan
            // moves on to the next entry.
            try {
                final CountryObject country = countries.get(i);
                if (isoCode.equalsIgnoreCase(country.getIsoCode())) {
                    return country;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    private void broadcastCountryRegionsUpdated() {
        // Sent as soon as the country list is replaced and before regions load, so region lookups
        // may still use the old list when this arrives.
        Intent intent = new Intent("COUNTRY_REGIONS_UPDATED");
        BroadcastUtil.sendLocalBroadcast(intent);
    }

    private void broadcastRegionsUpdated() {
        Intent intent = new Intent("REGIONS_UPDATED");
        BroadcastUtil.sendLocalBroadcast(intent);
    }

    /**
     * Returns the live list, not a copy. A later reload replaces the field, so a reference taken
     * now keeps pointing at the old list.
     */
    public List<CountryObject> getCountries() {
        return countries;
    }

    /**
     * returns the first country found for the phone number.
     * Note that due to Canada and the Dominican Republic sharing the same prefix as the US, those
     * countries are handled uniquely.
     *
     * @param phone       the phone number to search
     * @param extraSearch 0 or 1 indexes, 0 will be searching Canada and 1 will search Dominican Republic
     * @return the first country found
     */
    public CountryObject getCountryByPhone(String phone, boolean... extraSearch) {
        Region reg = findRegionForNumber(phone);
        if (reg == null || reg.getIsoCode() == null) return null;
        // Prefix "1" is shared, so the region's own ISO code is set aside. The first flag picks
        // Canada, the second the Dominican Republic, and otherwise the US. Example: for a region
        // with prefix "1", getCountryByPhone(p, false, true) returns the DO country.
        if (reg.getPrefix().equalsIgnoreCase("1")) {
            if (extraSearch.length > 0 && extraSearch[0]) return findCountry("CA");
            if (extraSearch.length > 1 && extraSearch[1]) return findCountry("DO");
            return findCountry("US");
        } else return findCountry(reg.getIsoCode());
    }

    public String getIsoCodeForNumber(String number) {
        if (AppUtils.isBlank(number)) return "";
        String phoneNumber = number.replaceAll("[^.0-9*#]", "");// keep only 0-9, '.', '*' and '#'
        // The first country whose prefix starts the cleaned number wins. Example: "+44 20" becomes
        // "4420", which matches a country with prefix "44" unless an earlier country has prefix
        // "4".
        for (CountryObject country : countries) {
            if (!AppUtils.isBlank(country.getPrefix()) && phoneNumber.startsWith(country.getPrefix())) {
                return country.getIsoCode();
            }
        }
        return "";
    }


    public Region findRegionByIsoAndPrefix(String isoCode, String prefix) {
        if (AppUtils.isBlank(isoCode) || AppUtils.isBlank(prefix)) return null;
        for (Region reg : regions) {
            try {
                if (isoCode.equalsIgnoreCase(reg.getIsoCode())) {
                    // The given prefix must begin with the region's prefix. Example: "1212"
                    // matches a US region stored with "1" or with "1212", whichever comes first in
                    // the list.
                    if (prefix.startsWith(reg.getPrefix())) {
                        return reg;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Region findRegionForNumber(String number) {
        if (AppUtils.isBlank(number) || regions.isEmpty()) return null;
        // Only digits are compared; a number that contains none returns null.
        String input = PhoneNumbers.digitsOnly(number);
        if (AppUtils.isBlank(input)) return null;
        for (Region reg : regions) {
            try {
                // A bare "1" only matches a region whose prefix is a leading part of "1" and whose
                // ISO code is US, CA or DO. Any other region is skipped, and the scan goes on.
                if (input.startsWith("1") && input.length() == 1) {
                    if (input.equalsIgnoreCase(reg.getPrefix()) || input.startsWith(reg.getPrefix())) {
                        if ("US".equalsIgnoreCase(reg.getIsoCode())) {
                            return reg;
                        } else if ("CA".equalsIgnoreCase(reg.getIsoCode())) {
                            return reg;
                        } else if ("DO".equalsIgnoreCase(reg.getIsoCode())) {
                            return reg;
                        }
                    } else continue;
                } else if (input.startsWith("7") && input.length() == 1) {
                    if (input.equalsIgnoreCase(reg.getPrefix()) || input.startsWith(reg.getPrefix())) {
                        if ("RU".equalsIgnoreCase(reg.getIsoCode())) {
                            return reg;
                        } else if ("KZ".equalsIgnoreCase(reg.getIsoCode())) {
                            return reg;
                        }
                    } else continue;
                } else if (input.startsWith(reg.getPrefix())) {
                    return reg;
                } else continue;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void reloadData() {
        // The previous loader, if any, is passed to ThreadUtil.interruptThread before a new loader
        // starts.
        ThreadUtil.interruptThread(loadThread);
        loadThread = new DataLoadThread();
        loadThread.start();
    }

    private class DataLoadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Background priority keeps the database reads from competing with the UI thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Countries are assigned and announced before regions are read, so region lookups keep
            // the old list until the second broadcast.
            countries = NobelAppManager.getInstance().getAccountRepository().getCountryCache();
            broadcastCountryRegionsUpdated();
            regions = NobelAppManager.getInstance().getAccountRepository().getAllRegions();
            broadcastRegionsUpdated();
        }
    }
}
