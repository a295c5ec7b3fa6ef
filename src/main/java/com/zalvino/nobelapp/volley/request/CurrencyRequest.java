/*
 * Overrides the raw response handling instead of the JSON one. The body is decoded with the
 * charset from the headers, and a non-blank body is passed as an org.json JSONObject, together
 * with the status code, to CurrencyParser. Any failure is logged and swallowed, so the listener
 * always receives a success carrying an empty ApiResponse.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.parsers.CurrencyParser;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * Fetches the currencies {"<code>": {code, fraction_code, fraction_name, name, symbol}} into the
 * currency table (200 replaces it, 206 changes it, 204 leaves it).
 */
public class CurrencyRequest extends JsonRequest<ApiResponse> {

    public CurrencyRequest(Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
        super(1, "https://api.example/webservice-8.0/currencies", (JsonObject) null, listener, errorHandler, tag);
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 when it names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // A blank or whitespace-only body skips parsing and leaves the table as it was.
            if (json.trim().length() > 0) {
                new CurrencyParser(new JSONObject(json), response.statusCode).parse();
            }
        } catch (Exception e) {
            DebugLog.log("CurrencyRequest err: " + e.toString());
        }
        // Returned in every case, even after a logged failure.
        return Response.success(new ApiResponse(), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("action", "get");
        return headers;
    }
}
