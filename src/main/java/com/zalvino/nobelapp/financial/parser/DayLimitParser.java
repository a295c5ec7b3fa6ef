/*
 * Deserializes the whole response object into one DayLimit with Gson when the status is 200 or
 * 206. Any other status, or an exception from Gson, gives null.
 */
package com.zalvino.nobelapp.financial.parser;

import com.google.gson.Gson;
import com.zalvino.nobelapp.financial.pojos.DayLimit;
import com.zalvino.nobelapp.util.DebugLog;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class DayLimitParser {

    private JSONObject json;
    private double statusCode;

    public DayLimitParser(JSONObject json, double statusCode) {
        this.json = json;
        this.statusCode = statusCode;
    }

    /**
     * The entire JSON object is mapped onto DayLimit. Gson by default ignores keys that match no
     * field, so extra keys in the response do no harm.
     */
    private DayLimit parseDayLimit(boolean existsCommonName) {
        DayLimit dayLimit;
        try {
            Gson gson = new Gson();
            String str = json.toString();
            dayLimit = gson.fromJson(str, DayLimit.class);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("parse ParserDayLimit err2: " + e.toString());
            dayLimit = null;
        }
        return dayLimit;
    }

    public DayLimit parse() {
        DayLimit dayLimit = null;
        if (HttpURLConnection.HTTP_NO_CONTENT != statusCode) {
            if (HttpURLConnection.HTTP_OK == statusCode) {
                dayLimit = parseDayLimit(false);
            } else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
                dayLimit = parseDayLimit(true);
            }
        }
        return dayLimit;
    }
}
