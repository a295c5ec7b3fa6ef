/*
 * Fetches saved transaction drafts with action=get, writes the reply's drafts array to
 * FinancialDatabase through insertDrafts, and then sends a local ACTION_GET_DRAFTS broadcast. The
 * returned ApiResponse carries no data, so the drafts reach other code through the database and
 * the broadcast.
 */
package com.zalvino.nobelapp.financial.request;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

public class TransactionDraftRequest2 extends JsonRequest<ApiResponse> {

    public TransactionDraftRequest2(Object tag, Response.Listener<ApiResponse> listener,
                                    ApiErrorHandler errorHandler) {
        super(Method.POST, "https://api.remittance.example/webservice-8.2/transactionDraft", (JsonObject) null,
                listener, (Response.ErrorListener) errorHandler, tag);
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject jsonRoot) {
        JsonArray draftList = jsonRoot.getAsJsonArray("drafts");
        // Called before the broadcast, so ACTION_GET_DRAFTS only goes out after insertDrafts has
        // returned.
        FinancialDatabase.getInstance().insertDrafts(draftList);
        BroadcastUtil.sendLocalBroadcast(new Intent("ACTION_GET_DRAFTS"));
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> params = super.getParams();
        params.put("action", "get");
        return params;
    }
}
