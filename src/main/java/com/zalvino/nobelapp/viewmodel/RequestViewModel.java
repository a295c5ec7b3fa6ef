/*
 * Loads request info through the shared API client, tagging the call with this view model so that
 * onCleared can cancel whatever is still pending.
 */
package com.zalvino.nobelapp.viewmodel;

import androidx.lifecycle.ViewModel;

import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;

/**
 * The view model for Requests.
 *
 */
public class RequestViewModel extends ViewModel {

    private ApiErrorHandler request;

    public void loadData() {
        // setRequest must be called first, or a null handler is passed. Passing this as the tag is
        // what lets cancelAll(this) in onCleared find the request.
        FinancialApiClient.getInstance().requestInfo(this, true, false, request);
    }

    public void setRequest(ApiErrorHandler request) {
        this.request = request;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Ensure request that are not finished are cancelled.
        RequestQueueProvider.getRequestQueue().cancelAll(this);
    }
}
