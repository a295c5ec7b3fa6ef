/*
 * POSTs credentials to a caller-given URL and turns the reply into stored login state. The
 * username, the password and the action "get" go out as headers, with the base token header
 * removed. The reply must hold token and expiration_date; three optional flags default to false.
 * All five values are persisted and NobelAppService is started, and the delivered ApiResponse
 * carries no data.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.NobelAppService;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;

import java.util.Map;

public class LoginRequest extends JsonRequest<ApiResponse> {
    private String username;
    private String password;

    public LoginRequest(String url, String username, String password, JsonObject jsonRequest, Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener, Object tag) {
        super(1, url, jsonRequest, listener, errorListener, tag);
        // Gives the first attempt 60 seconds, far above Volley's default timeout, with at most 2
        // retries and a backoff multiplier of 1.
        setRetryPolicy(new DefaultRetryPolicy(60000, 2, 1f));
        this.username = username;
        this.password = password;
    }

    /**
     * Writes the token to CredentialStore and the expiry and flags to preferences; expirationTime
     * is stored exactly as the reply gave it.
     */
    private void storeLoginState(long expirationTime, String token, boolean isUpgraded, boolean isInvalidCode, boolean isMigrated) {
        CredentialStore.getInstance().setToken(token);
        PreferencesBase prefs = PreferenceManager2.getInstance();
        prefs.setLong("PREF_TOKEN_EXPIRATION_DATE", expirationTime);
        prefs.setBoolean("PREF_IS_UPGRADED", isUpgraded);
        prefs.setBoolean("PREF_INVALID_CODE", isInvalidCode);
        prefs.setBoolean("PREF_RIA_MIGRATION", isMigrated);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject jsonResponse) {
        // An empty object fails the parse rather than storing a blank login.
        if (jsonResponse.size() == 0)
            throw new JsonParseException("Login response empty");

        ApiResponse response = new ApiResponse();
        String token = jsonResponse.get("token").getAsString();
        long expirationTime = jsonResponse.get("expiration_date").getAsLong();
        JsonElement upper;
        // Flags absent from the reply stay false; upper is reused for each optional lookup.
        boolean isUpgraded = false, isInvalidCode = false, isMigratedToRia = false;
        if ((upper = jsonResponse.get("invalidCode")) != null)
            isInvalidCode = upper.getAsBoolean();
        if ((upper = jsonResponse.get("upgraded")) != null)
            isUpgraded = upper.getAsBoolean();
        if ((upper = jsonResponse.get("migratedToRia")) != null)
            isMigratedToRia = upper.getAsBoolean();

        storeLoginState(expirationTime, token, isUpgraded, isInvalidCode, isMigratedToRia);

        // Started only after the new login state has been stored.
        NobelAppService.start();

        return response;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = super.getHeaders();
        params.put("action", "get");
        params.put("username", username);
        params.put("password", password);
        // Drops any token header the base request added.
        params.remove("token");
        return params;
    }
}
