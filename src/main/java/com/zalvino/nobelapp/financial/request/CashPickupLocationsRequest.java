/*
 * Fetches cash pickup locations from the cash dispenser endpoint and publishes them as a
 * parcelable list in a local broadcast under "ACTION_CASH_PICKUP_LOCATIONS_REQUEST". The
 * constructor passes no listener, so the broadcast is the only way results leave this request. The
 * response hook returns success with an empty ApiResponse even when parsing fails, so parse
 * failures never reach the error handler.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.financial.parser.CashDispenserParser;
import com.zalvino.nobelapp.financial.pojos.PickupLocation;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class CashPickupLocationsRequest
        extends JsonRequest<ApiResponse>
{

    public CashPickupLocationsRequest ( Activity activity, JSONObject requestObject, ApiErrorHandler errorListener )
    {
        // No success listener is given, so callers have to register a receiver for the broadcast
        // action instead.
        super( 1, "https://api.example/webservice-8.0/financial/cashDispenser", requestObject, null, errorListener, activity );
    }

    private void broadcastLocations ( ArrayList<PickupLocation> locations )
    {
        Intent intent = new Intent( "ACTION_CASH_PICKUP_LOCATIONS_REQUEST" );
        intent.putParcelableArrayListExtra( "RESULT_DATA", locations );
        BroadcastUtil.sendLocalBroadcast( intent );
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse ( NetworkResponse response )
    {
        try {
            String result = new String( response.data, HttpHeaderParser.parseCharset(response.headers) );
            ArrayList<PickupLocation> data = null;

            // With an empty body the list stays null, and a null "RESULT_DATA" extra is broadcast.
            if ( result.length() > 0 ) {
                JSONObject responseObject = new JSONObject( result );
                CashDispenserParser parser = new CashDispenserParser( responseObject, response.statusCode );
                data = parser.parse();
            }
            broadcastLocations( data );
        } catch (Exception e) {
            // A failure here only logs: nothing is broadcast, so receivers waiting on the action
            // get no reply.
            DebugLog.log( "CashPickupLocationsRequest err: " + e.toString() );
        }

        return Response.success( new ApiResponse(), HttpHeaderParser.parseCacheHeaders( response ) );
    }

    @Override
    public Map<String, String> getParams ()
            throws AuthFailureError
    {
        Map<String, String> params = super.getParams();
        params.put( "action", "get" );
        return params;
    }

}
