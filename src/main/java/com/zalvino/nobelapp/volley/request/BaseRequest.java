package com.zalvino.nobelapp.volley.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.volley.DetailedVolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every request to the backend: tags the request, sends the session {@code token} header
 * (subclasses remove it where the call needs none) and reports errors as {@link DetailedVolleyError}.
 */
public abstract class BaseRequest<T> extends Request<T> {

    public BaseRequest(int method, String url, Response.ErrorListener errorListener, Object tag) {
        super(method, url, errorListener);
        // The tag lets a screen cancel all of its requests at once.
        setTag(tag);
        // the backend never answers 304, and POSTs to one URL must not share a cache entry
        setShouldCache(false);
    }

    /**
     * The headers every request sends, built anew for each attempt: the current session token.
     * Offline requests are stored without them and get fresh ones when they are sent again.
     */
    public static Map<String, String> defaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = CredentialStore.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            headers.put("token", token);
        }
        return headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return defaultHeaders();
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // An error already wrapped, e.g. by JsonRequest's parse failure, is returned as it is
        // instead of wrapped twice.
        if (volleyError instanceof DetailedVolleyError) {
            return volleyError;
        }
        return new DetailedVolleyError(volleyError, this);
    }
}
