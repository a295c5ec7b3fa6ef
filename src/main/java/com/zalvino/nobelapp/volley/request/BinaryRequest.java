package com.zalvino.nobelapp.volley.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * A stored request sent again as it was saved: its URL, method, raw body and the headers it had
 * beyond the default ones (see {@link com.zalvino.nobelapp.volley.RequestJsonAdapter}).
 * Used to replay the requests queued while offline.
 */
public class BinaryRequest extends JsonRequest<ApiResponse> {

    private final byte[] body;
    private Map<String, String> extraHeaders;

    public BinaryRequest(int method, String url, byte[] body, ApiErrorHandler errorHandler, Context context) {
        // No JSON body and no listener: the stored bytes go out through getBody, and the result
        // reaches no one unless setListener is called.
        super(method, url, (String) null, null, errorHandler, context);
        this.body = body;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        // The whole JSON answer is the result's data.
        return new ApiResponse(json);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        if (extraHeaders != null) {
            // Applied last, so a stored header with the same name as a default one replaces it.
            headers.putAll(extraHeaders);
        }
        return headers;
    }

    @Override
    public byte[] getBody() {
        return body;
    }
}
