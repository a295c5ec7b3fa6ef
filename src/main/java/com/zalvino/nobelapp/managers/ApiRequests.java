package com.zalvino.nobelapp.managers;

import android.os.Build;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.background.FeedbackSendTask;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.pojos.AbstractAccount;
import com.zalvino.nobelapp.pojos.get_account.Autorecharge;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.ApiErrorHandler.ApiError;
import com.zalvino.nobelapp.volley.request.AccountRequest;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.AutoRechargeRequest;
import com.zalvino.nobelapp.volley.request.BalanceRequest;
import com.zalvino.nobelapp.volley.request.CallbackRequest;
import com.zalvino.nobelapp.volley.request.ConsentRequest;
import com.zalvino.nobelapp.volley.request.ContactRequest;
import com.zalvino.nobelapp.volley.request.CountryRequest;
import com.zalvino.nobelapp.volley.request.CurrencyRequest;
import com.zalvino.nobelapp.volley.request.IpCountryRequest;
import com.zalvino.nobelapp.volley.request.LinkRequest;
import com.zalvino.nobelapp.volley.request.LiveChatRequest;
import com.zalvino.nobelapp.volley.request.MergeAccountRequest;
import com.zalvino.nobelapp.volley.request.NotificationRequest;
import com.zalvino.nobelapp.volley.request.ProfileRequest;
import com.zalvino.nobelapp.volley.request.RateCallRequest;
import com.zalvino.nobelapp.volley.request.ReferralRequest;
import com.zalvino.nobelapp.volley.request.RegionRequest;
import com.zalvino.nobelapp.volley.request.SignUpRequest;
import com.zalvino.nobelapp.volley.request.SignUpRequest.SignUpResult;
import com.zalvino.nobelapp.volley.request.SmsRequest;
import com.zalvino.nobelapp.volley.request.UpgradeRequest;
import com.zalvino.nobelapp.volley.request.UrlRequest;
import com.zalvino.nobelapp.volley.RequestQueueProvider;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central place that builds JSON bodies and adds Volley requests to the shared queue from
 * RequestQueueProvider. Every method returns as soon as the request is queued or handed off.
 * Results reach the caller only through the listener and handler passed in, and several paths
 * below return early without calling either.
 */
public class ApiRequests {
    private static ApiRequests instance;

    /**
     * Lazy singleton. The lock is taken only while instance is still null. The second null check
     * inside the lock stops two threads that both passed the first check from each creating an
     * instance.
     */
    public static ApiRequests getInstance() {
        if (instance == null) {
            synchronized (ApiRequests.class) {
                if (instance == null) {
                    instance = new ApiRequests();
                }
            }
        }
        return instance;
    }

    /**
     * Creates a new message, optionally for an existing thread
     *
     * @param tag      request tag
     * @param text     the text to add to the thread
     * @param threadId thread id, String
     */
    public void createThreadMessage(
            Object tag,
            String text,
            String threadId,
            Response.Listener<ApiResponse> apiErrorListener,
            ApiErrorHandler apiErrorHandler) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("message", text);
        // A blank threadId leaves out the "thread" key, so the body carries only the message. A
        // non-blank one attaches the message to that thread.
        if (!AppUtils.isBlank(threadId)) {
            jsonObject.addProperty("thread", threadId);
        }

        LiveChatRequest request = new LiveChatRequest(
                tag,
                jsonObject,
                apiErrorListener,
                apiErrorHandler,
                AppConfig.HttpMethod.CREATE);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    /**
     * Post the marketing consent status to the server
     *
     * @param tag                  the tag of the request
     * @param apiResponseListener  response listener
     * @param apiErrorHandler      error handler
     * @param isOfflineRequestable true to hand the request to the OfflineRequestManager instead
     *                             of queueing it directly
     */
    public void postMarketingConsent(
            Object tag,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler,
            boolean isOfflineRequestable) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "GDPR_MARKETING");
        // The status is read from the stored preference on every call, so it reports the checkbox
        // value at send time, not at screen creation.
        jsonObject.addProperty("status",
                PreferenceManager2.getInstance().getBoolean("PREF_GDPR_MARKETING_CHECKED")
                        ? "ACCEPTED" : "DECLINED");

        ConsentRequest request = new ConsentRequest(
                "create",
                jsonObject,
                apiResponseListener,
                apiErrorHandler,
                tag);
        // On the offline path the request goes only to OfflineRequestManager and is not queued
        // here. Adding it to the queue as well would send it twice.
        if (isOfflineRequestable) {
            OfflineRequestManager.getInstance().saveRequest(request);
        } else {
            RequestQueueProvider.getRequestQueue().add(request);
        }
    }

    /**
     * Post the GDPR privacy policy consent to the server
     *
     * @param tag                  the tag of the request
     * @param apiResponseListener  response listener
     * @param apiErrorHandler      error handler
     * @param isOfflineRequestable true to hand the request to the OfflineRequestManager instead
     *                             of queueing it directly
     */
    public void postPrivacyPolicyConsent(
            Object tag,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler,
            boolean isOfflineRequestable) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "GDPR_PRIVACY_POLICY");
        // This method only ever reports acceptance. There is no branch that sends a declined
        // status for the privacy policy.
        jsonObject.addProperty("status", "ACCEPTED");

        ConsentRequest request = new ConsentRequest(
                "create",
                jsonObject,
                apiResponseListener,
                apiErrorHandler,
                tag);
        if (isOfflineRequestable) {
            OfflineRequestManager.getInstance().saveRequest(request);
        } else {
            RequestQueueProvider.getRequestQueue().add(request);
        }
    }

    /**
     * Sends out an api request to send an sms.
     *
     * @param tag                   request tag associated with this request
     * @param apiErrorListener      success listener
     * @param apiErrorHandler       error listener
     * @param phoneNumberDestinaton destination
     * @param text                  text
     */
    public void sendSms(
            Object tag,
            String phoneNumberDestinaton,
            String text,
            Response.Listener<ApiResponse> apiErrorListener,
            ApiErrorHandler apiErrorHandler) {

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("destination", phoneNumberDestinaton);
        jsonObject.addProperty("text", text);

        final SmsRequest smsRequest = new SmsRequest(
                tag,
                jsonObject,
                apiErrorListener,
                apiErrorHandler,
                AppConfig.HttpMethod.CREATE);

        // start the request
        RequestQueueProvider.getRequestQueue().add(smsRequest);
    }

    /**
     * Starts a FeedbackSendTask and returns. No listener or handler is involved, so the caller
     * gets no result from this method.
     */
    public void launchWorker(
            String logFileKey,
            String phoneNumber,
            String message,
            String feedbackType) {
        FeedbackSendTask worker = new FeedbackSendTask(logFileKey, phoneNumber, message, feedbackType);
        worker.start();
    }

    /**
     * Opens an api request to fetch the account credentials.
     *
     * @param tag              request tag
     * @param phoneNumber      phone number
     * @param password         password
     * @param apiResponseListener SignUpResult success listener
     * @param apiErrorHandler  ApiErrorHandler error listener
     */
    public void fetchAccountCredentials(
            Object tag,
            String phoneNumber,
            String password,
            Response.Listener<SignUpResult> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        // Both merge passwords are null, so neither passwordNC nor passwordEP is added to the
        // body.
        requestAccount(tag, phoneNumber, password, null, null, "get", apiResponseListener, apiErrorHandler);
    }

    /**
     * Opens an api request to fetch the account credentials for a specific company
     *
     * @param tag                  request tag
     * @param abstractAccount      the account
     * @param password             password
     * @param passwordMerge        sent as passwordNC or passwordEP depending on the company
     * @param apiResponseListener  SignUpResult success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void fetchAccountForCompany(
            Object tag,
            AbstractAccount abstractAccount,
            String password,
            String passwordMerge,
            Response.Listener<SignUpResult> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        // The account and its company must be non-null, because equals is called on getCompany().
        // Company "NC" sends passwordMerge as passwordNC, and "EP" sends it as passwordEP. Any
        // other company sends neither field, and the match is case-sensitive.
        requestAccount(
                tag,
                abstractAccount.getUsername(),
                password,
                (abstractAccount.getCompany().equals("NC")) ? passwordMerge : null,
                (abstractAccount.getCompany().equals("EP")) ? passwordMerge : null,
                "get",
                apiResponseListener,
                apiErrorHandler);
    }

    public void postLogin(
            Object tag,
            String url,
            String phoneNumber,
            String password,
            Response.Listener<SignUpResult> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {

        // If building the body throws, the stack trace is printed and the method returns. Nothing
        // is queued, and neither the listener nor the handler is called.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", phoneNumber);
            jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // This overload takes an explicit url. The trailing false sits in the position signUp uses
        // for verifyWithCaptcha.
        final SignUpRequest signUpRequest = new SignUpRequest(
                tag,
                url,
                jsonObject,
                "create",
                apiResponseListener,
                apiErrorHandler,
                false);

        // start the request
        RequestQueueProvider.getRequestQueue().add(signUpRequest);
    }

    public void requestAccount(
            Object tag,
            String username,
            String password,
            String passwordNc,
            String passwordEp,
            String method,
            Response.Listener<SignUpResult> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {

        // On a JSONException this method prints the stack trace and returns without queueing, and
        // no callback fires.
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            // The merge passwords are added only when non-null, so a null value omits the key
            // entirely rather than sending it as null.
            if (passwordNc != null) {
                jsonObject.put("passwordNC", passwordNc);
            }
            if (passwordEp != null) {
                jsonObject.put("passwordEP", passwordEp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // This constructor takes no url, unlike the one in postLogin and signUp. The method string
        // is passed through unchanged: fetchAccountCredentials and fetchAccountForCompany use
        // "get".
        final SignUpRequest signUpRequest = new SignUpRequest(
                tag,
                jsonObject,
                method,
                apiResponseListener,
                apiErrorHandler
        );

        // start the request
        RequestQueueProvider.getRequestQueue().add(signUpRequest);
    }

    /**
     * Method that opens an api request to register an user.
     *
     * @param tag                  request tag associated with this request
     * @param apiResponseListener  SignUpResult success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     * @param phoneNumber          an input phoneNumber
     */
    public void signUp(
            Object tag,
            String phoneNumber,
            final boolean verifyWithCaptcha,
            Response.Listener<SignUpResult> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("phone_number", phoneNumber);
            jsonBody.put("referrer", "");
            // The subscription flag uses the same stored GDPR marketing preference that
            // postMarketingConsent reports.
            jsonBody.put("mail_list_subscribed",
                    PreferenceManager2.getInstance().getBoolean("PREF_GDPR_MARKETING_CHECKED"));
            // The stored reCAPTCHA response is sent as is. When none is stored, the fallback value
            // is a single space.
            jsonBody.put("android_recaptcha_response",
                    PrefsUtil.getStringPref(NobelAppApplication.getInstance().getApplicationContext(),
                            "PREF_RECAPTCHA_RESPONSE_KEY", " "));
        } catch (JSONException e) {
            apiErrorHandler.onErrorResponse(new ParseError(e));
        }
        // The signup endpoint is fixed here, and verifyWithCaptcha is passed straight through to
        // the request.
        SignUpRequest signUpRequest = new SignUpRequest(
                tag,
                "https://app-api.example/webservice-8.0/signup",
                jsonBody,
                "create",
                apiResponseListener,
                apiErrorHandler,
                verifyWithCaptcha
        );
        RequestQueueProvider.getRequestQueue().add(signUpRequest);
    }

    /**
     * Sends a linked account to the server with the given request method
     *
     * @param tag                  request tag associated with this request
     * @param linkedAccount        linked account model
     * @param apiResponseListener  ApiResponse success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void sendLinkedAccount(
            String requestMethod,
            Object tag,
            LinkedAccount linkedAccount,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        // A null linked account returns silently, and no callback fires.
        if (linkedAccount == null) return;

        String company = linkedAccount.getCompany();
        String username = linkedAccount.getUsername();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("company", company);
        jsonObject.addProperty("username", username);

        // The LinkedAccount model is handed to the request alongside the body. saveAccount uses
        // the overload without it.
        LinkRequest linkRequest = new LinkRequest(
                tag,
                jsonObject,
                apiResponseListener,
                apiErrorHandler,
                requestMethod,
                linkedAccount
        );
        RequestQueueProvider.getRequestQueue().add(linkRequest);
    }

    /**
     * Updates a single setting in the settings module
     *
     * @param tag                  request tag associated with this request
     * @param columnName           the column name
     * @param columnValue          the value of the column
     * @param apiResponseListener  ApiResponse success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void updateSetting(
            Object tag,
            String columnName,
            String columnValue,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        JsonObject jsonObject = new JsonObject();
        // The column name becomes the JSON key, so the body has exactly one property.
        jsonObject.addProperty(columnName, columnValue);

        // This is sent as a LiveChatRequest with the UPDATE method. deleteSetting builds the same
        // one-key body and differs only by DELETE.
        LiveChatRequest updateRequest = new LiveChatRequest(
                tag, jsonObject, apiResponseListener, apiErrorHandler, AppConfig.HttpMethod.UPDATE);
        RequestQueueProvider.getRequestQueue().add(updateRequest);
    }

    /**
     * Sends an upgrade request naming the given account as the master account.
     *
     * @param tag                  request tag associated with this request
     * @param abstractAccount      the master account
     * @param transferBalance      whether the billing info is transferred
     * @param apiResponseListener  ApiResponse success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void transferAccountBilling(
            Object tag,
            AbstractAccount abstractAccount,
            boolean transferBalance,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        // make json body
        final JsonObject jsonObject = new JsonObject();
        // The account must be non-null. Its company and username are sent as the master pair.
        jsonObject.addProperty("masterCompany", abstractAccount.getCompany());
        jsonObject.addProperty("masterUsername", abstractAccount.getUsername());
        jsonObject.addProperty("transferBillingInfo", transferBalance);

        // create Volley request
        final UpgradeRequest transferBillingRequest =
                new UpgradeRequest(tag, jsonObject, apiResponseListener, apiErrorHandler);

        // add request to the queue
        RequestQueueProvider.getRequestQueue().add(transferBillingRequest);
    }

    /**
     * Verifies the entered credentials with an upgrade request
     *
     * @param tag                    request tag associated with this request
     * @param apiResponseListener    the listener for the success
     * @param apiErrorHandler        the handler for the errors
     */
    public void verifyCredentials(
            Object tag, String username, String password,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", password);

        // This is the same UpgradeRequest type as in transferAccountBilling. The two calls differ
        // only in the body fields they send.
        UpgradeRequest upgradeRequest = new UpgradeRequest(tag, jsonObject, apiResponseListener,
                apiErrorHandler);
        RequestQueueProvider.getRequestQueue().add(upgradeRequest);
    }

    /**
     * Sends a support message.
     *
     * @param contactType          the contact type
     * @param message              the message of the support request
     * @param params               the params
     * @param attachmentCode       the attachment code
     * @param apiResponseListener  ApiResponse success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void sendSupportRequest(String contactType, String message,
                            HashMap<String, String> params, String attachmentCode,
                            Response.Listener<ApiResponse> apiResponseListener,
                            ApiErrorHandler apiErrorHandler) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", contactType);
        jsonObject.addProperty("message", message);
        // "params" is sent only for a non-empty map. Gson turns the map into a nested JSON object
        // of string pairs, e.g. {"a":"1"}.
        if (params != null && !params.isEmpty()) {
            jsonObject.add("params", new Gson().toJsonTree(params));
        }
        // A blank attachment code leaves out the "attachment" key.
        if (!AppUtils.isBlank(attachmentCode)) {
            jsonObject.addProperty("attachment", attachmentCode);
        }

        // create the request and add it to the queue
        ContactRequest contactRequest =
                new ContactRequest(jsonObject, apiResponseListener, apiErrorHandler,
                        NobelAppApplication.getInstance());

        RequestQueueProvider.getRequestQueue().add(contactRequest);
    }

    /**
     * Checks for an app update; failures are only logged.
     *
     * @param tag                  request tag associated with this request
     * @param apiResponseListener  ApiResponse success listener
     */
    public void checkForAppUpdate(Object tag, Response.Listener<ApiResponse> apiResponseListener) {
        // The language comes from a string resource, so Android picks the value that matches the
        // device locale.
        final String language = NobelAppApplication.getInstance().getString(R.string.app_update_language);

        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("osType", "ANDROID");
        // Build.VERSION.RELEASE is the user-visible OS version string.
        jsonObject.addProperty("osVersion", Build.VERSION.RELEASE);
        jsonObject.addProperty("appVersion", "4.5.10");
        jsonObject.addProperty("language", language);
        // betaBuild is always reported as false.
        jsonObject.addProperty("betaBuild", Boolean.FALSE);

        NotificationRequest appUpdateRequest = new NotificationRequest(
                tag,
                jsonObject,
                apiResponseListener,
                new ApiErrorHandler() {
                    @Override
                    public void onErrorHandled(ApiError error, boolean wasHandledByUI) {
                        DebugLog.log("AppUpdateRequest FALIED: " + error.toString());
                    }
                });

        // add request to the queue
        RequestQueueProvider.getRequestQueue().add(appUpdateRequest);
    }

    /**
     * Method that allow the user to enable/disable the autorecharge feature.
     *
     * @param tag                  request tag associated with this request
     * @param autoRecharge         an input object
     * @param apiResponseListener  ApiResponse success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void updateAutorecharge(
            Object tag,
            Autorecharge autoRecharge,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        // A null settings object is logged and the method returns. No callback fires.
        if (autoRecharge == null) {
            DebugLog.log("autoRecharge was null");
            return;
        }
        final JsonObject jsonObject = new JsonObject();
        // All five fields are copied from the model on every call, so the server receives the full
        // settings, not just the ones that changed.
        jsonObject.addProperty("enabled", autoRecharge.isEnabled());
        jsonObject.addProperty("threshold", autoRecharge.getThreshold());
        jsonObject.addProperty("amount", autoRecharge.getAmount());
        jsonObject.addProperty("currency", autoRecharge.getCurrency());
        jsonObject.addProperty("destination", autoRecharge.getDestination());

        final AutoRechargeRequest request = new AutoRechargeRequest(
                jsonObject,
                apiResponseListener,
                apiErrorHandler,
                tag);

        // start the request
        RequestQueueProvider.getRequestQueue().add(request);
    }

    /**
     * Sends out an API request to verify the phone number
     *
     * @param tag                  request tag associated with this request
     * @param destination          destination
     * @param apiResponseListener  ApiResponse success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void sendPhoneVerification(
            Object tag,
            String destination,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", PhoneNumbers.digitsOnly(destination));
        final CallbackRequest request =
                new CallbackRequest(jsonObject, apiResponseListener, apiErrorHandler, tag);

        // start the request
        RequestQueueProvider.getRequestQueue().add(request);
    }

    /**
     * Deletes a single setting in the settings module
     *
     * @param tag                  request tag associated with this request
     * @param columnName           the column name
     * @param columnValue          the value of the column
     * @param apiResponseListener  ApiResponse success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void deleteSetting(
            Object tag,
            String columnName,
            String columnValue,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        JsonObject jsonObject = new JsonObject();
        // The body is the single pair {columnName: columnValue}, sent as a LiveChatRequest with
        // DELETE.
        jsonObject.addProperty(columnName, columnValue);

        LiveChatRequest deleteRequest = new LiveChatRequest(
                tag, jsonObject, apiResponseListener, apiErrorHandler, AppConfig.HttpMethod.DELETE);
        RequestQueueProvider.getRequestQueue().add(deleteRequest);
    }

    /**
     * Opens an API request to delete a message
     *
     * @param tag                  request tag associated with this request
     * @param columnName           columnName
     * @param columnValue          columnValue
     * @param apiResponseListener  ApiResponse success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void deleteSms(Object tag, String columnName, String columnValue,
                          Response.Listener<ApiResponse> apiResponseListener,
                          ApiErrorHandler apiErrorHandler) {
        final JsonObject jsonObject = new JsonObject();
        // The body is the single pair {columnName: columnValue}, sent with DELETE on the SMS
        // request type.
        jsonObject.addProperty(columnName, columnValue);

        final SmsRequest smsRequest = new SmsRequest(
                tag,
                jsonObject,
                apiResponseListener,
                apiErrorHandler,
                AppConfig.HttpMethod.DELETE);

        // start the request
        RequestQueueProvider.getRequestQueue().add(smsRequest);
    }

    /**
     * isForcingRequest is passed straight to AccountRequest, and the listener and handler are
     * passed unchanged.
     */
    public void requestAccountState(Object tag, boolean isForcingRequest, Response.Listener<ApiResponse>
            apiResponseListener, ApiErrorHandler apiErrorHandler) {
        AccountRequest accountRequest = new AccountRequest(tag, apiResponseListener, apiErrorHandler,
                isForcingRequest);
        RequestQueueProvider.getRequestQueue().add(accountRequest);
    }

    /**
     * Refreshes account state and discards the outcome. The no-op listener still lets
     * refreshDataWithCallback update the session on success, while errors are dropped.
     */
    public void refreshData(Object tag, boolean isForcingRequest) {
        refreshDataWithCallback(tag, isForcingRequest, new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {

            }
        }, new ApiErrorHandler() {
            @Override
            public void onErrorHandled(ApiError error, boolean wasHandledByUI) {
                // intentionally blank
            }
        });
    }

    public void refreshDataWithCallback(
            Object tag,
            boolean isForcingRequest,
            final Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {

        // The caller's listener is wrapped, but the handler is not. On an error the session is
        // left untouched and the handler gets the error directly.
        requestAccountState(tag, isForcingRequest, new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                // On success the session steps run in this order: prepareCredentials, then
                // initializeRequests, then the caller's listener. So the caller sees the session
                // after both steps have run.
                SessionManager sessionManager = SessionManager.getInstance();
                sessionManager.prepareCredentials();
                sessionManager.initializeRequests();
                // A null listener is allowed here. The session steps still run.
                if (apiResponseListener != null) apiResponseListener.onResponse(response);
            }
        }, apiErrorHandler);
    }

    /**
     * Sends a balance request for the current product
     */
    public void syncNobelProduct() {
        // Without a current product nothing is sent.
        NobelProduct nobelProduct = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();
        if (nobelProduct == null) return;

        final JsonObject jsonObject = new JsonObject();
        // The comparison ignores case. For the NobelApp_Credit_Deals_GUID linked account the body
        // stays empty. Any other product needs a linked account found by its pin, and if none is
        // found nothing is sent.
        if (!"NobelApp_Credit_Deals_GUID".equalsIgnoreCase(nobelProduct.getLinkedAccount())) {
            String myAccountPin = nobelProduct.getPin();
            LinkedAccount linkedAccount =
                    NobelAppManager.getInstance().getAccountRepository().getLinkedAccount(myAccountPin);
            if (linkedAccount == null) return;
            jsonObject.addProperty("company", linkedAccount.getCompany());
            jsonObject.addProperty("pin", myAccountPin);
        }

        // Both the response and any error are ignored, so this is fire-and-forget. The request
        // takes the application instance and no tag.
        BalanceRequest balanceRequest = new BalanceRequest(
                jsonObject,
                new Response.Listener<ApiResponse>() {
                    @Override
                    public void onResponse(ApiResponse response) {
                        // do nothing
                    }
                },
                new ApiErrorHandler() {
                    @Override
                    public void onErrorHandled(ApiError error, boolean wasHandledByUI) {
                        // do nothing
                    }
                },
                NobelAppApplication.getInstance());

        // add the request to the queue
        RequestQueueProvider.getRequestQueue().add(balanceRequest);
    }

    /**
     * Queues a CountryRequest and also returns it, so the caller can keep a reference or cancel
     * it.
     */
    public Request fetchSubscriptionStatus(
            Object tag,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        final CountryRequest countryRequest =
                new CountryRequest(apiResponseListener, apiErrorHandler, tag);
        RequestQueueProvider.getRequestQueue().add(countryRequest);
        return countryRequest;
    }

    public void fetchTerms(
            Object tag,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        // Queues a CurrencyRequest with no body built here.
        final CurrencyRequest currencyRequest =
                new CurrencyRequest(apiResponseListener, apiErrorHandler, tag);
        RequestQueueProvider.getRequestQueue().add(currencyRequest);
    }

    /**
     * Fetch the GDPR privacy policy from the server
     *
     * @param tag                  the tag of the request
     * @param apiResponseListener  response listener
     * @param apiErrorHandler      error handler
     */
    public void fetchGdprPrivacyPolicy(
            Object tag,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {

        final JsonObject jsonObject = new JsonObject();
        // Only the type is sent. The "get" method makes the server return the policy instead of
        // recording a consent.
        jsonObject.addProperty("type", "GDPR_PRIVACY_POLICY");

        ConsentRequest request = new ConsentRequest(
                "get",
                jsonObject,
                apiResponseListener,
                apiErrorHandler,
                tag);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    /**
     * Fetches the live chat messages
     *
     * @param tag                  request tag associated with this request
     * @param hasSince             indicates if the API call should have the since field populated
     * @param apiResponseListener  the success listener
     * @param apiErrorHandler      error listener
     */
    public void fetchLiveChatMessages(
            Object tag,
            boolean hasSince,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        final JsonObject jsonObject = new JsonObject();
        // "since" is sent only when hasSince is true and a stored value exists. TextUtils.isEmpty
        // treats both null and "" as absent, and then the body stays empty.
        if (hasSince) {
            String sinceField = PreferenceManager2.getInstance().getString("PREF_LIVECHAT_SINCE");
            if (!TextUtils.isEmpty(sinceField)) {
                jsonObject.addProperty("since", sinceField);
            }
        }

        // make, queue the request
        LiveChatRequest liveChatRequest = new LiveChatRequest(
                tag,
                jsonObject,
                apiResponseListener,
                apiErrorHandler,
                AppConfig.HttpMethod.GET);
        RequestQueueProvider.getRequestQueue().add(liveChatRequest);
    }

    /**
     * Queues an IpCountryRequest and returns it so the caller can keep or cancel it.
     */
    public Request fetchMessages(
            Object tag,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        final IpCountryRequest smsRequest =
                new IpCountryRequest(apiResponseListener, apiErrorHandler, tag);
        RequestQueueProvider.getRequestQueue().add(smsRequest);
        return smsRequest;
    }

    /**
     * Package-private. Queues a RegionRequest with only the callbacks and tag.
     */
    void requestLogs(
            Object tag,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        final RegionRequest callbackRequest =
                new RegionRequest(apiResponseListener, apiErrorHandler, tag);
        RequestQueueProvider.getRequestQueue().add(callbackRequest);
    }

    public void fetchSmsMessages(
            Object tag,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        final JsonObject jsonObject = new JsonObject();
        // Unlike fetchLiveChatMessages, the stored "since" value is always checked here. There is
        // no flag to skip it.
        String sinceField = PreferenceManager2.getInstance().getString("PREF_SMS_SINCE");
        if (!TextUtils.isEmpty(sinceField)) {
            jsonObject.addProperty("since", sinceField);
        }

        final SmsRequest smsRequest = new SmsRequest(
                tag,
                jsonObject,
                apiResponseListener,
                apiErrorHandler,
                AppConfig.HttpMethod.GET);

        // start the request
        RequestQueueProvider.getRequestQueue().add(smsRequest);
    }

    /**
     * Save account
     *
     * @param tag                  request tag associated with this request
     * @param method               the API method
     * @param company              the company of the account
     * @param username             username (can be phone number or account number)
     * @param password             password (only sent if the method is 'create')
     * @param apiResponseListener  ApiResponse success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void saveAccount(
            Object tag,
            String method,
            String company,
            String username,
            String password,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("company", company);
        jsonObject.addProperty("username", username);
        // The password is added only when the method is "create" and the password is non-empty.
        // Other methods send company and username only.
        if ("create".equals(method) && !TextUtils.isEmpty(password)) {
            jsonObject.addProperty("password", password);
        }

        final LinkRequest request =
                new LinkRequest(tag, jsonObject, apiResponseListener, apiErrorHandler, method);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    /**
     * Fetch profile
     *
     * @param tag                 optional request tag
     * @param email               email
     * @param apiResponseListener ApiResponse success listener
     * @param apiErrorHandler     ApiErrorHandler error listener
     */
    public void fetchUserProfile(
            Object tag,
            String email,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        // The email goes straight to ProfileRequest. No JSON body is built here.
        ProfileRequest request = new ProfileRequest(email, apiResponseListener, apiErrorHandler, tag);
        RequestQueueProvider.getRequestQueue().add(request);
    }

    public void createSession(
            Object tag,
            String username,
            String password,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        // The credentials are sent as a MergeAccountRequest.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("username", username);
        jsonObject.addProperty("password", password);

        final MergeAccountRequest mergeAccountsRequest = new MergeAccountRequest(
                jsonObject,
                apiResponseListener,
                apiErrorHandler,
                tag);

        // start the request
        RequestQueueProvider.getRequestQueue().add(mergeAccountsRequest);
    }

    /**
     * Sends out an api request to log the call.
     *
     * @param apiResponseListener ApiResponse success listener
     * @param apiErrorHandler     ApiErrorHandler error listener
     */
    public void logCall(
            String numberDestination,
            String outsideGuid,
            String type,
            String category,
            String pin,
            long duration,
            long date,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        final JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("destination", numberDestination);
        jsonObject.addProperty("duration", duration);
        jsonObject.addProperty("date", date);
        // The outsideGuid value travels under the "comment" key.
        jsonObject.addProperty("comment", outsideGuid);
        jsonObject.addProperty("pin", pin);
        jsonObject.addProperty("type", type);
        jsonObject.addProperty("category", category);

        // No tag is passed, and the request is built only from the body and callbacks.
        RateCallRequest rateCallRequest =
                new RateCallRequest(jsonObject, apiResponseListener, apiErrorHandler);

        // start the request
        RequestQueueProvider.getRequestQueue().add(rateCallRequest);
    }

    public void sendInvitation(
            Object tag,
            String email,
            String name,
            String sender,
            String company,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        final JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("email", email);
        jsonBody.addProperty("name", name);
        jsonBody.addProperty("sender", sender);
        jsonBody.addProperty("company", company);

        final ReferralRequest referralRequest =
                new ReferralRequest(tag, jsonBody, apiResponseListener, apiErrorHandler);

        // start the request
        RequestQueueProvider.getRequestQueue().add(referralRequest);
    }

    /**
     * This method is responsible to start the reset of user's password.
     *
     * @param tag                  request tag associated with this request
     * @param emailAddress         emailAddress
     * @param company              company code that selects the endpoint
     * @param apiResponseListener  ApiResponse success listener
     * @param apiErrorHandler      ApiErrorHandler error listener
     */
    public void requestPasswordReset(
            Object tag,
            String emailAddress,
            String company,
            Response.Listener<ApiResponse> apiResponseListener,
            ApiErrorHandler apiErrorHandler) {
        // A blank company returns at once without calling the listener or the handler.
        if (AppUtils.isBlank(company)) return;

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("emailAddress", emailAddress);

        // get correct webservice endpoint url
        String urlString = null;
        // The switch on a String compares with equals, so company codes must match case exactly.
        // The three endpoints share the same path and differ only by host.
        switch (company) {
            case "NC":
                urlString = "https://brand-one-api.example/"
                        + "webservice-8.2/forgotPassword";
                break;
            case "EP":
                urlString = "https://brand-two-api.example/"
                        + "webservice-8.2/forgotPassword";
                break;
            case "NAPP":
                urlString = "https://app-api.example/"
                        + "webservice-8.2/forgotPassword";
                break;
            // An unrecognised company leaves urlString null.
            default: break;

        }

        // When no endpoint was chosen nothing is queued, and no callback fires.
        if (!AppUtils.isBlank(urlString)) {
            // make and queue the request
            UrlRequest resetPasswordRequest = new UrlRequest(
                    jsonObject, urlString, apiResponseListener, apiErrorHandler, tag);
            RequestQueueProvider.getRequestQueue().add(resetPasswordRequest);
        }
    }
}
