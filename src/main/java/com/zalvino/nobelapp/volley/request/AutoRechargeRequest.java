package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * Turns the auto recharge of the calling credit on or off:
 * {enabled, threshold, amount, currency, destination}. The answer is ignored.
 */
public class AutoRechargeRequest extends JsonRequest<ApiResponse> {

    public AutoRechargeRequest(JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
        // Method 1 is Volley's Request.Method.POST.
        super(1, "https://api.example/webservice-8.0/autorecharge", params, listener, errorHandler, tag);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        // Whatever the answer holds, the result carries no data; the listener only learns the call
        // succeeded.
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("action", "update");
        return headers;
    }
}
