/*
 * Posts a balance query and, when the answer carries a balance, writes it and any currency to the
 * products table, sets the balance-update preference and broadcasts a credit refresh. Whether one
 * product or the linked-account row changes depends on whether the params held a pin.
 */
package com.zalvino.nobelapp.volley.request;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.database.DatabaseController;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * Fetches the balance of a product: {} for the NobelApp credit, {company, pin} for a linked
 * product. The answer {balance, currency} is stored on that product and the credit shown is refreshed.
 */
public class BalanceRequest extends JsonRequest<ApiResponse> {

    /**
     * Also passed on as the request tag in the constructor.
     */
    private final Context context;
    private final String pin;

    public BalanceRequest(JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Context context) {
        // Method 1 is Volley's POST; the params are sent as the body.
        super(1, "https://api.example/webservice-8.0/balance", params, listener, errorHandler, context);
        this.context = context;
        // Read once from the params; null when there are no params or no "pin" key, which selects
        // the linked-account update below.
        this.pin = params != null && params.has("pin") ? params.get("pin").getAsString() : null;
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        // An answer without "balance" stores nothing and broadcasts nothing; the listener gets an
        // empty ApiResponse.
        if (!json.has("balance")) {
            return new ApiResponse();
        }

        ContentValues values = new ContentValues();
        values.put("balance", json.get("balance").getAsString());
        if (json.has("currency")) {
            values.put("currency", json.get("currency").getAsString());
        }
        DatabaseController database = NobelAppManager.getInstance().getAccountRepository().getDatabase();
        // E.g. params {company, pin "1234"} update only the product with that pin, while {}
        // updates the linked account's product.
        if (pin != null) {
            database.updateProductsTableByPin(values, pin);
        } else {
            database.updateProductsTableByLinkedAccount(values);
        }

        PrefsUtil.putBooleanPref(context, "pref_update_ballance", true);
        BroadcastUtil.sendLocalBroadcast(new Intent("ACTION_REFRESH_CREDIT"));
        // E.g. an answer {"balance":"12.50","currency":"EUR"} stores both values and returns
        // "12.50" as the result data.
        return new ApiResponse(json.get("balance").getAsString());
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("action", "get");
        return headers;
    }
}
