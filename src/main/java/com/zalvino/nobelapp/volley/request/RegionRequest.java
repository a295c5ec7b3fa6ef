/*
 * Posts a region fetch with no body and hands the raw JSON and the HTTP status to RegionParser.
 * The chat manager's data is reloaded when the parser reports success. The override of
 * parseCustomResponse replaces the parent's JSON-object path, so parseJsonResponse is never
 * reached. Unless an exception escapes it, the listener receives an empty ApiResponse as a
 * success.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.parsers.RegionParser;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the countries with their rate regions and access numbers into the region tables
 * (200 replaces them, 206 changes them, 204 leaves them), then reloads them.
 */
public class RegionRequest extends JsonRequest<ApiResponse> {

    public RegionRequest(Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
        // The cast selects the JsonObject constructor among the overloads, and null leaves getBody
        // returning null, so no body is sent.
        super(1, "https://api.example/webservice-8.0/regions", (JsonObject) null, listener, errorHandler, tag);
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse(NetworkResponse response) {
        try {
            // Unlike the parent, this reads data and headers with no null checks; a null here
            // throws inside the try and is only logged.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // A blank body skips the parser, so the tables stay as they are. Otherwise the parser
            // gets both the JSON and the status code.
            if (json.trim().length() > 0
                    && new RegionParser(NobelAppApplication.getInstance(), new JSONObject(json), response.statusCode).parse()) {
                // Reloads only when parse() returns true, so a failed parse leaves the loaded data
                // untouched.
                NobelAppManager.getInstance().getChatManager().reloadData();
            }
        } catch (Exception e) {
            // Any failure, malformed JSON included, is logged and swallowed, and the request still
            // reports success below.
            DebugLog.log("RegionRequest err: " + e.toString());
        }
        // A fresh empty ApiResponse is returned whatever the parser did; callers learn nothing
        // from its contents.
        return Response.success(new ApiResponse(), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // The backend dispatches on this header; the body is empty.
        headers.put("action", "get");
        return headers;
    }
}
