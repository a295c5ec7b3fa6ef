/*
 * POSTs a call rating with the given params and action "create"; the reply body is ignored and an
 * empty ApiResponse is delivered.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

public class RateCallRequest extends JsonRequest<ApiResponse> {

    /**
     * Every instance uses this simple class name as its tag, so all rate call requests share one
     * tag.
     */
    private static final String TAG = RateCallRequest.class.getSimpleName();

    public RateCallRequest(JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener) {
        super(1, "https://api.example/webservice-8.0/rateCall", params, listener, errorListener, TAG);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject jsonResponse) {
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = super.getHeaders();
        params.put("action", "create");
        return params;
    }
}
