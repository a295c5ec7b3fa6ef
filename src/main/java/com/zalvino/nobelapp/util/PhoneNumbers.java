package com.zalvino.nobelapp.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CountryObject;

public class PhoneNumbers {

    /**
     * Parse the number and return it in international format
     */
    public static String formatPhoneNumber(String number) {
        // Blank input is returned as it is.
        if (AppUtils.isBlank(number)){
            return number;
        }

        String phoneNumber;
        // Order matters here. An explicit + wins, then a number already starting with the country
        // code's digits, then the 00 and 011 exit codes; otherwise the prefix is prepended. With
        // prefix "+39": "39333…" and "0039333…" both become "+39333…", and "333…" becomes
        // "+39333…".
        String prefix = PhoneNumbers.getUserCountryPrefix();

        //preprocess the number
        if (number.startsWith("+")) {
            phoneNumber = number;
        } else if (!AppUtils.isBlank(prefix) && number.startsWith(PhoneNumbers.digitsOnly(prefix))) {
            //country code, needs to have +
            phoneNumber = "+" + number;
        } else if (number.startsWith("00")) {
            phoneNumber = number.replaceFirst("00", "+");
        } else if (number.startsWith("011")) {
            phoneNumber = number.replaceFirst("011", "+");
        } else {
            phoneNumber = prefix + number;
        }

        try {
            //parse the phone number
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // Keeps digits, *, #, + and spaces. For example, "+39 (333) 123-4567" becomes "+39 333
            // 1234567".
            String preProcessedNumber = phoneNumber.replaceAll("[^0-9*#+ ]", "");
            // No default region is given, so parsing succeeds only when the number has a leading +
            // and a country code.
            PhoneNumber obj = phoneUtil.parse(preProcessedNumber, "");
            final String formattedNumber = phoneUtil.format(obj, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

            //check validity
            if (PhoneNumbers.isValidNumber(formattedNumber)) {
                return formattedNumber;
            }

            //if the number is not valid (yet), return the original number
            return number;
        } catch (NumberParseException e) {
            //return original number (and add + prefix if it seems international)
            return (number.startsWith("+")) ? ("+" + number.replaceAll("[^0-9 ]", "")): number;
        }
    }


    public static String getUserCountryIso() {
        return PrefsUtil.getStringPref(NobelAppApplication.getInstance(), "user_country_isocode", "");
    }

    public static String getUserCountryPrefix() {
        // A cached prefix wins. Otherwise the prefix is looked up from the stored country ISO and
        // then cached.
        String prefix = PrefsUtil.getStringPref(NobelAppApplication.getInstance(), "USER_COUNTRY_PREFIX", "");
        if (AppUtils.isBlank(prefix)) {
            String countryIso = PhoneNumbers.getUserCountryIso();

            //try getting the country prefix
            CountryObject countryObject = NobelAppManager.getInstance().getAccountRepository().getDatabase().getCountryByKey(countryIso);
            if (countryObject != null) {
                prefix = countryObject.getPrefix();
                // The cached copy gets a leading +, while this call returns the database value
                // unchanged.
                PhoneNumbers.setUserCountryPrefix(prefix);
            }
        }

        return prefix;
    }

    private static boolean isValidNumber(String number) {
        // With no region, only numbers in + international form can pass.
        return isValidNumberForRegion(number, "");
    }

    public static boolean isValidNumberForRegion(String number, String region) {
        //use google libphonenumber library to validate number
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        PhoneNumber phoneNumber;

        boolean isValid = false;

        try {
            phoneNumber = phoneNumberUtil.parse(number, region);

            if (phoneNumber == null) {
                return false;
            }

            isValid = phoneNumberUtil.isValidNumber(phoneNumber);
        } catch (NumberParseException ignored) {
        }

        return isValid;
    }

    public static void setUserCountryIso(String countryIsoCode) {
        PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "user_country_isocode", countryIsoCode);
    }

    private static void setUserCountryPrefix(String countryPrefix) {
        PrefsUtil.putStringPref(NobelAppApplication.getInstance(), "USER_COUNTRY_PREFIX", "+" + countryPrefix);
    }

    /**
     * Extracts only numbers from string, removing all else(i.e: the + sign is removed too)
     */
    public static String digitsOnly(String origin) {
        // For example, "+39 333-12" gives "3933312".
        if (AppUtils.isBlank(origin)){
            return origin;
        }

        return origin.replaceAll("[^\\d]","");
    }

    /**
     * Extracts only numbers and + from a string, removes all else.
     * NOTE: removes spaces too. E.g: "+ 12" will result in "+12".
     */
    public static String plusAndDigits(String origin) {
        if (origin != null) {
            return origin.replaceAll("[^+0-9]", "");
        } else {
            return null;
        }
    }

    /**
     * phoneNumber must not be null. Longer prefixes are checked first, so "+011" and "+00" are
     * removed whole. For example, "+0039 06" gives "39 06".
     */
    public static String stripInternationalPrefix(String phoneNumber) {
        //strip out the 00 or the + inserted when parsing with Google's phone number tool
        if (phoneNumber.startsWith("+011")) return phoneNumber.substring(4);
        if (phoneNumber.startsWith("011")) return phoneNumber.substring(3);
        if (phoneNumber.startsWith("+00")) return phoneNumber.substring(3);
        if (phoneNumber.startsWith("00")) return phoneNumber.substring(2);
        if (phoneNumber.startsWith("+")) return phoneNumber.substring(1);

        return phoneNumber;
    }

}
