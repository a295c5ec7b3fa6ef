/*
 * Builds request parameters for the app's remote financial API and hands each call to a dedicated
 * request class, which is then added to the shared Volley queue from RequestQueueProvider. Each
 * public method follows the same path: collect arguments into a Gson JsonObject or an org.json
 * JSONObject (whichever the request class takes), wrap them with a tag or Activity plus the
 * success listener and ApiErrorHandler, and enqueue. Results arrive asynchronously through those
 * listeners, never as return values. The only shared state is the lazily created singleton. A few
 * methods fire requests with callbacks that do nothing, so their effect lies entirely inside the
 * request classes.
 */
package com.zalvino.nobelapp.financial.managers;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.financial.request.BankBranchRequest;
import com.zalvino.nobelapp.financial.request.BankListRequest;
import com.zalvino.nobelapp.financial.request.BankStatsRequest;
import com.zalvino.nobelapp.financial.request.BillingInfoRequest;
import com.zalvino.nobelapp.financial.request.CalculatorCheckRequest;
import com.zalvino.nobelapp.financial.request.CashPickupLocationsRequest;
import com.zalvino.nobelapp.financial.request.ChangeAuthenticationRequest;
import com.zalvino.nobelapp.financial.request.CheckSmsValidationRequest;
import com.zalvino.nobelapp.financial.request.CollectionFeesRequest;
import com.zalvino.nobelapp.financial.request.ComplianceCheckRequest;
import com.zalvino.nobelapp.financial.request.CreateReceiverRequest;
import com.zalvino.nobelapp.financial.request.CreateRequest;
import com.zalvino.nobelapp.financial.request.CustomerTransactionsRequest;
import com.zalvino.nobelapp.financial.request.DeleteReceiverRequest;
import com.zalvino.nobelapp.financial.request.DeleteTransactionDraftRequest;
import com.zalvino.nobelapp.financial.request.DocumentUploadRequest;
import com.zalvino.nobelapp.financial.request.FeeLimitsRequest;
import com.zalvino.nobelapp.financial.request.FromCurrencyRequest;
import com.zalvino.nobelapp.financial.request.FullTransactionRequest;
import com.zalvino.nobelapp.financial.request.HomePageRequest;
import com.zalvino.nobelapp.financial.request.LicenseAvailabilityRequest;
import com.zalvino.nobelapp.financial.request.MobileOperatorsRequest;
import com.zalvino.nobelapp.financial.request.NoLicenseUpdateRequest;
import com.zalvino.nobelapp.financial.request.PaymentInfoCreateRequest;
import com.zalvino.nobelapp.financial.request.PaymentInfoDeleteRequest;
import com.zalvino.nobelapp.financial.request.PaymentInfoRequest;
import com.zalvino.nobelapp.financial.request.PaymentMethodListRequest;
import com.zalvino.nobelapp.financial.request.ReceiverInfoRequest;
import com.zalvino.nobelapp.financial.request.SmsValidationRequest;
import com.zalvino.nobelapp.financial.request.ToCountryRequest;
import com.zalvino.nobelapp.financial.request.ToCurrencyRequest;
import com.zalvino.nobelapp.financial.request.TransactionDraftRequest2;
import com.zalvino.nobelapp.financial.request.TransactionDraftRequest;
import com.zalvino.nobelapp.financial.request.TransactionValidationRequest;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.JsonRequest;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call fields, so concurrent calls from different screens share nothing except the
 * request queue.
 */
public class FinancialApiClient {


    // region <Internal>

    private static FinancialApiClient instance;

    /**
     * Private so the only way to get an instance is through getInstance.
     */
    private FinancialApiClient() {
    }

    /**
     * Precondition: the list must not be null, because the enhanced for loop would throw
     * NullPointerException. Gson's JsonObject replaces an existing member on addProperty, so if
     * two fields share a name, the later value wins.
     */
    private JsonObject toJsonParams(ArrayList<DynamicField> dynamicFieldList) {
        JsonObject jsonParams = new JsonObject();
        for (DynamicField dynamicField : dynamicFieldList) {
            // Skips fields with a blank name or a negative app type, but keeps empty values.
            // Example: ("city", type 2, "Rome"), ("", type 1, "x") and ("zip", type -1, "123")
            // yield {"city":"Rome"}.
            if (!AppUtils.isBlank(dynamicField.getName()) && dynamicField.getAppType() >= 0) {
                jsonParams.addProperty(dynamicField.getName(), dynamicField.getValue());
            }

        }
        return jsonParams;
    }

    // endregion


    // region <Get Client>

    /**
     * Get Singleton instance of API calls dispatcher
     *
     * @return Singleton API client
     */
    public static FinancialApiClient getInstance() {
        // Double-checked creation: the outer check avoids taking the class lock once the instance
        // exists.
        if (instance == null) {
            synchronized (FinancialApiClient.class) {
                // The inner check stops a second thread that also saw null from building another
                // instance after the first one releases the lock.
                if (instance == null) {
                    instance = new FinancialApiClient();
                }
            }
        }
        return instance;
    }

    // endregion


    // region <Initialization API Call/s>

    public void requestInfo(final Object tag, boolean values, boolean info, final ApiErrorHandler errorHandler) {

        // Flags are added only when true, and as the string "true" rather than a JSON boolean.
        // Example: info=true, values=false sends {"info":"true"}.
        JsonObject params = new JsonObject();
        if (info) {
            params.addProperty("info", "true");
        }
        if (values) {
            params.addProperty("values", "true");
        }

        // Passes null as the success listener, so callers of this method get no success callback
        // from here; only errors reach them.
        ReceiverInfoRequest request =
                new ReceiverInfoRequest(tag, params, null, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    public void fetchInfo(boolean values, boolean info) {
        // A null tag means Volley's cancelAll(tag) cannot target this request, because it rejects
        // a null tag.
        final Object tag = null;
        // Fire-and-forget: errors are passed to a handler whose body is empty, so failures are
        // silently dropped.
        requestInfo(tag, values, info, new ApiErrorHandler() {
            @Override
            public void onErrorHandled(ApiError error, boolean toastShown) {

            }
        });
    }

    // endregion

    // region <Init>
    public void refreshSession() {
        // The listener returns immediately, so any effect of the session request comes from
        // CustomerTransactionsRequest itself.
        requestSession(new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                return;
            }
        });
    }

    /**
     * Sends no parameters; the request class carries everything it needs, and the caller's tag and
     * listeners are passed through unchanged.
     */
    public void requestWithSession(
            final Object tag,
            Response.Listener<ApiResponse> successListener,
            final ApiErrorHandler errorHandler) {

        CustomerTransactionsRequest request =
                new CustomerTransactionsRequest(tag, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    private void requestSession(final Response.Listener<ApiResponse> successListener) {
        // Tags the request with the application object instead of an Activity, so cancelling one
        // screen's requests by its tag leaves this one running.
        final Object tag = NobelAppApplication.getInstance();

        // Errors go to an empty handler, so a failed session refresh produces no callback.
        requestWithSession(tag, successListener, new ApiErrorHandler() {
            @Override
            public void onErrorHandled(ApiError error, boolean toastShown) {

            }
        });

    }
    // endregion

    // region <Post JSON>
    public void postJson(Activity activity, JSONObject jsonParams) {
        // The caller's JSONObject is passed as is, and no listeners are supplied here; any
        // reaction to the response lives in SmsValidationRequest.
        SmsValidationRequest request = new SmsValidationRequest(activity, jsonParams);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Callback Validation Code>
    public void requestCallbackValidation(
            final Object tag,
            String requestedValidationType,
            final Response.Listener<ApiResponse> successListener,
            final ApiErrorHandler errorHandler) {

        JsonObject params = new JsonObject();
        // Gson stores a null validation type as JSON null rather than omitting the key.
        params.addProperty("validationType", requestedValidationType);
        String url = "https://api.example/webservice-8.2/callbackValidationCode";
        // CreateRequest takes the tag as its last argument, after the listeners, unlike most
        // constructors used in this class.
        CreateRequest request = new CreateRequest(params, url, successListener, errorHandler,
                tag);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Fetch Receiver>
    public void fetchReceiver(
            Activity activity,
            Receiver receiver,
            final Response.Listener<ApiResponse> successListener,
            final ApiErrorHandler errorHandler) {
        JSONObject params = new JSONObject();
        try {
            // receiver must not be null, since getId is called on it. JSONObject.put declares
            // JSONException, which is reported here to the error handler as a Volley ParseError.
            params.put("receiverId", receiver.getId());
        } catch (Exception e) {
            errorHandler.onErrorResponse(new ParseError(e));
        }
        DeleteReceiverRequest request =
                new DeleteReceiverRequest(activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Authentication Checking>
    public void changeAuthenticationCode(
            Activity activity,
            String newAuthenticationCode,
            String validationCode,
            final Response.Listener<ApiResponse> successListener,
            final ApiErrorHandler errorHandler) {

        // Returns without any callback, so a caller waiting on a listener hears nothing when
        // either code is blank.
        if (AppUtils.isBlank(newAuthenticationCode)) {
            return;
        }

        if (AppUtils.isBlank(validationCode)) {
            return;
        }

        JsonObject params = new JsonObject();
        // Both codes go into the request body. The new code is also handed to the request
        // constructor on its own.
        params.addProperty("newAuthenticationCode", newAuthenticationCode);
        params.addProperty("validationCode", validationCode);

        ChangeAuthenticationRequest request =
                new ChangeAuthenticationRequest(
                        activity, newAuthenticationCode, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Transaction Draft Step>
    public void saveDraftStep(Activity activity,
                              JSONObject params,
                              String requestedDraftStep,
                              final Response.Listener<ApiResponse> successListener,
                              final ApiErrorHandler errorHandler) {

        // draftStep is added only when non-empty; otherwise the caller's params are sent
        // unchanged. put modifies the caller's JSONObject itself, so the key stays in it
        // afterwards.
        if (!TextUtils.isEmpty(requestedDraftStep)) {
            try {
                params.put("draftStep", requestedDraftStep);
            } catch (JSONException e) {
                // On a put failure, the error is reported as a ParseError and nothing is enqueued.
                errorHandler.onErrorResponse(new ParseError(e));
                return;
            }
        }

        TransactionDraftRequest request =
                new TransactionDraftRequest(activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <SMS Validation Code>
    public void requestSmsValidationCode(
            final Object tag,
            String requestedValidationType,
            Response.Listener<ApiResponse> successListener,
            final ApiErrorHandler errorHandler) {

        JsonObject params = new JsonObject();
        // As with callback validation, a null type becomes JSON null. Only the endpoint differs
        // between the two methods.
        params.addProperty("validationType", requestedValidationType);
        String url = "https://api.example/webservice-8.2/smsValidationCode";
        CreateRequest request = new CreateRequest(params, url, successListener, errorHandler, tag);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Submit Any Form>
    public void submitForm(Activity activity,
                           JsonObject params,
                           String path,
                           String tag,
                           Response.Listener<ApiResponse> successListener,
                           ApiErrorHandler errorHandler) {
        // Generic form submission: the caller supplies the path and a string tag, and params are
        // sent without filtering.
        NoLicenseUpdateRequest request =
                new NoLicenseUpdateRequest(activity, params, path,
                        successListener, errorHandler, tag);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Billing Information>
    public void submitBillingInfo(
            Activity activity,
            ArrayList<DynamicField> dynamicFieldList,
            Response.Listener<ApiResponse> successListener,
            ApiErrorHandler errorHandler) {

        // Filters the dynamic fields through toJsonParams, which drops blank names and negative
        // app types.
        JsonObject params = toJsonParams(dynamicFieldList);

        // Uses the NoLicenseUpdateRequest constructor without a tag, unlike submitForm.
        NoLicenseUpdateRequest request = new NoLicenseUpdateRequest(
                activity,
                params,
                "https://api.example/webservice-8.2/billingInfo",
                successListener,
                errorHandler
        );
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Upload Document>
    public void uploadDocument(Activity activity,
                               InputStream uploadStream,
                               String imageName,
                               String documentPurpose,
                               Response.Listener<ApiResponse> successListener,
                               ApiErrorHandler errorHandler) {
        // A null or empty name falls back to a fixed default. Example: "" becomes
        // "uploaded_document.jpg", while "id_front.png" is kept.
        imageName = TextUtils.isEmpty(imageName) ? "uploaded_document.jpg" : imageName;
        DocumentUploadRequest request = new DocumentUploadRequest(activity,
                documentPurpose, uploadStream, imageName, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Transfer Validation Request>
    public void submitTransfer(Activity activity,
                               JSONObject params,
                               Response.Listener<TransactionValidationRequest.ValidationResult> successListener,
                               ApiErrorHandler errorHandler) {
        // The expiry rule belongs to TransferJsonBuilder. When it reports the reservation expired,
        // the feeReservation key is removed from the caller's own JSONObject before sending.
        if (TransferJsonBuilder.isFeeReservationExpired(params)) {
            params.remove("feeReservation");
        }
        TransactionValidationRequest request =
                new TransactionValidationRequest(activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Create Receiver DynamicFieldsRequests>
    public void submitDynamicFields(Activity activity,
                                    ArrayList<DynamicField> dynamicFieldsList,
                                    Response.Listener<ApiResponse> successListener,
                                    ApiErrorHandler errorHandler) {
        JsonObject jsonParams = new JsonObject();
        for (DynamicField dynamicField : dynamicFieldsList) {
            // Unlike toJsonParams, this loop skips null entries and empty values but ignores the
            // app type. Example: ("name", "Ana"), ("phone", "") and null give {"name":"Ana"}.
            if ((dynamicField != null)
                    && (!TextUtils.isEmpty(dynamicField.getName()))
                    && (!TextUtils.isEmpty(dynamicField.getValue()))) {
                jsonParams.addProperty(
                        dynamicField.getName(),
                        dynamicField.getValue()
                );
            }
        }

        // Here the Activity comes last in the argument list, after the listeners.
        CreateReceiverRequest request = new CreateReceiverRequest(
                jsonParams,
                successListener,
                errorHandler,
                activity
        );
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Transaction Fee Limits Request>
    public void submitObject(Activity activity,
                             JSONObject params,
                             Response.Listener<ApiResponse> successListener,
                             ApiErrorHandler errorHandler) {
        // Pass-through: params reach FeeLimitsRequest untouched.
        FeeLimitsRequest request =
                new FeeLimitsRequest(activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <From Currency Request>
    public void fetchCountryData(Activity activity,
                                 int fromCountryId,
                                 boolean values,
                                 ApiErrorHandler errorHandler) {
        JsonObject params = new JsonObject();
        // -1 means no country. Example: 42 sends {"fromCountryId":42}, while -1 sends {}.
        if (fromCountryId != -1) {
            params.addProperty("fromCountryId", fromCountryId);
        }
        // The values flag goes to the request constructor, not into the body.
        FromCurrencyRequest fromCurrencyRequest =
                new FromCurrencyRequest(activity, params, errorHandler, values);
        RequestQueueProvider.getRequestQueue().add(fromCurrencyRequest);
    }

    // endregion

    // region <Exchange Rate Request - ToCountry>
    public void fetchExchangeRate(final Object tag,
                                  int fromCountryId,
                                  int fromCurrencyId,
                                  Response.Listener<ApiResponse> successListener,
                                  ApiErrorHandler errorHandler) {
        JsonObject params = new JsonObject();
        // Both ids are always sent, and -1 gets no special treatment here, unlike
        // fetchCountryData.
        params.addProperty("fromCountryId", fromCountryId);
        params.addProperty("fromCurrencyId", fromCurrencyId);
        ToCountryRequest createRequest = new ToCountryRequest(
                tag,
                params,
                successListener,
                errorHandler
        );
        RequestQueueProvider.getRequestQueue().add(createRequest);
    }
    // endregion

    // region <To Currency Request>
    public void fetchFees(Activity activity,
                          int fromCountryId,
                          int fromCurrencyId,
                          int toCountryId,
                          boolean values,
                          ApiErrorHandler errorHandler) {
        JSONObject params = new JSONObject();

        // The puts and the enqueue share one try block. If a put throws, nothing is sent, the
        // stack trace is printed, and errorHandler is not called.
        try {
            params.put("fromCountryId", fromCountryId);
            params.put("fromCurrencyId", fromCurrencyId);
            params.put("toCountryId", toCountryId);
            // values is again a constructor flag, not a body field.
            ToCurrencyRequest request = new ToCurrencyRequest(activity, params, errorHandler, values);
            RequestQueueProvider.getRequestQueue().add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // endregion

    // region <Calculator Check Request>
    public void postOrder(Activity activity,
                          JSONObject params,
                          Response.Listener<ApiResponse> successListener,
                          ApiErrorHandler errorHandler) {
        // Pass-through: the caller builds the whole body.
        CalculatorCheckRequest request =
                new CalculatorCheckRequest(activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Verify Sms Code Request>
    public void verifySmsCode(Activity activity,
                              String smsCode,
                              Response.Listener<ApiResponse> successListener,
                              ApiErrorHandler errorHandler) {
        JsonObject params = new JsonObject();
        // A null code is sent as JSON null.
        params.addProperty("smsCode", smsCode);
        CheckSmsValidationRequest request =
                new CheckSmsValidationRequest(activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Full Transaction Request>
    public void submitRequest(Activity activity,
                              JSONObject params,
                              Response.Listener<ApiResponse> successListener,
                              ApiErrorHandler errorHandler) {
        // Pass-through to FullTransactionRequest with the caller's params.
        FullTransactionRequest request =
                new FullTransactionRequest(activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Transfer Draft Request>
    public void fetchTransferDraft(Activity activity,
                                   Transfer transfer,
                                   Response.Listener<ApiResponse> successListener,
                                   ApiErrorHandler errorHandler) {

        JsonObject params = new JsonObject();
        // transfer must not be null. Only its draft id is sent.
        params.addProperty("draftId", transfer.getDraftId());
        DeleteTransactionDraftRequest request =
                new DeleteTransactionDraftRequest(activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Collection Fees Request>
    public void fetchObject(Activity activity,
                            JSONObject params,
                            ApiErrorHandler errorHandler) {
        // Takes no success listener, so any handling of the result lives in CollectionFeesRequest.
        CollectionFeesRequest request = new CollectionFeesRequest(activity, params, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Compliance Check Request>
    public void fetchList(Activity activity,
                          JSONObject params,
                          Response.Listener<ApiResponse> successListener,
                          ApiErrorHandler errorHandler) {
        // Pass-through to ComplianceCheckRequest.
        ComplianceCheckRequest request =
                new ComplianceCheckRequest(activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <CRUD Request>
    public void dispatchCrud(Activity activity,
                             String method,
                             JSONObject params,
                             Bundle arguments,
                             ApiErrorHandler errorHandler) {

        // Stays null unless method matches one of the three names below.
        JsonRequest<ApiResponse> callback = null;

        // Matching ignores case, so "GET" and "get" both select PaymentInfoRequest.
        // equalsIgnoreCase returns false for null, so a null method matches nothing.
        if ("get".equalsIgnoreCase(method))
            callback = new PaymentInfoRequest(
                    activity,
                    params,
                    errorHandler
            );
        else if ("create".equalsIgnoreCase(method))
            callback = new PaymentInfoCreateRequest(
                    activity,
                    params,
                    arguments,
                    errorHandler
            );
        else if ("delete".equalsIgnoreCase(method))
            callback = new PaymentInfoDeleteRequest(
                    activity,
                    params,
                    arguments,
                    errorHandler
            );

        // For an unknown method nothing is sent, and errorHandler is not called.
        if (callback != null) {
            RequestQueueProvider.getRequestQueue().add(callback);
        }
    }
    // endregion

    // region <Bank Branch Information>
    public void fetchBranches(final Object tag,
                              long bankId,
                              String state,
                              String branchName,
                              Response.Listener<ApiResponse> successListener,
                              ApiErrorHandler errorHandler) {
        JsonObject params = new JsonObject();
        // bankId is always sent as a JSON number.
        params.addProperty("bankId", bankId);
        // state and branchName are added only when not blank, so passing null or "   " leaves them
        // out of the filter.
        if (!AppUtils.isBlank(state)) {
            params.addProperty("state", state);
        }
        if (!AppUtils.isBlank(branchName)) {
            params.addProperty("branchName", branchName);
        }
        BankBranchRequest request =
                new BankBranchRequest(tag, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Bank Transfer Quote Request>
    public void requestBankTransferQuote(Activity activity,
                                         int fromCurrencyId,
                                         int fromCountryId,
                                         int toCurrencyId,
                                         int toCountryId,
                                         ApiErrorHandler errorHandler) {
        // Note the positional order: fromCurrencyId comes before fromCountryId in this signature,
        // unlike fetchExchangeRate. The body uses named keys, so swapping the arguments would swap
        // the values sent.
        JSONObject params = new JSONObject();

        try {
            params.put("fromCountryId", fromCountryId);
            params.put("fromCurrencyId", fromCurrencyId);
            params.put("toCountryId", toCountryId);
            params.put("toCurrencyId", toCurrencyId);
            // Fixes the payment method to bank transfer; the cash and mobile-money variants differ
            // only in this value and the request class.
            params.put("paymentMethod", "BANK_TRANSFER");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Built after the try block, so unlike fetchFees the request is enqueued even if a put
        // failed.
        BankListRequest request = new BankListRequest(activity, params, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Bank Statistics Request>
    public void fetchBank(Activity activity,
                          long bankId,
                          Response.Listener<ApiResponse> successListener,
                          ApiErrorHandler errorHandler) {
        JsonObject params = new JsonObject();
        try {
            // Gson's addProperty declares no checked exception.
            params.addProperty("bankId", bankId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BankStatsRequest request = new BankStatsRequest(activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Billing Info Country Request>
    public void fetchCountryDetails(Activity activity,
                                    String countryCode,
                                    boolean values,
                                    Response.Listener<ApiResponse> successListener,
                                    ApiErrorHandler errorHandler) {
        JsonObject params = new JsonObject();
        // info is always requested. Unlike the other methods, the country key here is snake_case,
        // and a null code becomes JSON null.
        params.addProperty("info", "true");
        params.addProperty("country_code", countryCode);
        // values is included only when true, as the string "true".
        if (values) {
            params.addProperty("values", "true");
        }
        BillingInfoRequest request = new BillingInfoRequest(
                activity, params, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Cash Quote Request>
    public void requestCashQuote(Activity activity,
                                 int fromCurrencyId,
                                 int fromCountryId,
                                 int toCurrencyId,
                                 int toCountryId,
                                 ApiErrorHandler errorHandler) {
        JSONObject params = new JSONObject();

        try {
            params.put("fromCountryId", fromCountryId);
            params.put("fromCurrencyId", fromCurrencyId);
            params.put("toCountryId", toCountryId);
            params.put("toCurrencyId", toCurrencyId);
            // Same shape as the bank-transfer quote but with the cash payment method, and answered
            // by CashPickupLocationsRequest.
            params.put("paymentMethod", "CASH");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // As in the bank-transfer variant, the request is sent even after a failed put.
        CashPickupLocationsRequest request = new CashPickupLocationsRequest(activity, params, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Draft List And Home Page Requests>
    public void refreshDefault() {
        // The listener does nothing, so refreshing the draft list relies on
        // TransactionDraftRequest2's own handling of the response.
        requestDefault(new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                return;
            }
        });
    }

    /**
     * Sends no parameters; the tag and listeners are passed straight to TransactionDraftRequest2.
     */
    public void requestObject(
            final Object tag,
            Response.Listener<ApiResponse> successListener,
            final ApiErrorHandler errorHandler) {

        TransactionDraftRequest2 request =
                new TransactionDraftRequest2(tag, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    /**
     * Same pattern as requestObject, but for HomePageRequest.
     */
    public void requestGroup(
            final Object tag,
            Response.Listener<ApiResponse> successListener,
            final ApiErrorHandler errorHandler) {

        HomePageRequest request =
                new HomePageRequest(tag, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    private void requestDefault(final Response.Listener<ApiResponse> successListener) {
        // A null tag cannot be passed to Volley's cancelAll(tag), so this refresh cannot be
        // cancelled by tag.
        final Object tag = null;
        // Errors are dropped by an empty handler.
        requestObject(tag, successListener, new ApiErrorHandler() {
            @Override
            public void onErrorHandled(ApiError error, boolean toastShown) {

            }
        });

    }
    // endregion

    // region <License Availability Request>
    public void fetchSummary(Activity activity,
                             Response.Listener<LicenseAvailabilityRequest.LicenseAvailabilityResult> successListener,
                             ApiErrorHandler errorHandler) {
        // No body parameters. The listener receives a typed LicenseAvailabilityResult rather than
        // an ApiResponse.
        LicenseAvailabilityRequest request =
                new LicenseAvailabilityRequest(activity, successListener, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Mobile Money Quote Request>
    public void requestMobileMoneyQuote(Activity activity,
                                        int fromCurrencyId,
                                        int fromCountryId,
                                        int toCurrencyId,
                                        int toCountryId,
                                        ApiErrorHandler errorHandler) {
        JSONObject params = new JSONObject();

        try {
            params.put("fromCountryId", fromCountryId);
            params.put("fromCurrencyId", fromCurrencyId);
            params.put("toCountryId", toCountryId);
            params.put("toCurrencyId", toCurrencyId);
            // Same four ids as the other quote methods, with the mobile-money payment method;
            // answered by MobileOperatorsRequest.
            params.put("paymentMethod", "MOBILE_MONEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        MobileOperatorsRequest request = new MobileOperatorsRequest(activity, params, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

    // region <Payment Methods Quote Request>
    public void requestQuote(Activity activity,
                             int fromCurrencyId,
                             int fromCountryId,
                             int toCurrencyId,
                             int toCountryId,
                             ApiErrorHandler errorHandler) {
        // Has the same positional order of currency before country as the other quote methods.
        JSONObject params = new JSONObject();
        try {
            params.put("fromCountryId", fromCountryId);
            params.put("fromCurrencyId", fromCurrencyId);
            params.put("toCountryId", toCountryId);
            // No paymentMethod key is sent here, unlike the three quote methods above.
            params.put("toCurrencyId", toCurrencyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is enqueued after the try block, so it is sent even if a put failed.
        PaymentMethodListRequest request =
                new PaymentMethodListRequest(activity, params, errorHandler);
        RequestQueueProvider.getRequestQueue().add(request);
    }
    // endregion

}
