package com.zalvino.nobelapp.volley.request;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

/**
 * Fetches the account (action get on ws 8.0 account): the newsreader's account call, which already
 * applies the account JSON and keeps the tag, sent to the account endpoint. A forced request sends
 * no tag, so the server answers with the whole account.
 */
public class AccountRequest extends com.zalvino.nobelapp.newsreader.request.AccountRequest {

    private final boolean forced;

    public AccountRequest(Object tag, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, boolean forced) {
        // The parent takes the tag last, unlike the other requests here.
        super(listener, errorHandler, tag);
        this.forced = forced;
    }

    @Override
    public String getUrl() {
        return "https://api.example/webservice-8.0/account";
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject jsonObject) {
        ApiResponse response = super.parseJsonResponse(jsonObject);
        // An empty answer sends no broadcasts; only a non-empty account refreshes the account and
        // credit listeners.
        if (jsonObject.size() > 0) {
            BroadcastUtil.sendLocalBroadcast(new Intent("ACCOUNT_UPDATED"));
            BroadcastUtil.sendLocalBroadcast(new Intent("ACTION_REFRESH_CREDIT"));
        }
        return response;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        headers.put("action", "get");
        if (forced) {
            // Removed after super added it, so a forced fetch always gets the whole account.
            headers.remove("tag");
        }
        return headers;
    }
}
