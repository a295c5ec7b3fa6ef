/*
 * Builds Volley requests for the news reader API and adds them to the shared queue from
 * RequestQueueProvider; no method here waits for a response. Follow and country updates share one
 * JSON body shape: an "items" array of objects, each with an "item" key and a boolean "include".
 * Every method passes the caller's tag into its request, so the caller can later cancel its
 * requests through the queue by that tag.
 */
package com.zalvino.nobelapp.request;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.newsreader.request.AccountRequest;
import com.zalvino.nobelapp.newsreader.request.CategoriesRequest;
import com.zalvino.nobelapp.newsreader.request.CountriesRequest;
import com.zalvino.nobelapp.newsreader.request.FollowRequest;
import com.zalvino.nobelapp.newsreader.request.NewsFeedRequest;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.newsreader.entity.Country;
import com.zalvino.nobelapp.newsreader.entity.NewsProvider;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.List;

public class ApiRequests {

    /**
     * Created lazily by getInstance; the class keeps no other state, so every method depends only
     * on its arguments.
     */
    private static ApiRequests instance;

    /**
     * Sends a follow body with one entry, made from the category id and its isFollowingOnly flag,
     * e.g. {"items":[{"item":<id>,"include":true}]}. The category itself goes to the FollowRequest
     * along with the error handler; this method takes no response listener.
     */
    public void loadCategoryItems(Object requestTag, Category category, ApiErrorHandler errorHandler) {
        JsonObject json = new JsonObject();
        JsonArray items = new JsonArray(1);

        JsonObject item = new JsonObject();
        item.addProperty("item", category.getId());
        item.addProperty("include", category.isFollowingOnly());

        items.add(item);
        json.add("items", items);

        FollowRequest request = new FollowRequest(json, category, errorHandler, requestTag);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    /**
     * Adds one entry per provider, in list order, from its feed id and current follow flag. For
     * example, providers with ids 7 and 9, the first followed and the second not, give
     * [{"item":7,"include":true},{"item":9,"include":false}]. An empty list sends an empty array.
     */
    public void loadProviderItems(Object requestTag, List<NewsProvider> itemsToLoad,
                                  Response.Listener<ApiResponse> responseListener, ApiErrorHandler errorHandler) {
        JsonObject json = new JsonObject();
        JsonArray items = new JsonArray(itemsToLoad.size());

        for (NewsProvider provider : itemsToLoad) {
            JsonObject item = new JsonObject();
            item.addProperty("item", provider.getFeedId());
            item.addProperty("include", provider.isFollowing());
            items.add(item);
        }
        json.add("items", items);

        FollowRequest request = new FollowRequest(json, itemsToLoad, responseListener, errorHandler, requestTag);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    public void loadAllCategories(Object requestTag, ApiErrorHandler errorHandler){
        CategoriesRequest request = new CategoriesRequest(requestTag, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    public void loadCountries(Object requestTag, Response.Listener<ApiResponse> responseListener, ApiErrorHandler errorHandler){
        // Passes false for the request's boolean flag; loadCountriesCompact passes true and no
        // listener.
        NewsFeedRequest request = new NewsFeedRequest(requestTag, false, responseListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    public void loadCountriesCompact(Object requestTag, ApiErrorHandler errorHandler){
        NewsFeedRequest request = new NewsFeedRequest(requestTag, true, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    public static ApiRequests getInstance() {
        // The unsynchronized test skips locking once the instance exists, and the second test
        // inside the lock keeps two threads from each creating one.
        if (instance == null) {
            synchronized (ApiRequests.class) {
                if (instance == null) instance = new ApiRequests();
            }
        }
        return instance;
    }

    public void loadProviderDetails(Object requestTag, Response.Listener<ApiResponse> responseListener, ApiErrorHandler errorHandler){
        // This overload takes a listener; loadProviderSummary builds the same request type without
        // one.
        CountriesRequest request = new CountriesRequest(responseListener, errorHandler, requestTag);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    public void loadProviderSummary(Object requestTag, ApiErrorHandler errorHandler){
        CountriesRequest request = new CountriesRequest(errorHandler, requestTag);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    public void loadCategoryDetails(Object requestTag, Response.Listener<ApiResponse> responseListener, ApiErrorHandler errorHandler){
        AccountRequest request = new AccountRequest(responseListener, errorHandler, requestTag);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    public void submitCountries(Object requestTag, List<Country> items,
                                Response.Listener<ApiResponse> responseListener, ApiErrorHandler errorHandler){
        JsonObject json = new JsonObject();
        JsonArray array = new JsonArray(items.size());


        for (Country country : items) {
            JsonObject item = new JsonObject();
            // Each entry is keyed by getLanguage() rather than the country code and records
            // whether that language is included.
            item.addProperty("item", country.getLanguage());
            item.addProperty("include", country.isIncluded());
            array.add(item);
        }

        json.add("items", array);

        // The body is sent even when items is empty, as {"items":[]}.
        CountriesRequest request = new CountriesRequest(json, responseListener, errorHandler, requestTag);
        RequestQueueProvider.getRequestQueue().add(request);
    }

}
