/*
 * Fetches bank accounts and credit cards and broadcasts the parsed PaymentInfo locally under
 * "ACTION_PAYMENT_INFO_REQUEST_GET" with extra "RESULT_DATA"; the Volley listener is null.
 * parseCustomResponse decodes the body, passes it with the HTTP status to PaymentInfoParser, and
 * broadcasts the outcome. It always returns a success with an empty ApiResponse, so the broadcast
 * is the only channel that carries data.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalvino.nobelapp.financial.parser.PaymentInfoParser;
import com.zalvino.nobelapp.financial.pojos.PaymentInfo;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

public class PaymentInfoRequest extends JsonRequest<ApiResponse> {
	public PaymentInfoRequest(Activity activity, JSONObject mainJson, ApiErrorHandler errorHandler) {
		super(Method.POST, "https://webservice.example/webservice-8.2/paymentInfo", mainJson, null, errorHandler, activity);
	}

	//Deliver the result through a local broadcast
	private void deliverResult(PaymentInfo result) {
		Intent intent = new Intent("ACTION_PAYMENT_INFO_REQUEST_GET");
		intent.putExtra("RESULT_DATA", result);
		BroadcastUtil.sendLocalBroadcast(intent);
	}

	@Override
	protected Response<ApiResponse> parseCustomResponse(NetworkResponse response) {
		try {

			String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			PaymentInfo paymentInfo = null;
			// An empty body skips parsing and broadcasts null. Null also arrives for 204, for
			// unknown statuses, and when parsing fails, because PaymentInfoParser returns null in
			// each of those cases.
			if (jsonString.length() > 0) {
				// The full body is written to the debug log before parsing.
				DebugLog.log("PaymentInfoRequestGet jsonString: " + jsonString);
				JSONObject json = new JSONObject(jsonString);
				// The status decides whether the parser reads the body at all; only 200 and 206
				// produce a PaymentInfo.
				int statusCode = response.statusCode;
				PaymentInfoParser parser = new PaymentInfoParser(json, statusCode);
				paymentInfo = parser.parse();
			} else {
				DebugLog.log("PaymentInfoRequestGet jsonString was null");
			}
			deliverResult(paymentInfo);
		} catch (Exception ex) {
			// An exception, such as malformed JSON in the JSONObject constructor, skips the
			// broadcast, but the request still reports success.
			DebugLog.log("PaymentInfoRequestGet err: " + ex.toString());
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
