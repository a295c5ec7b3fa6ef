/*
 * Submits a request through the shared API client and exposes a loading flag as LiveData. The
 * handler must be set before submitRequest is called, and the view model itself is the request tag
 * used to cancel pending calls when it is cleared.
 */
package com.zalvino.nobelapp.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;

/**
 * The view model for Requests.
 *
 */
public class SubmitViewModel extends ViewModel {

    private MutableLiveData<Boolean> loading;
    private ApiErrorHandler request;

    public SubmitViewModel() {
        this.loading = new MutableLiveData<>();
    }

    public void submitRequest() {
        // postValue can be called from any thread, and observers receive the value later on the
        // main thread. Nothing in this class sets the flag back to false.
        loading.postValue(Boolean.TRUE);
        // Passing this as the tag lets onCleared cancel the call through cancelAll(this).
        FinancialApiClient.getInstance().requestObject(this, null, request);
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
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
