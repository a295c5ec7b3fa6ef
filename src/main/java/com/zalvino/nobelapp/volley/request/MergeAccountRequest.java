/*
 * POSTs to the merge account endpoint with action "create" and logs an analytics event for the
 * outcome. A parsed reply logs the success event and delivers an empty ApiResponse whatever the
 * body holds. A delivered error logs the failure event once the base error delivery has run.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

public class MergeAccountRequest extends JsonRequest<ApiResponse> {

    public MergeAccountRequest(JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener, Object tag) {
        super(1, "https://api.example/webservice-8.2/mergeAccount", params, listener, errorListener, tag);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        // Logged from the parse step with value -1, so it happens before the response reaches the
        // listener.
        Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_merge_account_success,
                R.string.ganalytics_category_login, R.string.ganalytics_action_system);
        return new ApiResponse();
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        // Logged after super.deliverError returns, not in place of it.
        Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_merge_account_fail,
                R.string.ganalytics_category_login, R.string.ganalytics_action_system);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = super.getHeaders();
        params.put("action", "create");
        return params;
    }
}
