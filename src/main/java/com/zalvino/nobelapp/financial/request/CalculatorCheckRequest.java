/*
 * Posts a calculator check to the financial transaction endpoint and delivers the parsed day limit
 * by local broadcast rather than through the listener. The response hook decodes the body with the
 * charset from the headers, runs DayLimitParser over it with the HTTP status code, and sends the
 * result under "ACTION_DAY_LIMIT". The listener only receives an empty ApiResponse.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.financial.parser.DayLimitParser;
import com.zalvino.nobelapp.financial.pojos.DayLimit;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

public class CalculatorCheckRequest
        extends JsonRequest<ApiResponse>
{

    public CalculatorCheckRequest ( Activity activity, JSONObject requestObject, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener )
    {
        // The method code 1 matches Volley's Request.Method.POST, and the calling activity is
        // passed as the tag.
        super( 1, "https://api.example/webservice-8.0/financial/transaction/calculatorCheck", requestObject, listener, errorListener, activity );
    }

    private void broadcastDayLimit ( DayLimit dayLimit )
    {
        Intent intent = new Intent( "ACTION_DAY_LIMIT" );
        intent.putExtra( "DAY_LIMIT", dayLimit );
        BroadcastUtil.sendLocalBroadcast( intent );
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse ( NetworkResponse response )
    {
        try {
            String result = new String( response.data, HttpHeaderParser.parseCharset(response.headers) );
            DayLimit data = null;

            // An empty body skips parsing, so the broadcast still goes out, carrying a null
            // "DAY_LIMIT" extra that receivers have to handle.
            if ( result.length() > 0 ) {
                JSONObject responseObject = new JSONObject( result );
                DayLimitParser parser = new DayLimitParser( responseObject, response.statusCode );
                data = parser.parse();
            }
            // If decoding or parsing throws, this line is skipped and no broadcast is sent, yet
            // success is still returned below.
            broadcastDayLimit( data );
        } catch (Exception e) {
            e.printStackTrace();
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
