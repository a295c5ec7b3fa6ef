/*
 * Fetches the news category tree and replaces the locally stored categories with it. The response
 * ETag is saved in preferences and sent back as If-None-Match on the next call, with the device
 * language list and the action and method headers that pick the endpoint. The response is only
 * persisted to the database. The public constructor passes no success listener, so callers learn
 * of failures only through the error handler.
 */
package com.zalvino.nobelapp.newsreader.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.locale.AcceptLanguage;
import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.newsreader.entity.NewsProvider;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class CategoriesRequest extends JsonRequest<ApiResponse> {
  private CategoriesRequest(int method, String url, JsonObject params, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
    super(method, url, params, listener, errorHandler, tag);
  }

  public CategoriesRequest(Object tag, ApiErrorHandler errorHandler) {
    this(1, "https://api.example/webservice-8.0/newsreader", null, null, errorHandler, tag);
  }

  @Override
  protected void onResponseHeaders(Map<String, String> headers, int statusCode) {
    super.onResponseHeaders(headers, statusCode);

    // The ETag is stored on every response. If the header is missing, null is stored, and the
    // empty check in getHeaders then skips If-None-Match.
    PreferenceManager2.getInstance().setString("NEWS_CATEGORIES_REQUEST_ETAG", headers.get("ETag"));
  }

  @Override
  protected ApiResponse parseJsonResponse(JsonObject response) {
    JsonElement jsonElement = response.get("categories");

    ApiResponse apiResponse = new ApiResponse();
    // Both a missing "categories" member and an empty array return early, leaving stored
    // categories untouched rather than clearing them.
    if (jsonElement == null) {
      return apiResponse;
    }

    JsonArray jsonArray = jsonElement.getAsJsonArray();
    if (jsonArray == null || jsonArray.size() <= 0) {
      return apiResponse;
    }

    Type type = new TypeToken<List<Category>>() {}.getType();
    Gson gson = new Gson();
    final List<Category> categories = gson.fromJson(jsonArray, type);
    // Uids are the category's position in the response, and each nested provider gets the same
    // value as its category link. For example, three categories become uids 0, 1 and 2, and every
    // provider under the second one gets categoryUid 1.
    for (int i = 0; i < categories.size(); ++i) {
      Category category = categories.get(i);
      category.setUid(i);

      for (NewsProvider provider : category.getNewsProviders()) {
        provider.setCategoryUid(i);
      }
    }

    // replaceAll receives the full list in one call, so it always works with a complete set of
    // index-based uids.
    NewsreaderDatabase.getInstance().categoryDao().replaceAll(categories);

    return apiResponse;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = super.getHeaders();

    String etag = PreferenceManager2.getInstance().getString("NEWS_CATEGORIES_REQUEST_ETAG");
    if (!TextUtils.isEmpty(etag)) {
      headers.put("If-None-Match", etag);
    }

    headers.put("Accept-Language", AcceptLanguage.acceptLanguage());
    headers.put("action", "get");
    headers.put("method", "/newsfeed/categories");

    return headers;
  }
}
