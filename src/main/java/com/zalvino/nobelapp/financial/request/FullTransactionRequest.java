/*
 * Submits a full transaction and returns the "pin" string from the response in a map. When a
 * "redirect" object is present, Gson maps it onto TruevoData, which is stored under the key
 * "truevo_data". An empty response object yields an ApiResponse without data.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.financial.pojos.TruevoData;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FullTransactionRequest
        extends JsonRequest<ApiResponse>
{

    public FullTransactionRequest ( Activity activity, JSONObject requestObj, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener )
    {
        super( 1, "https://api.example/webservice-8.0/financial/transaction/full", requestObj, listener, errorListener, activity );
    }

    @Override
    protected ApiResponse parseJsonResponse ( JsonObject response )
    {
        ApiResponse res = new ApiResponse();
        if ( response.size() == 0 ) return res;

        // Keys are "pin" and, optionally, "truevo_data", so listeners cast pin to String and
        // truevo_data to TruevoData.
        Map<String, Object> data = new HashMap<>();

        // A non-empty response must contain "pin", which getAsString reads as text.
        String pin = response.get( "pin" ).getAsString();
        data.put( "pin", pin );

        JsonElement truevoDataLe = response.get( "redirect" );
        if ( truevoDataLe != null ) {
            TruevoData truevoData = new Gson().fromJson( truevoDataLe, TruevoData.class );
            data.put( "truevo_data", truevoData );
        }

        res.setData( data );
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
