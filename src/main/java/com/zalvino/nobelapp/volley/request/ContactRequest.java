/*
 * Posts a support message built by the caller to the contact endpoint with action "create", and
 * hands the listener an empty ApiResponse whatever comes back.
 */
package com.zalvino.nobelapp.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * Sends feedback or a bug report to support: {type: F|B, message, params?, attachment?}.
 * The answer is ignored.
 */
public class ContactRequest extends JsonRequest<ApiResponse> {

    public ContactRequest(JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Context context) {
        // Method 1 is POST; the context also serves as the request tag.
        super(1, "https://api.example/webservice-8.0/contact", params, listener, errorHandler, context);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // Added to the default headers, so the session token still goes along.
        headers.put("action", "create");
        return headers;
    }
}
