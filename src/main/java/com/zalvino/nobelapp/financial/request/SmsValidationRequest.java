/*
 * Fetches whether SMS validation is required for a financial transaction and records it as the
 * "PREF_REQUIRE_SMS_VALIDATION" preference, the same key CheckSmsValidationRequest writes. Both
 * the listener and the error handler are null, so the stored preference is the only result.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

public class SmsValidationRequest
        extends JsonRequest<ApiResponse>
{

    public SmsValidationRequest ( Activity activity, JSONObject requestObject )
    {
        super( 1, "https://api.example/webservice-8.0/financial/transaction/smsValidation", requestObject, null, null, activity );
    }

    @Override
    protected ApiResponse parseJsonResponse ( JsonObject response )
    {
        // A missing element stores false, so a response without the flag overwrites any earlier
        // true value.
        JsonElement requireSmsValidation = response.get( "requireSmsValidation" );
        PrefsUtil.putBooleanPref( NobelAppApplication.getInstance(), "PREF_REQUIRE_SMS_VALIDATION",
                requireSmsValidation != null && requireSmsValidation.getAsBoolean() );
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getParams ()
            throws AuthFailureError
    {
        Map<String, String> params = super.getParams();
        params.put( "action", "get" );
        return params;
    }

}
