package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * A create call to a URL given by the caller (the forgotPassword endpoint of the account's
 * brand, with {emailAddress}). The answer is ignored.
 */
public class UrlRequest extends JsonRequest<ApiResponse> {

    public UrlRequest(JsonObject params, String url, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
        // The URL is used exactly as the caller gives it, sent as POST (method 1).
        super(1, url, params, listener, errorHandler, tag);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        // Any answer body is dropped; only success or error reaches the caller.
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("action", "create");
        return headers;
    }
}
