/*
 * Account request that keeps an opaque version tag across calls. The tag stored from the last
 * applied response is sent back in a "tag" request header. When the response arrives, its status
 * code and "tag" header are captured first. A non-empty JSON body is then applied through
 * AccountSyncer, and the new tag is stored.
 */
package com.zalvino.nobelapp.newsreader.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.account.sync.AccountSyncer;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.Map;

public class AccountRequest extends JsonRequest<ApiResponse> {
  private AccountSyncer accountStore;
  private String etag;

  public AccountRequest(Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
    super(1, "https://api.example/webservice-8.0/newsreader", (JsonObject) null, listener, (Response.ErrorListener) errorHandler, tag);
  }

  @Override
  protected void onResponseHeaders(Map<String, String> headers, int statusCode) {
    super.onResponseHeaders(headers, statusCode);

    // The syncer is created here because it needs the status code. parseJsonResponse depends on
    // this hook having run first, since accountStore is null until then.
    this.accountStore = new AccountSyncer(statusCode);
    this.etag = headers.get("tag");
  }

  @SuppressWarnings({"MethodDoesntCallSuperMethod"})
  @Override
  protected ApiResponse parseJsonResponse(JsonObject jsonObject) {
    // An empty body applies nothing and leaves the stored tag unchanged, so the previous tag is
    // sent again next time.
    if (jsonObject.size() > 0) {
      this.accountStore.applyAccountJson(jsonObject);
      PreferenceManager2.getInstance().setString("PREF_ACCOUNT_ETAG", this.etag);
    }
    return new ApiResponse();
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = super.getHeaders();

    headers.put("action", "create");

    String etag = PreferenceManager2.getInstance().getString("PREF_ACCOUNT_ETAG");
    // The stored tag is sent only when non-empty, so the first request goes out without it.
    if (!etag.isEmpty()) {
      headers.put("tag", etag);
    }

    return headers;
  }
}
