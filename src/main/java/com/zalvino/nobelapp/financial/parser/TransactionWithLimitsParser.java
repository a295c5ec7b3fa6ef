/*
 * Deserializes a response into TransactionWithLimits when the status is 200 or 206, and returns
 * null for any other status. Gson first maps the whole object. Only if that throws
 * IncompatibleClassChangeError is the pair rebuilt from the "transaction" and "limits" objects,
 * each deserialized on its own.
 */
package com.zalvino.nobelapp.financial.parser;

import com.google.gson.Gson;
import com.zalvino.nobelapp.financial.pojos.Limits;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class TransactionWithLimitsParser {

    private JSONObject json;
    private int statusCode;

    public TransactionWithLimitsParser(JSONObject json, int statusCode) {
        this.json = json;
        this.statusCode = statusCode;
    }

    /**
     * Any other exception from mapping the whole object gives null.
     */
    private TransactionWithLimits parseTransactionWithLimits(boolean existsCommonName) {
        Gson gson = new Gson();
        TransactionWithLimits transactionWithLimits;
        try {
            String str = json.toString();
            transactionWithLimits = gson.fromJson(str, TransactionWithLimits.class);
        } catch (IncompatibleClassChangeError e) {
            JSONObject transactionJson = json.optJSONObject("transaction");
            String str = transactionJson.toString();
            Transfer transaction = gson.fromJson(str, Transfer.class);
            JSONObject limitJson = json.optJSONObject("limits");
            str = limitJson.toString();
            Limits limit = gson.fromJson(str, Limits.class);
            transactionWithLimits = new TransactionWithLimits(transaction, limit);
        } catch (Exception e) {
            e.printStackTrace();
            transactionWithLimits = null;
        }
        return transactionWithLimits;
    }

    public TransactionWithLimits parse() {
        TransactionWithLimits transactionWithLimits = null;
        if (HttpURLConnection.HTTP_NO_CONTENT != statusCode) {
            if (HttpURLConnection.HTTP_OK == statusCode) {
                transactionWithLimits = parseTransactionWithLimits(false);
            } else if (HttpURLConnection.HTTP_PARTIAL == statusCode) {
                transactionWithLimits = parseTransactionWithLimits(true);
            }
        }
        return transactionWithLimits;
    }
}
