/*
 * POSTs a bank branch query with action "get" and turns the "branchList" reply into two views of
 * the same branches. One is the full BankBranch list in server order; the other is a name/id
 * PojoNameValue list ordered by NameComparator. Both go into one Pair that is set as the
 * ApiResponse data. An empty JSON object gives a response with no data set.
 */
package com.zalvino.nobelapp.financial.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.financial.pojos.BankBranch;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.sorting.NameComparator;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import androidx.core.util.Pair;

/**
 * Unlike most requests here, it takes a plain Response.ErrorListener and an arbitrary tag object
 * rather than an Activity and ApiErrorHandler.
 */
public class BankBranchRequest extends JsonRequest<ApiResponse> {
	public BankBranchRequest(Object tag, JsonObject json, Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener) {
		super(Method.POST, "https://webservice.example/webservice-8.0/financial/bank/branch", json, listener, errorListener, tag);
	}

	@Override
	protected ApiResponse parseJsonResponse(JsonObject json) {
		ApiResponse apiResponse = new ApiResponse();
		if (json.size() == 0) {
			//Success, no data
			return apiResponse;
		}

		Gson gson = new Gson();
		// The TypeToken supplies the generic ArrayList<BankBranch> type, which Gson cannot get
		// from a class literal.
		ArrayList<BankBranch> bankBranchList = gson.fromJson(json.getAsJsonArray("branchList"), new TypeToken<ArrayList<BankBranch>>() {
		}.getType());

		ArrayList<PojoNameValue> nameValueList = new ArrayList<PojoNameValue>();
		for (BankBranch bankBranch : bankBranchList) {
			// Each branch's name becomes the display name and its id the value. After sorting,
			// index i of nameValueList need not match index i of bankBranchList.
			nameValueList.add(new PojoNameValue(bankBranch.getName(), bankBranch.getId()));
		}
		//Sort the name/value list
		Collections.sort(nameValueList, new NameComparator());

		// first holds the full branch objects in server order; second holds the sorted name/id
		// pairs.
		Pair<ArrayList<BankBranch>, ArrayList<PojoNameValue>> result = new Pair<ArrayList<BankBranch>, ArrayList<PojoNameValue>>(
				bankBranchList, nameValueList);
		apiResponse.setData(result);
		return apiResponse;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The "action" header picks the operation; other requests in this package send create,
		// update or delete the same way.
		Map<String, String> params = super.getHeaders();
		params.put("action", "get");
		return params;
	}
}
