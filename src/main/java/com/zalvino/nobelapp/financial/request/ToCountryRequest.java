/*
 * Loads the destination country list and hands it to the listener in the ApiResponse data, unlike
 * the currency requests, which broadcast. The body is decoded with the charset from the headers
 * and parsed by CountryParser with the status code, and an empty body gives an empty list. Errors
 * are logged and still end in success.
 */
package com.zalvino.nobelapp.financial.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.financial.parser.CountryParser;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ToCountryRequest
        extends PartitionedRequest
{

    public ToCountryRequest ( Object tag, JsonObject requestObj, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener )
    {
        super( 1, "https://api.example/webservice-8.0/financial/toCountry", requestObj, listener, errorListener, tag );
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse ( NetworkResponse response )
    {
        ApiResponse res = new ApiResponse();
        CountryParser parser;
        try {
            String resp = new String( response.data, HttpHeaderParser.parseCharset(response.headers) );

            if ( resp.length() > 0 ) {
                // Whatever parse returns is stored directly as the response data.
                parser = new CountryParser( new JSONObject( resp ), response.statusCode, false, null );
                res.setData( parser.parse() );
            } else {
                res.setData( new ArrayList<>() );
            }
        } catch (Exception e) {
            // After a failure no data has been set, so the listener gets a successful response
            // without data instead of an error callback.
            DebugLog.log( "ToCountriesRequest err: " + e.toString() );
        }

        return Response.success( res, HttpHeaderParser.parseCacheHeaders( response ) );
    }

    @Override
    public Map<String, String> getParams ()
            throws AuthFailureError
    {
        Map<String, String> params = super.getParams();
        params.put( "action", "get" );
        // the token is only sent for client code 400
        if ( NobelAppApplication.getClientCode() != 400 ) {
            params.remove( "token" );
        }
        return params;
    }

}
