package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * The GDPR consents. create {type, status} records a consent (GDPR_MARKETING or
 * GDPR_PRIVACY_POLICY, ACCEPTED or DECLINED); get {type} asks for the stored one.
 * When a get finds the privacy policy accepted, the GDPR screen need not be shown again:
 * the result's data is then "PREF_GDPR_SCREEN_SHOWN" (and that preference is set), else null.
 */
public class ConsentRequest extends JsonRequest<ApiResponse> {

    private static final String GDPR_SCREEN_SHOWN = "PREF_GDPR_SCREEN_SHOWN";

    private final String action;
    private final String type;

    public ConsentRequest(String action, JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
        super(1, "https://api.example/webservice-8.2/consent", params, listener, errorHandler, tag);
        this.action = action;
        // The type is needed only by get, to find the nested consent in the answer.
        this.type = params != null && params.has("type") ? params.get("type").getAsString() : null;
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        // The action is compared here without regard to case, but sent in the header as given.
        if (!"get".equalsIgnoreCase(action)) {
            return new ApiResponse();
        }

        // {type, status} or {"<type>": {status}}
        JsonObject consent = json;
        // E.g. type GDPR_PRIVACY_POLICY with {"GDPR_PRIVACY_POLICY": {"status": "ACCEPTED"}} reads
        // the inner object; a flat {type, status} is read as it is.
        if (type != null && json.has(type) && json.get(type).isJsonObject()) {
            consent = json.getAsJsonObject(type);
        }
        JsonElement status = consent.get("status");
        // Any status other than ACCEPTED, or none, leaves the preference as it was; a DECLINED
        // never clears it.
        if (status != null && status.isJsonPrimitive() && "ACCEPTED".equalsIgnoreCase(status.getAsString())) {
            PreferenceManager2.getInstance().setBoolean(GDPR_SCREEN_SHOWN, true);
            return new ApiResponse(GDPR_SCREEN_SHOWN);
        }
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("action", action);
        return headers;
    }
}
