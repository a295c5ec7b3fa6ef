/*
 * Turns the "mobileOperatorsList" array of a response into MobileMoney objects with Gson, one per
 * element in array order. parse runs this for status 200 or 206 and returns null for 204 or any
 * other status.
 */
package com.zalvino.nobelapp.financial.parser;

import com.google.gson.Gson;
import com.zalvino.nobelapp.financial.pojos.MobileMoney;
import com.zalvino.nobelapp.util.DebugLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileMoneyParser {

    private JSONObject json;
    private double statusCode;

    public MobileMoneyParser(JSONObject json, double statusCode) {
        this.json = json;
        this.statusCode = statusCode;
    }

    /**
     * All or nothing. A missing array, an element that is not an object, or a Gson failure is
     * logged, and the whole result becomes null rather than a partial list.
     */
    private ArrayList<MobileMoney> parseMobileMoney(boolean existsCommonName) {
        ArrayList<MobileMoney> operators = null;
        try {
            Gson gson = new Gson();
            operators = new ArrayList<>();
            JSONArray mobileOperatorsJson = json.optJSONArray("mobileOperatorsList");

            MobileMoney mMoney;
            JSONObject jsonObject;
            String str;

            int length = mobileOperatorsJson.length();
            for (int i = 0; i < length; i++) {
                // optJSONObject returns null for an element that is not an object, and the
                // toString call on it then throws into the catch.
                jsonObject = mobileOperatorsJson.optJSONObject(i);
                str = jsonObject.toString();
                mMoney = gson.fromJson(str, MobileMoney.class);
                operators.add(mMoney);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("parse ParserMobileOperators err2: " + e.toString());
            operators = null;
        }
        return operators;
    }

    public ArrayList<MobileMoney> parse() {
        ArrayList<MobileMoney> operators = null;
        if (HttpURLConnection.HTTP_NO_CONTENT != statusCode) {
            if (HttpURLConnection.HTTP_OK == statusCode) {
                operators = parseMobileMoney(false);
            } else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
                operators = parseMobileMoney(true);
            }
        }
        return operators;
    }
}
