/*
 * Deletes a transaction draft by posting the request object to the transaction draft endpoint with
 * "action" set to "delete". The response content is ignored and the listener receives an empty
 * ApiResponse, so the success callback itself is the only result.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

public class DeleteTransactionDraftRequest
        extends JsonRequest<ApiResponse>
{

    public DeleteTransactionDraftRequest ( Activity activity, JsonObject requestObject, Response.Listener<ApiResponse> listener, ApiErrorHandler
            errorListener )
    {
        super( 1, "https://api.example/webservice-8.2/transactionDraft", requestObject, listener, errorListener, activity );
    }

    @Override
    protected ApiResponse parseJsonResponse ( JsonObject response )
    {
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getParams ()
            throws AuthFailureError
    {
        // Only this action parameter marks the call as a delete, since the URL alone does not.
        Map<String, String> params = super.getParams();
        params.put( "action", "delete" );
        return params;
    }
}
