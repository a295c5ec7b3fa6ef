/*
 * Gets a list of payment method names and broadcasts it locally under
 * "ACTION_PAYMENT_METHOD_LIST_REQUEST", with the Volley listener null. The body goes with the HTTP
 * status to PaymentMethodListParser, which returns a sorted list for 200 or 206 and null
 * otherwise. The broadcast carries that list or null. The Volley result is always an empty
 * successful ApiResponse.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.financial.parser.PaymentMethodListParser;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class PaymentMethodListRequest extends JsonRequest<ApiResponse> {
	public PaymentMethodListRequest(Activity activity, JSONObject mainJson, ApiErrorHandler errorHandler) {
		super(Method.POST, "https://webservice.example/webservice-8.0/financial/toCurrency/paymentMethod", mainJson, null, errorHandler, activity);
	}

	//Deliver the result through a local broadcast
	private void deliverResult(ArrayList<String> result) {
		// Receivers must read the extra with getStringArrayListExtra under "RESULT_DATA".
		Intent intent = new Intent("ACTION_PAYMENT_METHOD_LIST_REQUEST");
		intent.putStringArrayListExtra("RESULT_DATA", result);
		BroadcastUtil.sendLocalBroadcast(intent);
	}

	@Override
	protected Response<ApiResponse> parseCustomResponse(NetworkResponse response) {
		try {

			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			ArrayList<String> paymentMethodList = null;
			// Logged before the emptiness check, so an empty body is also recorded.
			DebugLog.log("PaymentMethodListRequest jsonString: " + jsonString);
			// An empty body skips the parser and broadcasts a null list.
			if (jsonString.length() > 0) {
				JSONObject json = new JSONObject(jsonString);
				int statusCode = response.statusCode;
				PaymentMethodListParser parser = new PaymentMethodListParser(json, statusCode);
				paymentMethodList = parser.parse();
			} else {
				DebugLog.log("PaymentMethodListRequest jsonString was null");
			}
			deliverResult(paymentMethodList);
		} catch (Exception ex) {
			// Malformed JSON throws before deliverResult, so no broadcast is sent, yet the request
			// still reports success below.
			DebugLog.log("PaymentMethodListRequest err: " + ex.toString());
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
