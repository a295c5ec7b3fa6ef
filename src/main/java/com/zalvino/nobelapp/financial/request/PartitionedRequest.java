/*
 * Base request that adds the currently selected region partition as a "partition" header, on top
 * of the headers from JsonRequest. Its constructors are package-private, so only classes in this
 * package can build one. The body can be either a Gson JsonObject or an org.json JSONObject.
 */
package com.zalvino.nobelapp.financial.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.formatting.RegionUtils;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

import org.json.JSONObject;

public class PartitionedRequest extends JsonRequest<ApiResponse> {
	PartitionedRequest(int method, String url, JsonObject json,
	                   Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, json, listener, errorListener, tag);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = super.getHeaders();
		// Read when the headers are built rather than stored at construction, so the partition
		// selected at send time is the one used.
		String partition = RegionUtils.getSelectedPartition();

		// A blank partition adds no header at all.
		if (!AppUtils.isBlank(partition))
			params.put("partition", partition);

		return params;
	}

	PartitionedRequest(int method, String url, JSONObject json,
	                   Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener, Object tag) {
		super(method, url, json, listener, errorListener, tag);
	}
}
