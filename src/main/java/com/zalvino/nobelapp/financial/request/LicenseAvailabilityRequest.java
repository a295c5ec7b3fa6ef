/*
 * Checks license availability with an empty JSON body and action=get, and maps the whole reply
 * onto a NoLicenseError with Gson. The parsed object is wrapped in a LicenseAvailabilityResult,
 * the response type handed to the listener, which exposes it through getLicenseError.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.zalvino.nobelapp.financial.pojos.NoLicenseError;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

public class LicenseAvailabilityRequest extends
        JsonRequest<LicenseAvailabilityRequest.LicenseAvailabilityResult> {

    public LicenseAvailabilityRequest(Activity activity,
                                      Response.Listener<LicenseAvailabilityResult> listener, ApiErrorHandler errorHandler) {
        super(Method.POST, "https://api.remittance.example/webservice-8.0/financial/licenseAvailability",
                new JSONObject(), listener, errorHandler, activity);
    }

    @Override
    protected Response<LicenseAvailabilityResult> parseCustomResponse(NetworkResponse networkResponse) {
        // No charset is given, so the bytes are decoded with the platform default charset.
        String jsonString = new String(networkResponse.data);
        Gson gson = new Gson();
        // Gson returns null for an empty document, so an empty reply gives a result whose
        // getLicenseError returns null.
        NoLicenseError noLicenseError = gson.fromJson(jsonString, NoLicenseError.class);
        LicenseAvailabilityResult result = new LicenseAvailabilityResult(noLicenseError);
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(networkResponse));
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("action", "get");
        return params;
    }

    /**
     * An inner non-static class, so each result keeps a reference to the request instance that
     * created it.
     */
    public class LicenseAvailabilityResult extends ApiResponse {
        private NoLicenseError license;

        public LicenseAvailabilityResult(NoLicenseError license) {
            this.license = license;
        }

        public NoLicenseError getLicenseError() {
            return license;
        }
    }

}
