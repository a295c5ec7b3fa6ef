/*
 * Requests collection fees and broadcasts them as a map from string keys to lists of PojoNameValue
 * under "ACTION_COLLECTION_FEES_REQUEST". The body is decoded with the charset from the response
 * headers and parsed by PaymentMethodParser together with the HTTP status code. No listener is
 * registered, so receivers of the broadcast are the only consumers. The response hook returns
 * success with an empty ApiResponse whether or not parsing worked.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.financial.parser.PaymentMethodParser;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CollectionFeesRequest
        extends JsonRequest<ApiResponse>
{

    public CollectionFeesRequest ( Activity activity, JSONObject requestObject, ApiErrorHandler errorListener )
    {
        super( 1, "https://api.example/webservice-8.0/financial/transaction/collectionFees", requestObject, null, errorListener, activity );
    }

    private void broadcastCollectionFees ( HashMap<String, ArrayList<PojoNameValue>> paymentMethods )
    {
        Intent intent = new Intent( "ACTION_COLLECTION_FEES_REQUEST" );
        // A HashMap resolves to the Serializable overload of putExtra, so receivers read it back
        // with getSerializableExtra and a cast.
        intent.putExtra( "RESULT_DATA", paymentMethods );
        BroadcastUtil.sendLocalBroadcast( intent );
    }

    @Override
    protected Response<ApiResponse> parseCustomResponse ( NetworkResponse response )
    {
        try {
            String result = new String( response.data, HttpHeaderParser.parseCharset(response.headers) );
            HashMap<String, ArrayList<PojoNameValue>> data = null;

            // An empty body leaves data null, and that null is still broadcast.
            if ( result.length() > 0 ) {
                JSONObject responseObject = new JSONObject( result );
                PaymentMethodParser parser = new PaymentMethodParser( responseObject, response.statusCode );
                data = parser.parse();
            }
            broadcastCollectionFees( data );
        } catch (Exception e) {
            // On failure only a log line is written, and no broadcast goes out.
            DebugLog.log( "CollectionFeesRequest err: " + e.toString() );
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
