/*
 * Fetches the financial home page with no request body and maps the whole JSON response onto a
 * HomePage object with Gson, which becomes the listener's data. An empty object leaves the data
 * unset.
 */
package com.zalvino.nobelapp.financial.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.Map;

public class HomePageRequest
        extends PartitionedRequest
{

    public HomePageRequest ( Object tag, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener )
    {
        // The null body is cast to JsonObject to pick that constructor overload of
        // PartitionedRequest, since other requests here also pass org.json JSONObject bodies to
        // it.
        super( 1, "https://api.example/webservice-8.0/financial/homePage", (JsonObject) null, listener, errorListener, tag );
    }

    @Override
    protected ApiResponse parseJsonResponse ( JsonObject response )
    {
        ApiResponse res = new ApiResponse();
        if ( response.size() == 0 ) return res;
        HomePage homePage = new Gson().fromJson( response, HomePage.class );
        res.setData( homePage );
        return res;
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
