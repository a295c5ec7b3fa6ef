/*
 * Sends an authentication change with action "update". When one is stored, it also sends the
 * account tag from preferences as a "tag" header. On success the caller gets back the new auth
 * value passed to the constructor, not anything from the reply.
 */
package com.zalvino.nobelapp.financial.request;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

public class ChangeAuthenticationRequest extends JsonRequest<ApiResponse> {
	/**
	 * Kept only so it can be echoed back as the response data.
	 */
	private String newAuth;

	public ChangeAuthenticationRequest(Activity activity, String newAuth, JsonObject json, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
		super(Method.POST, "https://webservice.example/webservice-8.2/changeAuthentication", json, listener, errorHandler, activity);
		this.newAuth = newAuth;
	}

	@Override
	protected ApiResponse parseJsonResponse(JsonObject json) {
		/**
		 * The response body is ignored; the new auth value given to the constructor is returned.
		 */
		ApiResponse apiResponse = new ApiResponse();
		apiResponse.setData(newAuth);
		return apiResponse;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> params = super.getHeaders();
		// Read each time the headers are built, so the most recently stored value is sent.
		String tag = PreferenceManager2.getInstance().getString("PREF_ACCOUNT_ETAG");

		params.put("action", "update");

		// A blank or missing tag leaves the header out entirely, rather than sending an empty
		// value.
		if (!AppUtils.isBlank(tag))
			params.put("tag", tag);
		return params;
	}
}
