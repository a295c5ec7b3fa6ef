/*
 * Turns a bank-list response into Bank objects. parse picks the path from the HTTP status: for 200
 * or 206 it runs parseBanks, which deserializes each element of the "bankList" array with Gson in
 * array order. For 204 or any other status it returns null.
 */
package com.zalvino.nobelapp.financial.parser;

import com.google.gson.Gson;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.util.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankParser {

    private JSONObject json;
    private int statusCode;

    public BankParser(JSONObject json, int statusCode) {
        this.json = json;
        this.statusCode = statusCode;
    }

    /**
     * Returns the banks in array order. An IncompatibleClassChangeError stops the loop, and the
     * banks read up to that point are returned. Any other exception is logged and gives null, for
     * example the NullPointerException from calling length() when "bankList" is missing or is not
     * an array.
     */
    private ArrayList<Bank> parseBanks(boolean existsCommonName) {
        try {
            Gson gson = new Gson();
            ArrayList<Bank> banks = new ArrayList<>();
            try {
                JSONArray banksJson = json.optJSONArray("bankList");
                Bank bank;
                JSONObject bankJson;
                for (int index = 0; index < banksJson.length(); index++) {
                    bankJson = banksJson.getJSONObject(index);
                    String str = bankJson.toString();
                    bank = gson.fromJson(str, Bank.class);
                    banks.add(bank);
                }
            } catch (IncompatibleClassChangeError ignored) {
            }
            return banks;
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("parse countries err2: " + e.toString());
        }
        return null;
    }

    /**
     * Only 200 and 206 are parsed. The result is null for 204 and for every other status, so
     * callers must handle null.
     */
    public ArrayList<Bank> parse() {
        ArrayList<Bank> banks = null;
        if (HttpURLConnection.HTTP_NO_CONTENT != statusCode) {
            if (HttpURLConnection.HTTP_OK == statusCode) {
                banks = parseBanks(false);
            } else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
                banks = parseBanks(true);
            }
        }
        return banks;
    }
}
