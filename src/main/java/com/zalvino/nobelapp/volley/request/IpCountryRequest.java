/*
 * Posts a bodyless query and maps a non-empty answer onto IpCountry with Gson. The reCAPTCHA key
 * and the id are stored in preferences when present, and the IpCountry becomes the result data. An
 * empty answer changes nothing and yields an empty ApiResponse.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.pojos.get_ip_country.IpCountry;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * Asks for the country of the device's IP address. Its reCAPTCHA site key and id are kept for
 * the SMS resend check (PinValidationActivity); the result's data is the {@link IpCountry}.
 */
public class IpCountryRequest extends JsonRequest<ApiResponse> {

    public IpCountryRequest(Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
        super(1, "https://api.example/webservice-8.0/ipCountry", (JsonObject) null, listener, errorHandler, tag);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        // An empty object leaves the stored preferences untouched.
        if (json.size() == 0) {
            return new ApiResponse();
        }
        IpCountry ipCountry = new Gson().fromJson(json, IpCountry.class);
        // The request holds no context of its own, so the application instance is used for the
        // preferences.
        NobelAppApplication context = NobelAppApplication.getInstance();
        // A missing key or id keeps the value stored earlier rather than clearing it.
        if (ipCountry.getRecaptchaPublicKey() != null) {
            PrefsUtil.putStringPref(context, "PREF_RECAPTCHA_KEY", ipCountry.getRecaptchaPublicKey());
        }
        if (ipCountry.getId() != null) {
            PrefsUtil.putStringPref(context, "PREF_IP_COUNTRY_ID_KEY", ipCountry.getId());
        }
        return new ApiResponse(ipCountry);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("action", "get");
        return headers;
    }
}
