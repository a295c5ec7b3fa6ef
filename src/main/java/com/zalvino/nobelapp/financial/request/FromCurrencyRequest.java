/*
 * Loads the list of source currencies and publishes it in a local broadcast under
 * "ACTION_FROM_CURRENCIES_REQUEST", together with a flag saying whether the user changed the
 * source country. The flag is captured at construction and only echoed back in the broadcast.
 * Parsing is done by CurrencyParser on the body decoded with the header charset. The listener path
 * only ever sees an empty success.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.financial.parser.CurrencyParser;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class FromCurrencyRequest
        extends PartitionedRequest
{
    /**
     * Set once in the constructor and copied into the "USER_HAS_CHANGED_FROM_COUNTRY" extra, it
     * has no effect on the request itself.
     */
    private boolean userChangedFromCountry;

    public FromCurrencyRequest ( Activity activity, JsonObject requestObj, ApiErrorHandler errorListener, boolean userChangedFromCountry )
    {
        super( 1, "https://api.example/webservice-8.0/financial/fromCurrency", requestObj, null, errorListener, activity );
        this.userChangedFromCountry = userChangedFromCountry;
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse ( NetworkResponse response )
    {
        ArrayList data;
        try {
            String resp = new String( response.data, HttpHeaderParser.parseCharset(response.headers) );

            // An empty body is broadcast as an empty list rather than null.
            if ( resp.length() > 0 ) {
                data = new CurrencyParser( new JSONObject( resp ), response.statusCode ).parse();
            } else {
                data = new ArrayList<>();
            }

            Intent intent = new Intent( "ACTION_FROM_CURRENCIES_REQUEST" );
            intent.putParcelableArrayListExtra( "RESULT_DATA", data );
            intent.putExtra( "USER_HAS_CHANGED_FROM_COUNTRY", userChangedFromCountry );
            BroadcastUtil.sendLocalBroadcast( intent );
        } catch ( Exception e ) {
            // Any decode or parse error skips the broadcast entirely, and the request still ends
            // in success below.
            DebugLog.log( "FromCurrencyRequest err: " + e.toString() );
        }

        return Response.success( new ApiResponse(), HttpHeaderParser.parseCacheHeaders( response ) );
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
