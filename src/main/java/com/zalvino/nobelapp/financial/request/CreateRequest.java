/*
 * Posts the given JSON body to a caller-supplied URL with the "action" parameter set to "create"
 * and discards the response body, so the listener only learns that the call succeeded.
 */
package com.zalvino.nobelapp.financial.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

public class CreateRequest
        extends JsonRequest<ApiResponse>
{

    public CreateRequest ( JsonObject requestObject, String url, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener, Object tag )
    {
        // Unlike most requests here, the tag can be any object rather than an activity.
        super( 1, url, requestObject, listener, errorListener, tag );
    }

    @Override
    protected ApiResponse parseJsonResponse ( JsonObject response )
    {
        ApiResponse res = new ApiResponse();
        return res;
    }

    @Override
    public Map<String, String> getParams ()
            throws AuthFailureError
    {
        Map<String, String> params = super.getParams();
        params.put( "action", "create" );
        return params;
    }
}
