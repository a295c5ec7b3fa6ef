/*
 * Sends an update to a caller-given URL with "action" set to "update" and maps the response onto a
 * NoLicenseError with Gson, placing it in the response data. An optional token given to the second
 * constructor overrides the token parameter. If Gson throws, the stack trace is printed and the
 * listener gets an ApiResponse without data.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.financial.pojos.NoLicenseError;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.Map;

public class NoLicenseUpdateRequest
        extends PartitionedRequest
{
    /**
     * Null when the first constructor is used, in which case the base class's params are left as
     * they are.
     */
    private String token;

    public NoLicenseUpdateRequest ( Activity activity, JsonObject requestObject, String url, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener )
    {
        super( 1, url, requestObject, listener, errorListener, activity );
    }

    public NoLicenseUpdateRequest ( Activity activity, JsonObject requestObject, String url, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener, String token )
    {
        super( 1, url, requestObject, listener, errorListener, activity );
        this.token = token;
    }

    @Override
    protected ApiResponse parseJsonResponse ( JsonObject response )
    {
        ApiResponse res = new ApiResponse();
        try {
            NoLicenseError error = new Gson().fromJson( response, NoLicenseError.class );
            res.setData( error );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public Map<String, String> getParams ()
            throws AuthFailureError
    {
        Map<String, String> params = super.getParams();
        params.put( "action", "update" );
        // A non-null token replaces any "token" entry already present in the base params.
        if ( token != null )params.put( "token", token );
        return params;
    }
}
