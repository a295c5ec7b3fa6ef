/*
 * GETs a URL and delivers the body as text instead of JSON. The charset named in the reply's
 * headers decodes the bytes. That charset is kept alongside the text in a Pair, which becomes the
 * response data. No token header is sent.
 */
package com.zalvino.nobelapp.volley.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class PlainTextRequest extends BaseRequest<ApiResponse> {

    private Response.Listener<ApiResponse> listener;

    public PlainTextRequest(String url, Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener, Object tag) {
        super(0, url, errorListener, tag);
        this.listener = listener;
    }


    @Override
    protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
        ApiResponse apiResponse = new ApiResponse();
        // A null body still succeeds, and getData then returns null.
        if (response.data == null) {
            return Response.success(apiResponse, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            try {
                String s = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                apiResponse.setData(androidx.core.util.Pair.create(s, HttpHeaderParser.parseCharset(response.headers)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return Response.success(apiResponse, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(ApiResponse apiResponse) {
        // Without a listener, the decoded response is dropped.
        if (listener != null) {
            listener.onResponse(apiResponse);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = super.getHeaders();
        params.remove("token");
        return params;
    }
}
