/*
 * Creates a receiver by POSTing with action "create" to the receiver endpoint that
 * ReceiverInfoRequest and DeleteReceiverRequest also use; only the header tells the operations
 * apart. A non-empty reply is bound by Gson to a Receiver, saved in FinancialDatabase, and
 * returned as the ApiResponse data.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

public class CreateReceiverRequest extends JsonRequest<ApiResponse> {
	public CreateReceiverRequest(JsonObject json, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Activity activity) {
		super(Method.POST, "https://webservice.example/webservice-8.2/receiverInfo", json, listener, errorHandler, activity);
	}

	@Override
	protected ApiResponse parseJsonResponse(JsonObject json) {
		ApiResponse apiResponse = new ApiResponse();
		// An empty reply stores nothing and leaves the data unset.
		if (json.size() == 0) {
			//Success, no data
			return apiResponse;
		}

		Gson gson = new Gson();
		// The whole reply object is bound directly, so the receiver's fields are expected at the
		// top level, not under a nested key.
		Receiver receiver = gson.fromJson(json, Receiver.class);

		// The stored copy and the returned data are the same parsed Receiver instance.
		FinancialDatabase.getInstance().insertReceiver(receiver);
		apiResponse.setData(receiver);
		return apiResponse;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = super.getHeaders();
		params.put("action", "create");
		return params;
	}
}
