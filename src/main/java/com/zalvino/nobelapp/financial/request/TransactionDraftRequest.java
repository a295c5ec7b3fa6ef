/*
 * Creates a transaction draft with action "create" and returns the reply's "draftId" as the
 * ApiResponse data, or -1 when it is absent. An empty reply is not handled separately; it simply
 * has no draftId, so the data is -1.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

public class TransactionDraftRequest extends JsonRequest<ApiResponse> {
	public TransactionDraftRequest(Activity activity, JSONObject json, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
		super(Method.POST, "https://webservice.example/webservice-8.2/transactionDraft", json, listener, errorHandler, activity);
	}

	@Override
	protected ApiResponse parseJsonResponse(JsonObject json) {
		ApiResponse apiResponse = new ApiResponse();
		// getAsInt accepts a JSON number or a numeric string; for example, "draftId":"42" gives
		// 42.
		JsonElement draftIdPair = json.get("draftId");
		//Use -1 when the response has no draftId
		apiResponse.setData(draftIdPair != null ? draftIdPair.getAsInt() : -1);
		return apiResponse;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = super.getHeaders();
		params.put("action", "create");
		return params;
	}
}
