/*
 * Sends a follow change to the server and mirrors it locally once the response is parsed. The
 * category constructor updates one category's following-only flag and has no success listener. The
 * providers constructor inserts the given providers and broadcasts ACTION_PROVIDERS_CHANGED. The
 * method header is chosen by whether a category was given.
 */
package com.zalvino.nobelapp.newsreader.request;

import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.newsreader.entity.NewsProvider;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.util.List;
import java.util.Map;

public class FollowRequest extends JsonRequest<ApiResponse> {
  /**
   * Exactly one of category and providers is set, depending on the constructor used. The other
   * stays null.
   */
  private Category category;
  private List<NewsProvider> providers;

  public FollowRequest(JsonObject data, Category category, Response.ErrorListener errorListener, Object tag) {
    super(1, "https://api.example/webservice-8.0/newsreader", data, null, errorListener, tag);
    this.category = category;
  }

  public FollowRequest(JsonObject data, List<NewsProvider> providers, Response.Listener<ApiResponse> listener, Response.ErrorListener errorListener, Object tag) {
    super(1, "https://api.example/webservice-8.0/newsreader", data, listener, errorListener, tag);
    this.providers = providers;
  }

  @SuppressWarnings({"MethodDoesntCallSuperMethod"})
  @Override
  protected ApiResponse parseJsonResponse(JsonObject response) {
    // The local flag is copied from the Category object passed in. The caller must already have
    // set it to the value being sent.
    if (this.category != null) {
      NewsreaderDatabase.getInstance().categoryDao().setFollowingOnly(this.category.getUid(), this.category.isFollowingOnly());
    }

    // A null or empty provider list writes nothing and sends no broadcast.
    if (this.providers != null && !this.providers.isEmpty()) {
      NewsreaderDatabase.getInstance().newsProviderDao().insertProviders(this.providers);

      // The broadcast goes out after the insert, so listeners reading the provider table see the
      // new rows.
      Intent changedIntent = new Intent("ACTION_PROVIDERS_CHANGED");
      BroadcastUtil.sendLocalBroadcast(changedIntent);
    }

    return new ApiResponse();
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = super.getHeaders();

    headers.put("action", "update");
    // Any request without a category, including one built with a null provider list, is sent to
    // the feeds follow path.
    headers.put("method", this.category != null ? "/newsfeed/categories/following-only" : "/newsfeed/feeds/follow");

    return headers;
  }
}
