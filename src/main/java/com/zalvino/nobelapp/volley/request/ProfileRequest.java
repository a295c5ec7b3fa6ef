package com.zalvino.nobelapp.volley.request;

import com.android.volley.Response;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

/**
 * Fetches a web page (the legal pages on Android before 5.0) as text: the result's data is
 * Pair(page, charset), as for {@link PlainTextRequest}.
 */
public class ProfileRequest extends PlainTextRequest {

    /**
     * Only passes its arguments on; fetching and charset handling are all PlainTextRequest's.
     */
    public ProfileRequest(String url, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
        super(url, listener, errorHandler, tag);
    }
}
