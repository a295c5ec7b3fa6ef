/*
 * Fetches the bank list and broadcasts it locally under "ACTION_BANK_LIST_REQUEST" with extra
 * "RESULT_DATA", since the Volley listener passed up is null. parseCustomResponse decodes the raw
 * body, hands it with the HTTP status to BankParser, and broadcasts whatever that returns. It
 * always reports a success with an empty ApiResponse, so data reaches only the broadcast
 * receivers, not the Volley callback.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.financial.parser.BankParser;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class BankListRequest extends JsonRequest<ApiResponse> {
	public BankListRequest(Activity activity, JSONObject mainJson, ApiErrorHandler errorHandler) {
		super(Method.POST, "https://webservice.example/webservice-8.0/financial/bank", mainJson, null, errorHandler, activity);
	}

	//Deliver the result through a local broadcast
	private void deliverResult(ArrayList<Bank> result) {
		// Receivers must register for this exact action and read the list with the matching
		// parcelable-list getter.
		Intent intent = new Intent("ACTION_BANK_LIST_REQUEST");
		intent.putParcelableArrayListExtra("RESULT_DATA", result);
		BroadcastUtil.sendLocalBroadcast(intent);
	}

	@Override
	protected Response<ApiResponse> parseCustomResponse(NetworkResponse response) {
		try {

			// The charset comes from the response headers, so the body is decoded the way the
			// server declared it.
			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			ArrayList<Bank> bankList = null;
			// An empty body skips parsing but still broadcasts a null list. A receiver therefore
			// sees null both here and when BankParser returns null.
			if (jsonString.length() > 0) {
				JSONObject json = new JSONObject(jsonString);
				int statusCode = response.statusCode;
				BankParser parser = new BankParser(json, statusCode);
				bankList = parser.parse();
			} else {
				DebugLog.log("BankListRequest jsonString was null");
			}

			deliverResult(bankList);
		} catch (Exception ex) {
			// An exception, for example from malformed JSON, is logged and no broadcast is sent at
			// all, yet the request below still reports success.
			DebugLog.log("BankListRequest err: " + ex.toString());
		}
		return Response.success(new ApiResponse(), HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = super.getHeaders();
		params.put("action", "get");
		return params;
	}
}
