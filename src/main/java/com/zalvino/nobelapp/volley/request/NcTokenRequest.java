/*
 * Reuses LoginRequest's credential headers and retry policy but handles the reply differently. It
 * overrides parsing without calling the parent, so only the token and its expiry are saved, under
 * the NC preference keys. The login flags, the CredentialStore token and the service start are all
 * left untouched.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;

/**
 * Login request that stores the returned NC token.
 */
public class NcTokenRequest extends LoginRequest {

    public NcTokenRequest(String url, String username, String password, JsonObject jsonRequest, Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener, Object tag) {
        super(url, username, password, jsonRequest, listener, errorListener, tag);
    }

    private void storeToken(long expirationTime, String ncToken) {
        PreferencesBase prefs = PreferenceManager2.getInstance();
        prefs.setString("PREF_NC_TOKEN", ncToken);
        prefs.setLong("PREF_NC_TOKEN_EXPIRATION_DATE", expirationTime);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject jsonResponse) {
        // Empty replies fail the parse, and token and expiration_date must both be present.
        if (jsonResponse.size() == 0)
            throw new JsonParseException("Login response empty");

        ApiResponse response = new ApiResponse();
        String token = jsonResponse.get("token").getAsString();
        long expirationTime = jsonResponse.get("expiration_date").getAsLong();

        storeToken(expirationTime, token);

        return response;
    }
}
