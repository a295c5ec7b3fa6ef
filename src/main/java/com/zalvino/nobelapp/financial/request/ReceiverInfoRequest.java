/*
 * Reads one receiver-info reply in two ways. DynamicFieldsParser builds the form fields, and
 * ReceiverListParser rebuilds the cached receivers table from "receiverList". A field list is
 * framed with a leading label field and a trailing continue field, then broadcast under
 * "ACTION_RECEIVER_INFO_REQUEST" and also set as the ApiResponse data. A non-null receiver list
 * triggers a separate "ACTION_GET_RECIPIENTS" broadcast that has no extras.
 */
package com.zalvino.nobelapp.financial.request;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.parser.DynamicFieldsParser;
import com.zalvino.nobelapp.financial.parser.ReceiverListParser;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.ArrayList;
import java.util.Map;

public class ReceiverInfoRequest extends JsonRequest<ApiResponse> {

	public ReceiverInfoRequest(Object tag, JsonObject json, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
		super(Method.POST, "https://webservice.example/webservice-8.2/receiverInfo", json, listener, errorHandler, tag);
	}

	@Override
	protected ApiResponse parseJsonResponse(JsonObject json) {
		ApiResponse apiResponse = new ApiResponse();
		// An empty reply runs neither parser and sends no broadcasts.
		if (json.size() == 0) {
			//Success, no data
			return apiResponse;
		}

		ArrayList<DynamicField> fieldList = new DynamicFieldsParser(json, true).parse();
		// This runs whatever the field result, so the receivers table is rewritten here even when
		// no fields are present.
		ArrayList<Receiver> receiverList = new ReceiverListParser(json).parse();

		// A null or empty field list sends no field broadcast and leaves the data unset.
		if (fieldList != null && !fieldList.isEmpty()) {

			//Adding an extra field, to show the Continue step
			DynamicField Continue = new DynamicField.Builder().setAppType(-1).setLabelRes(R.string.btn_continue).build();
			//Adding an extra field, to show the label
			DynamicField firstField = new DynamicField.Builder().setAppType(-4).setLabelRes(R.string.please_enter_the_recipients_details).build();
			// The label is inserted at index 0 before Continue is appended. For example, three
			// parsed fields become five: the label, the three fields, then Continue.
			fieldList.add(0, firstField);
			fieldList.add(Continue);

			Intent resultIntent = new Intent("ACTION_RECEIVER_INFO_REQUEST");
			resultIntent.putParcelableArrayListExtra("RESULT_DATA", fieldList);
			// The same framed list goes both to broadcast receivers and to the Volley listener
			// through the data below.
			BroadcastUtil.sendLocalBroadcast(resultIntent);
			apiResponse.setData(fieldList);
		}

		// A non-null list includes an empty one, so an empty "receiverList" array still sends the
		// broadcast. An absent key gives null and sends nothing.
		if (receiverList != null)
			BroadcastUtil.sendLocalBroadcast(new Intent("ACTION_GET_RECIPIENTS"));

		return apiResponse;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = super.getHeaders();
		params.put("action", "get");
		return params;
	}
}
