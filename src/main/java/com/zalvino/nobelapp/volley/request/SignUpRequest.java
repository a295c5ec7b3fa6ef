/*
 * POSTs sign-up params and returns the accounts the server reports as matching. A fresh
 * SignUpResult is made when the response headers arrive, and parseJsonResponse fills and returns
 * that same object, so headers must be handled before the body. The request headers carry the
 * action, the device, the app version code and no token. For the 8.0 URL the status code also
 * records whether the account was created. Both constructors use a 60 second first timeout with up
 * to 2 retries.
 */
package com.zalvino.nobelapp.volley.request;

import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.pojos.Account;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class SignUpRequest extends JsonRequest<SignUpRequest.SignUpResult> {

    private String action;
    /**
     * Per-response holder, created in onResponseHeaders and returned by parseJsonResponse.
     */
    private SignUpResult result;
    private boolean fromApp;

    public SignUpRequest(Object tag, JSONObject params, String action, Response.Listener<SignUpResult> listener, ApiErrorHandler errorListener) {
        // Defaults to the 8.2 sign-up URL with fromApp false.
        this(tag, "https://api.example/webservice-8.2/signup", params, action, listener, errorListener, false);
    }

    public SignUpRequest(Object tag, String url, JSONObject params, String action, Response.Listener<SignUpResult> listener,
                         ApiErrorHandler errorListener, boolean fromApp) {
        super(1, url, params, listener, errorListener, tag);
        this.action = action;
        this.fromApp = fromApp;
        setRetryPolicy(new DefaultRetryPolicy(60000, 2, 1f));
    }

    @Override
    protected void onResponseHeaders(Map<String, String> responseHeaders, int statusCode) {
        super.onResponseHeaders(responseHeaders, statusCode);
        // Only a request whose URL equals the 8.0 sign-up URL, ignoring case, writes this flag,
        // and it is true just for status 201; a 200, for example, stores false.
        if ("https://api.example/webservice-8.0/signup".equalsIgnoreCase(getUrl())) {
            PreferenceManager2.getInstance().setBoolean("PREF_IS_ACCOUNT_CREATED", statusCode == 201);
        }
        result = new SignUpResult();
    }

    @Override
    protected SignUpResult parseJsonResponse(JsonObject json) {
        if (json.size() == 0)
            return result;

        JsonObject accountsJson = json.getAsJsonObject("matchingAccounts");

        if (accountsJson != null) {
            ArrayList<Account> matchingAccounts = new ArrayList<>();
            Gson builder = new Gson();
            // The keys of matchingAccounts are discarded and each value is mapped to an Account;
            // {"a":{...},"b":{...}}, for example, gives a list of two.
            for (Map.Entry<String, JsonElement> entry : accountsJson.entrySet()) {
                matchingAccounts.add(builder.fromJson(entry.getValue(), Account.class));
            }

            result.setMatchingAccounts(matchingAccounts);
        }

        return result;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = super.getHeaders();

        // The flag defaults to true, so the first fromApp sign-up logs the event and clears it,
        // and later ones skip it.
        boolean onlyOnce = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "EMULATOR_ONLY_ONCE", true);

        if (fromApp && onlyOnce) {
            // this will ensure this event only happens once
            PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "EMULATOR_ONLY_ONCE", false);
            Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_validation_screen,
                    R.string.ganalytics_emulator_detected, R.string.ganalytics_category_sign_up,
                    R.string.ganalytics_validation_screen);
        }

        params.put("action", action);
        // fromApp requests report a fixed device name instead of the build's device.
        params.put("device", fromApp ? "DemoApp" : Build.DEVICE);
        params.put("version", "" + AppUtils.getAppVersionCode());
        params.remove("token");

        return params;
    }

    public class SignUpResult extends ApiResponse {
        private ArrayList<Account> matchingAccounts;

        public ArrayList<Account> getMatchingAccounts() {
            return matchingAccounts;
        }

        void setMatchingAccounts(ArrayList<Account> matchingAccounts) {
            this.matchingAccounts = matchingAccounts;
        }
    }
}
