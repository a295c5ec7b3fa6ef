/*
 * Posts a bodyless countries query and records the HTTP status from the response headers. The JSON
 * and that status then go to CountryParser, which decides how the table is changed. After a
 * non-empty answer the chat manager reloads and a countries-updated broadcast goes out. The
 * listener always gets an empty ApiResponse.
 */
package com.zalvino.nobelapp.volley.request;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.parsers.CountryParser;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * Fetches the calling countries {"<iso>": {iso_code, name, prefix, priority}} into the countries
 * table (200 replaces it, 206 changes it, 204 leaves it), then reloads them.
 */
public class CountryRequest extends JsonRequest<ApiResponse> {

    /**
     * Status of the latest answer, written in onResponseHeaders and read in parseJsonResponse; 0
     * until a response has arrived.
     */
    private int statusCode;

    public CountryRequest(Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
        // The cast picks the constructor overload with no JSON body.
        super(1, "https://api.example/webservice-8.0/countries", (JsonObject) null, listener, errorHandler, tag);
    }

    @Override
    protected void onResponseHeaders(Map<String, String> headers, int statusCode) {
        // The base hook still runs before the status is kept.
        super.onResponseHeaders(headers, statusCode);
        this.statusCode = statusCode;
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        // An empty object skips parsing, the reload and the broadcast.
        if (json.size() > 0) {
            new CountryParser(statusCode).parse(json);
            // Reloaded so the chat manager works with the countries just written.
            NobelAppManager.getInstance().getChatManager().reloadData();
            BroadcastUtil.sendLocalBroadcast(new Intent("WS_COUNTRIES_UPDATED"));
        }
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("action", "get");
        return headers;
    }
}
