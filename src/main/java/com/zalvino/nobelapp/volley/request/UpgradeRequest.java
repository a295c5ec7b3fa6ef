package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * The account upgrade: {username, password} checks the credentials of the account to merge,
 * {masterCompany, masterUsername, transferBillingInfo} names the master account. The answer is ignored.
 */
public class UpgradeRequest extends JsonRequest<ApiResponse> {

    public UpgradeRequest(Object tag, JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
        // The only request here on the 8.2 webservice path.
        super(1, "https://api.example/webservice-8.2/upgrade", params, listener, errorHandler, tag);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        // Whatever the server answers, the listener only learns that the call succeeded; errors go
        // to the error handler.
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        // The action header picks the operation on the endpoint; this one creates.
        headers.put("action", "create");
        return headers;
    }
}
