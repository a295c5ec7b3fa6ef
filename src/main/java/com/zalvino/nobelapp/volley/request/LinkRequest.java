/*
 * POSTs a link call with the given params and an action header, then syncs account state from the
 * reply. The response headers are read before the body: the status code seeds an AccountSyncer,
 * and the "tag" header is kept as an etag. A non-empty body is applied through that syncer and the
 * etag is saved, so the next link request sends it back in its own "tag" header.
 */
package com.zalvino.nobelapp.volley.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.account.sync.AccountSyncer;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.Map;

public class LinkRequest extends JsonRequest<ApiResponse> {

    private AccountSyncer syncState;
    private String action;
    private LinkedAccount linkedAccount;
    private String etag;

    public LinkRequest(Object tag, JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener, String action) {
        super(1, "https://api.example/webservice-8.0/link", params, listener, errorListener, tag);
        this.action = action;
    }

    public LinkRequest(Object tag, JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorListener, String action, LinkedAccount linkedAccount) {
        super(1, "https://api.example/webservice-8.0/link", params, listener, errorListener, tag);
        this.action = action;
        this.linkedAccount = linkedAccount;
    }

    @Override
    protected void onResponseHeaders(Map<String, String> responseHeaders, int statusCode) {
        super.onResponseHeaders(responseHeaders, statusCode);
        // syncState is only created here, so parseJsonResponse depends on this running first for
        // each response.
        syncState = new AccountSyncer(statusCode);
        etag = responseHeaders.get("tag");
    }

    @Override
    protected ApiResponse parseJsonResponse(JsonObject json) {
        if (json.size() > 0) {
            syncState.applyAccountJson(json);
            PreferenceManager2.getInstance().setString("PREF_LINK_ETAG", etag);
        }

        // The payload never comes from the reply: the LinkedAccount given to the constructor is
        // echoed back, or no data at all when the shorter constructor was used.
        if (linkedAccount != null)
            return new ApiResponse(linkedAccount);
        return new ApiResponse();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> params = super.getHeaders();

        String currentEtag = PreferenceManager2.getInstance().getString("PREF_LINK_ETAG");
        // Falls back to the account etag when no link etag is stored yet; the tag header goes out
        // only if one of the two is non-blank.
        if (TextUtils.isEmpty(currentEtag))
            currentEtag = PreferenceManager2.getInstance().getString("PREF_ACCOUNT_ETAG");

        params.put("action", action);
        if (!AppUtils.isBlank(currentEtag)) {
            params.put("tag", currentEtag);
        }

        return params;
    }
}
