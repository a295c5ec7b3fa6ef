/*
 * Requests per-bank statistics and turns a flat JSON object of name-to-count pairs into a
 * PojoNameValue list ordered by NameComparator. That list becomes the ApiResponse data; an empty
 * object gives a response without data.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonElement;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.sorting.NameComparator;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class BankStatsRequest extends JsonRequest<ApiResponse> {
	public BankStatsRequest(Activity activity, JsonObject json, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
		super(Method.POST, "https://webservice.example/webservice-8.0/financial/bank/stats", json, listener, errorHandler, activity);
	}

	/**
	 * Each key becomes the name, and its value is read as an int and stored as decimal text. For
	 * {"B":3,"A":12}, the list holds ("B","3") and ("A","12") before sorting. A value that is not
	 * numeric makes getAsInt throw, and this method does not catch it.
	 */
	private ArrayList<PojoNameValue> buildStats(JsonObject json) {
		ArrayList<PojoNameValue> list = new ArrayList<PojoNameValue>();
		for (String key : json.keySet()) {
			JsonElement element = json.get(key);
			int count = element.getAsInt();
			PojoNameValue nameValue = new PojoNameValue(key, String.valueOf(count));
			list.add(nameValue);
		}

		//Sort it by name
		Collections.sort(list, new NameComparator());
		return list;
	}

	@Override
	protected ApiResponse parseJsonResponse(JsonObject json) {
		ApiResponse apiResponse = new ApiResponse();
		if (json.size() == 0) {
			//Success, no data
			return apiResponse;
		}

		apiResponse.setData(buildStats(json));
		return apiResponse;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = super.getHeaders();
		params.put("action", "get");
		return params;
	}
}
