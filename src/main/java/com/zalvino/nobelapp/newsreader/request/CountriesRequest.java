/*
 * Loads the list of selectable news languages and countries, or posts the user's selection, and in
 * both cases replaces the stored country list with the response. The endpoint field decides both
 * the headers (action "get" or "update") and whether a change broadcast is sent. A response ETag
 * is stored and sent back as If-None-Match on later calls.
 */
package com.zalvino.nobelapp.newsreader.request;

import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zalvino.nobelapp.newsreader.json.CountryJsonDeserializer;
import com.zalvino.nobelapp.locale.AcceptLanguage;
import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.entity.Country;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class CountriesRequest extends JsonRequest<ApiResponse> {
  /**
   * Holds one of two paths. The constructor taking a JsonObject sets the selection path; the
   * listener-only constructor sets the plain list path.
   */
  private String endpoint;

  public CountriesRequest(ApiErrorHandler errorHandler, Object tag) {
    // With three arguments, this call resolves to the listener constructor with a null listener,
    // so it fetches the list and does not post a selection.
    this(null, errorHandler, tag);
  }

  public CountriesRequest(JsonObject data, Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
    super(1, "https://api.example/webservice-8.0/newsreader", data, listener, errorHandler, tag);
    this.endpoint = "/newsfeed/languages/select";
  }

  public CountriesRequest(Response.Listener<ApiResponse> listener, ApiErrorHandler errorHandler, Object tag) {
    super(1, "https://api.example/webservice-8.0/newsreader", (JsonObject) null, listener, (Response.ErrorListener) errorHandler, tag);
    this.endpoint = "/newsfeed/languages";
  }

  @Override
  protected void onResponseHeaders(Map<String, String> headers, int statusCode) {
    super.onResponseHeaders(headers, statusCode);

    String etag = headers.get("ETag");
    PreferenceManager2.getInstance().setString("COUNTRIES_REQUEST_ETAG", etag);
  }

  @SuppressWarnings({
    "MethodDoesntCallSuperMethod"
  })
  @Override
  protected ApiResponse parseJsonResponse(JsonObject response) {
    ApiResponse apiResponse = new ApiResponse();
    GsonBuilder builder = new GsonBuilder();
    // Countries use a nested JSON layout that plain reflection cannot map, so the custom
    // deserializer is registered on this Gson instance.
    builder.registerTypeAdapter(Country.class, new CountryJsonDeserializer());
    Gson gson = builder.create();
    Type type = new TypeToken<List<Country>>() {}.getType();

    JsonElement items = response.get("items");
    // A missing "items" member returns early without touching stored countries or broadcasting.
    if (items == null) {
      return apiResponse;
    }

    List<Country> countries = gson.fromJson(items.getAsJsonArray(), type);

    NewsreaderDatabase.getInstance().countryDao().replaceAll(countries);

    // Only a selection update broadcasts ACTION_COUNTRIES_CHANGED, and only after the database
    // write, so receivers that re-read the table see the new list.
    if ("/newsfeed/languages/select".equals(this.endpoint)) {
      Intent changedIntent = new Intent("ACTION_COUNTRIES_CHANGED");
      BroadcastUtil.sendLocalBroadcast(changedIntent);
    }

    return apiResponse;
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    Map<String, String> headers = super.getHeaders();

    String etag = PreferenceManager2.getInstance().getString("COUNTRIES_REQUEST_ETAG");
    if (!TextUtils.isEmpty(etag)) {
      headers.put("If-None-Match", etag);
    }

    headers.put("Accept-Language", AcceptLanguage.acceptLanguage());
    // The action and method headers come from the same endpoint field, so a selection is sent as
    // "update" on the select path and a fetch as "get" on the list path.
    headers.put("action", "/newsfeed/languages/select".equals(this.endpoint) ? "update" : "get");
    headers.put("method", this.endpoint);

    return headers;
  }
}
