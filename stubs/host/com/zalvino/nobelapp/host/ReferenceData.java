package com.zalvino.nobelapp.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the backend's reference tables (countries, currencies, call rates and access
 * numbers, NFP partitions), in the shapes that parsers/CountryParser, CurrencyParser and
 * RegionParser read. A handful of real entries, enough for calls, pickers and onboarding.
 */
final class ReferenceData {

    // iso, name, prefix, priority, ISO numeric id, currency, EEA member
    private static final String[][] COUNTRIES = {
            {"US", "United States", "1", "1", "840", "USD", "false"},
            {"CA", "Canada", "1", "0", "124", "CAD", "false"},
            {"MX", "Mexico", "52", "1", "484", "MXN", "false"},
            {"GB", "United Kingdom", "44", "0", "826", "GBP", "false"},
            {"DE", "Germany", "49", "0", "276", "EUR", "true"},
            {"FR", "France", "33", "0", "250", "EUR", "true"},
            {"RO", "Romania", "40", "0", "642", "EUR", "true"},
            {"IN", "India", "91", "0", "356", "INR", "false"},
            {"PH", "Philippines", "63", "0", "608", "PHP", "false"},
            {"NG", "Nigeria", "234", "0", "566", "NGN", "false"},
    };

    // code, fraction_code, fraction_name, name, symbol
    private static final String[][] CURRENCIES = {
            {"USD", "¢", "cents", "US Dollar", "$"},
            {"CAD", "¢", "cents", "Canadian Dollar", "C$"},
            {"MXN", "¢", "centavos", "Mexican Peso", "Mex$"},
            {"GBP", "p", "pence", "Pound Sterling", "£"},
            {"EUR", "c", "cents", "Euro", "€"},
            {"INR", "p", "paise", "Indian Rupee", "₹"},
            {"PHP", "c", "sentimo", "Philippine Peso", "₱"},
            {"NGN", "k", "kobo", "Nigerian Naira", "₦"},
    };

    // country iso, region key, type (L landline, M mobile, A all), name, prefix, call rate, sms rate (USD)
    private static final String[][] REGIONS = {
            {"US", "US_A", "A", "United States", "1", "0.010", "0.050"},
            {"CA", "CA_A", "A", "Canada", "1", "0.010", "0.050"},
            {"MX", "MX_L", "L", "Mexico", "52", "0.020", "0.060"},
            {"MX", "MX_M", "M", "Mexico Mobile", "521", "0.030", "0.060"},
            {"GB", "GB_L", "L", "United Kingdom", "44", "0.015", "0.070"},
            {"GB", "GB_M", "M", "United Kingdom Mobile", "447", "0.040", "0.070"},
            {"DE", "DE_L", "L", "Germany", "49", "0.015", "0.080"},
            {"DE", "DE_M", "M", "Germany Mobile", "4915", "0.050", "0.080"},
            {"FR", "FR_A", "A", "France", "33", "0.020", "0.080"},
            {"RO", "RO_A", "A", "Romania", "40", "0.030", "0.080"},
            {"IN", "IN_A", "A", "India", "91", "0.012", "0.030"},
            {"PH", "PH_L", "L", "Philippines", "63", "0.090", "0.040"},
            {"PH", "PH_M", "M", "Philippines Mobile", "639", "0.120", "0.040"},
            {"NG", "NG_A", "A", "Nigeria", "234", "0.110", "0.050"},
    };

    // country iso, access key, number, toll free
    private static final String[][] ACCESS_NUMBERS = {
            {"US", "US_NY", "12125550100", "false"},
            {"US", "US_TF", "18005550199", "true"},
            {"GB", "GB_LON", "442079460000", "false"},
            {"DE", "DE_BER", "49301234567", "false"},
    };

    private ReferenceData() {
    }

    /** {"<iso>": {iso_code, name, prefix, priority}} */
    static JsonObject countries() {
        JsonObject json = new JsonObject();
        for (String[] c : COUNTRIES) {
            json.add(c[0], country(c));
        }
        return json;
    }

    /** {"<code>": {code, fraction_code, fraction_name, name, symbol}} */
    static JsonObject currencies() {
        JsonObject json = new JsonObject();
        for (String[] c : CURRENCIES) {
            JsonObject currency = new JsonObject();
            currency.addProperty("code", c[0]);
            currency.addProperty("fraction_code", c[1]);
            currency.addProperty("fraction_name", c[2]);
            currency.addProperty("name", c[3]);
            currency.addProperty("symbol", c[4]);
            json.add(c[0], currency);
        }
        return json;
    }

    /** {"<iso>": {iso_code, name, prefix, priority, regions{..}, access_numbers{..}}} */
    static JsonObject regions() {
        JsonObject json = new JsonObject();
        for (String[] c : COUNTRIES) {
            JsonObject country = country(c);
            JsonObject regions = new JsonObject();
            for (String[] r : REGIONS) {
                if (!r[0].equals(c[0])) continue;
                JsonObject region = new JsonObject();
                region.addProperty("type", r[2]);
                region.addProperty("name", r[3]);
                region.addProperty("prefix", r[4]);
                region.addProperty("call_rate", Double.parseDouble(r[5]));
                region.addProperty("sms_rate", Double.parseDouble(r[6]));
                region.addProperty("currency", "USD");
                regions.add(r[1], region);
            }
            JsonObject accessNumbers = new JsonObject();
            for (String[] a : ACCESS_NUMBERS) {
                if (!a[0].equals(c[0])) continue;
                JsonObject number = new JsonObject();
                number.addProperty("phone_number", a[2]);
                number.addProperty("isTollFree", Boolean.parseBoolean(a[3]));
                number.addProperty("isAniEnabled", true);
                number.addProperty("surcharge_rate", "0.00");
                number.addProperty("surcharge_currency", "USD");
                accessNumbers.add(a[1], number);
            }
            country.add("regions", regions);
            country.add("access_numbers", accessNumbers);
            json.add(c[0], country);
        }
        return json;
    }

    /** The NFP partitions an account can choose: availableRegionList of the account JSON. */
    static JsonArray availableRegions() {
        JsonArray list = new JsonArray();
        list.add(partition("United States", "US", "NFP_US", false));
        list.add(partition("European Economic Area", "EEA", "NFP_EEA", true));
        return list;
    }

    /** The row of the country whose prefix starts the number (longest prefix; +1 is the US). */
    static String[] countryForNumber(String digits) {
        String[] best = null;
        for (String[] c : COUNTRIES) {
            if (digits.startsWith(c[2]) && (best == null || c[2].length() > best[2].length())) {
                best = c;
            }
        }
        return best;
    }

    static String[] countryByIso(String iso) {
        for (String[] c : COUNTRIES) {
            if (c[0].equalsIgnoreCase(iso)) return c;
        }
        return null;
    }

    static String name(String[] country) {
        return country[1];
    }

    static String numericId(String[] country) {
        return country[4];
    }

    static boolean isEea(String[] country) {
        return Boolean.parseBoolean(country[6]);
    }

    /** NFP_EEA for EEA members, NFP_US for the rest. */
    static String partitionOf(String[] country) {
        return isEea(country) ? "NFP_EEA" : "NFP_US";
    }

    private static JsonObject country(String[] c) {
        JsonObject country = new JsonObject();
        country.addProperty("iso_code", c[0]);
        country.addProperty("name", c[1]);
        country.addProperty("prefix", c[2]);
        country.addProperty("priority", Integer.parseInt(c[3]));
        return country;
    }

    private static JsonObject partition(String name, String shortName, String partition, boolean needCountrySelection) {
        JsonObject json = new JsonObject();
        json.addProperty("name", name);
        json.addProperty("shortName", shortName);
        json.addProperty("partition", partition);
        json.addProperty("needCountrySelection", needCountrySelection);
        return json;
    }
}
