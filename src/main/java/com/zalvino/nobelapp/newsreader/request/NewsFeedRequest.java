/*
 * Fetches either the followed-news feed or the full news feed and replaces the matching part of
 * the news cache. The following flag picks the method header, the item type Gson parses into, and
 * the cache method called. Device languages go in Accept-Language on every request.
 */
package com.zalvino.nobelapp.newsreader.request;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.cache.NewsCache;
import com.zalvino.nobelapp.locale.AcceptLanguage;
import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.entity.RemoteNewsItem;
import com.zalvino.nobelapp.newsreader.entity.StoredNewsItem;
import com.zalvino.nobelapp.util.BuildEnvironment;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class NewsFeedRequest extends JsonRequest<ApiResponse> {
  /**
   * Set only by the tag-based constructors. The general constructor leaves it false, so those
   * requests fetch the full feed.
   */
  private boolean following;

  public NewsFeedRequest(Object tag, boolean following, ApiErrorHandler errorHandler) {
    // Passing a null listener means results reach callers only through the cache, with no success
    // callback.
    this(tag, following, null, errorHandler);
  }

  public NewsFeedRequest(Object tag, boolean following, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler) {
    this(1, "https://api.example/webservice-8.0/newsreader", null, listener, errorHandler, tag);
    this.following = following;
  }

  public NewsFeedRequest(int method, String url, JsonObject data, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
    super(method, url, data, listener, errorHandler, tag);
  }

  @Override
  protected ApiResponse parseJsonResponse(JsonObject response) {
    NewsCache cache = NewsreaderDatabase.getInstance().newsDao();
    JsonElement jsonElement = response.get("newsfeedResponseItems");

    ApiResponse apiResponse = new ApiResponse();
    // The two modes differ when the items array is absent. In following mode the stored followed
    // news is cleared, and the count removed is logged only when BuildEnvironment.isRelease("dev")
    // returns true. In full-feed mode the cache is left unchanged.
    if (jsonElement == null) {
      if (this.following) {
        int cleared = cache.clearFollowing();
        if (BuildEnvironment.isRelease("dev")) {
          Log.d(logTag, "clearFollowing news: " + cleared);
        }
      }
      return apiResponse;
    }

    JsonArray jsonArray = jsonElement.getAsJsonArray();
    Gson gson = new Gson();

    // Followed items are parsed as StoredNewsItem and all-feed items as RemoteNewsItem. Each list
    // goes to its own replace method, so one feed never overwrites the other.
    if (this.following) {
      Type type = new TypeToken<List<StoredNewsItem>>() {}.getType();
      List<StoredNewsItem> newsItems = gson.fromJson(jsonArray, type);
      cache.replaceFollowingNews(newsItems);
    } else {
      Type type = new TypeToken<List<RemoteNewsItem>>() {}.getType();
      List<RemoteNewsItem> articles = gson.fromJson(jsonArray, type);
      cache.replaceAllNews(articles);
    }

    return apiResponse;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = super.getHeaders();

    headers.put("Accept-Language", AcceptLanguage.acceptLanguage());
    headers.put("action", "get");
    // This header must match the branch in parseJsonResponse, since both are driven by the same
    // following flag.
    headers.put("method", this.following ? "/newsfeed/following" : "/newsfeed/all");

    return headers;
  }
}
