/*
 * Posts the params to the callback endpoint with action "create", and hands the listener an empty
 * ApiResponse whatever the body holds.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * Asks for a call that reads out the validation PIN to {phone_number}. The answer is ignored.
 */
public class CallbackRequest extends JsonRequest<ApiResponse> {

    public CallbackRequest(JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
        // Method 1 is POST, and the params form the body unchanged.
        super(1, "https://api.example/webservice-8.0/callback", params, listener, errorHandler, tag);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Added on top of the default headers, so the session token is still sent.
        headers.put("action", "create");
        return headers;
    }
}
