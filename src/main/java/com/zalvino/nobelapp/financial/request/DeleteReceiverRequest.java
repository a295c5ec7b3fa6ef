/*
 * Deletes a receiver. The caller's JSONObject identifies it, and the "delete" action header picks
 * the operation on the shared receiver endpoint. Any reply is replaced with an empty ApiResponse,
 * so success only signals completion. Unlike CreateReceiverRequest, it does not touch
 * FinancialDatabase.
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

import org.json.JSONObject;

public class DeleteReceiverRequest extends JsonRequest<ApiResponse> {
	public DeleteReceiverRequest(Activity activity, JSONObject mainJson,
																Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
		super(Method.POST, "https://webservice.example/webservice-8.2/receiverInfo", mainJson, listener, errorHandler, activity);
	}

	@Override
	protected ApiResponse parseJsonResponse(JsonObject json) {
		// The body is ignored even when non-empty.
		return new ApiResponse();
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = super.getHeaders();
		params.put("action", "delete");
		return params;
	}
}
