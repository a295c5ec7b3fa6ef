/*
 * Posts a compliance check and turns the response into a list of DynamicField rows for the
 * listener. Fields come from DynamicFieldsParser. When there are any, the list is framed by a
 * title row at the front and a continue-button row at the end before being set as the response
 * data.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.parser.DynamicFieldsParser;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ComplianceCheckRequest
        extends JsonRequest<ApiResponse>
{

    public ComplianceCheckRequest ( Activity activity, JSONObject requestObject, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener )
    {
        super( 1, "https://api.example/webservice-8.0/financial/transaction/complianceCheck", requestObject, listener, errorListener, activity );
    }

    @Override
    protected ApiResponse parseJsonResponse ( JsonObject response )
    {
        ApiResponse res = new ApiResponse();
        // An empty JSON object returns an ApiResponse with no data before the parser is ever
        // built.
        if ( response.size() == 0 ) return res;
        DynamicFieldsParser parser = new DynamicFieldsParser( response, false );
        ArrayList<DynamicField> fields = parser.parse();

        // A null or empty field list also leaves the data unset, so the listener sees no data
        // rather than a list holding only a title and a button.
        if ( fields != null && !fields.isEmpty() ) {
            // a title row first and a continue button last
            fields.add( 0, new DynamicField.Builder()
                    .setAppType( -4 )
                    .setLabelRes( R.string.financial_compliance_title )
                    .build() );
            fields.add( new DynamicField.Builder()
                    .setAppType( -1 )
                    .setLabelRes( R.string.btn_continue )
                    .build() );
            // The list set here has at least three entries: the title, one or more parsed fields,
            // and the continue button.
            res.setData( fields );
        }

        return res;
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
