/*
 * Posts the caller's JSON as an update check and turns the answer into a list of updates. The
 * parent parses the body into a JSON object and passes it to parseJsonResponse. That method keeps
 * each object-valued entry whose type matches the update type. getHeaders adds the action to the
 * parent's header map, which already holds the default headers and the token.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.pojos.AppUpdateObj;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.ArrayList;
import java.util.Map;

/**
 * The app update check: sends the app and OS versions and gets {"<id>": AppUpdateObj}.
 * The result's data is the list of updates to show, or null when there is none ({}).
 */
public class NotificationRequest extends JsonRequest<ApiResponse> {

    /**
     * The tag goes last to the parent, so callers can cancel by it; method 1 is Volley's POST.
     */
    public NotificationRequest(Object tag, JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
        super(1, "https://api.example/webservice-8.0/notification", params, listener, errorHandler, tag);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        // Entries are collected in the answer's key order, and the keys themselves are dropped.
        ArrayList<AppUpdateObj> updates = new ArrayList<>();
        Gson gson = new Gson();
        // An empty answer arrives here as {}, so the loop does nothing and the no-data result is
        // returned.
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            // Strings, numbers, arrays and nulls cannot map to AppUpdateObj, so they are skipped
            // instead of failing the parse.
            if (!entry.getValue().isJsonObject()) {
                continue;
            }
            AppUpdateObj update = gson.fromJson(entry.getValue(), AppUpdateObj.class);
            // The constant is on the left, so an entry with no type (null) is not an update and
            // does not throw.
            if (AppUpdateObj.TYPE_UPDATE.equalsIgnoreCase(update.getType())) {
                updates.add(update);
            }
        }
        // When nothing matches, callers get no data rather than an empty list, so they must test
        // for absence, not size.
        return updates.isEmpty() ? new ApiResponse() : new ApiResponse(updates);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The action is put into the map the parent built.
        Map<String, String> headers = super.getHeaders();
        headers.put("action", "get");
        return headers;
    }
}
