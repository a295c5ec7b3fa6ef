/*
 * POSTs an SMS call, sending its action enum lowercased in the "action" header, and feeds any
 * non-empty reply to SmsUpdateParser. After a GET that returned data, the current time is stored
 * as the next "since" value.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.parsers.SmsUpdateParser;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

public class SmsRequest extends JsonRequest<ApiResponse> {

    private AppConfig.HttpMethod action;

    public SmsRequest(Object tag, JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener, AppConfig.HttpMethod action) {
        super(1, "https://api.example/webservice-8.0/sms", params, listener, errorListener, tag);
        this.action = action;
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        ApiResponse response = new ApiResponse();

        // An empty reply returns before parsing, so the since value stays unchanged even for GET.
        if (json.size() == 0)
            return response;

        (new SmsUpdateParser()).parse(json);

        // Runs after parsing, so a parse that throws leaves the old since value in place.
        if (action == AppConfig.HttpMethod.GET) {
            // Store the time of this GET as the new "since" value
            PreferenceManager2.getInstance().setString("PREF_SMS_SINCE", String.valueOf(System.currentTimeMillis()));
        }

        return response;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> params = super.getHeaders();

        params.put("action", action.name().toLowerCase());

        return params;
    }

}
