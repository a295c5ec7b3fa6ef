/*
 * Turns each Volley failure into an ApiError, reports unexpected ones to Crashlytics, then tries
 * the common handling and, only if that declines, the auth handling, before handing the error and
 * the outcome to the subclass's onErrorHandled. ApiError reads the status code and the err_code,
 * err_message and sub_code headers and builds a full code from them, which drives both the ignore
 * lists and the auth checks. Dialogs are shown only while the weakly held activity is neither
 * finishing nor destroyed; otherwise the auth paths start an activity from the application context
 * instead. For some auth errors, depending on the application's client code, it logs in again with
 * the stored phone number and PIN, refreshes data and, inside a FinancialActivity, restarts on the
 * main screen followed by the password screen.
 */
package com.zalvino.nobelapp.volley;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.gson.JsonParser;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.activities.WebViewActivity;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.fragments.FinancialFragment;
import com.zalvino.nobelapp.financial.request.MultipartRequest;
import com.zalvino.nobelapp.financial.activities.FinancialActivity;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.onboarding.activities.PhoneValidationActivity;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base class for an error handler for Volley requests. It handles some common and default error statuses.
 * You can show friendlier messages for error status code using the {@link #showErrorDialog(String, String, int)} method.
 * Subclasses implement {@link #onErrorHandled(ApiErrorHandler.ApiError, boolean)}, which receives the error
 * and whether it has already been handled here.
 */
public abstract class ApiErrorHandler implements com.android.volley.Response.ErrorListener {

    /**
     * Full codes that are still handled but not reported to Crashlytics; the full code comes from
     * getFullCode, e.g. status 400 with sub_code "5" and no err_code gives "400.5".
     */
    private static final Set<String> ignoredErrorCodes = new HashSet<>(Arrays.asList(
            "401.1",
            "401.4",
            "400.5",
            "400.3",
            "401.12",
            "400.9.005",
            "400.9.014"
    ));

    /**
     * Status codes exempt from reporting; -1 is ApiError's value when there was no network
     * response, and 422 is also declined by handleCommonError.
     */
    private static final Set<Integer> ignoredStatusCodes = new HashSet<>(Arrays.asList(
            -1,
            422
    ));

    /**
     * Passed to every SimpleDialog as its finish-activity setting; false unless the three-argument
     * constructor sets it.
     */
    private boolean cancelable;

    /**
     * Held weakly so a pending request does not keep the activity alive; left null by the
     * no-argument constructor, in which case getActivity returns null and handleCommonError
     * declines every error.
     */
    private WeakReference<androidx.fragment.app.FragmentActivity> activityRef;

    /**
     * Without an activity no dialog can be shown, and the auth paths fall back to starting
     * activities from the application context.
     */
    public ApiErrorHandler() {
    }

    public ApiErrorHandler(androidx.fragment.app.FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public ApiErrorHandler(androidx.fragment.app.FragmentActivity activity, boolean cancelable) {
        this(activity);
        this.cancelable = cancelable;
    }

    /**
     * Only auth errors are claimed. 400.3 and 401.2 get their own screens; the other auth codes
     * (401.1 and 401.12) are routed by the client code, where 400 logs in again, 401 shows the
     * blocked-validation screen, and any other value does nothing yet still returns true, so the
     * subclass sees the error as handled.
     */
    private boolean handleAuthError(ApiError e) {
        if (e.isAuthError()) {
            switch (e.getFullCode()) {
                case "400.3":
                    showPhoneValidationBlocked();
                    return true;
                case "401.2":
                    showAccountBlockedDialog();
                    return true;
            }

            switch (NobelAppApplication.getClientCode()) {
                case 400:
                    refreshAccount();
                    break;
                case 401:
                    showPhoneValidationBlocked();
                    break;
            }
            return true;
        }

        return false;
    }

    /**
     * Dialogs may only be shown while this is true; isDestroyed exists only from API 17, so older
     * devices rely on the isFinishing check alone.
     */
    private boolean isActivityAlive() {
        final androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        return Build.VERSION.SDK_INT < 17 || !activity.isDestroyed();

    }

    /**
     * Clears the session in both branches. With a live activity it shows a dialog whose positive
     * button opens phone validation; otherwise it opens phone validation directly, and NEW_TASK is
     * required because the application context is not an activity.
     */
    private void showPhoneValidationBlocked() {
        final androidx.fragment.app.FragmentActivity activity = getActivity();
        SessionManager.getInstance().clearSessionData();
        if (isActivityAlive()) {
            PhoneValidationDialog.PhoneValidationDialogBuilder dialogBuilder = new PhoneValidationDialog.PhoneValidationDialogBuilder();
            dialogBuilder.setTitle(null);
            dialogBuilder.setMessageRes(R.string.phone_number_validation_blocked_login);
            dialogBuilder.setPositiveButtonRes(R.string.exit);
            dialogBuilder.show(getActivity());
        } else {
            Context context = NobelAppApplication.getInstance();
            Intent intent = PhoneValidationActivity.createIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Gives up without any message when checkConnectivity reports no connection. On a successful
     * login the credentials are saved, the onboarding flag is reset and a data refresh follows; a
     * login error that is an auth error leads to the blocked-validation screen, and any other
     * login error is dropped.
     */
    private void refreshAccount() {
        if (!FinancialBaseFragment.checkConnectivity(getActivity())) {
            return;
        }

        final String phoneNumber = BillingInfo.getBillingInfo().getPhoneNumber();
        final String pin = CredentialStore.getInstance().getPin();
        SessionManager.getInstance().sendLoginRequest(this, phoneNumber, pin, new com.android.volley.Response.Listener<ApiResponse>() {
                    @Override
                    public void onResponse(ApiResponse apiResponse) {
                        SessionManager.getInstance().saveFinancialCredentials(phoneNumber, pin);
                        PreferenceManager2.getInstance().setBoolean("PREF_IS_ONBOARDING_PASSED", false);
                        // Refresh errors go to a handler with no activity and an empty
                        // onErrorHandled, so apart from the base reporting and auth handling
                        // nothing is shown for them.
                        ApiRequests.getInstance().refreshDataWithCallback(this, true, new com.android.volley.Response.Listener<ApiResponse>() {
                                    @Override
                                    public void onResponse(ApiResponse apiResponse) {
                                        handleResponse(apiResponse);
                                    }

                                    private void handleResponse(ApiResponse apiResponse) {
                                        // The restart only happens when the handler's activity is
                                        // a FinancialActivity; for any other or missing activity
                                        // there is no navigation.
                                        if (!(getActivity() instanceof FinancialActivity)) {
                                            return;
                                        }

                                        createRestartRunnable().run();
                                    }
                                }, new ApiErrorHandler() {
                                    @Override
                                    public void onErrorHandled(ApiError apiError, boolean wasHandled) {
                                        //do nothing
                                    }
                                }
                        );
                    }
                },
                new ApiErrorHandler() {
                    // Overrides the base flow entirely, so this login error is neither reported
                    // nor run through the common and auth handling.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showPhoneBlockedIfNeeded(error);
                    }

                    @Override
                    public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
                    }
                }
        );
    }

    /**
     * NEW_TASK with CLEAR_TASK drops the old back stack and starts the main screen fresh;
     * startActivities puts the enter-password intent, the last in the array, on top of it.
     */
    private Runnable createRestartRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                Intent intent = MainActivity.createIntent(NobelAppApplication.getInstance());
                Intent passwordIntent = FinancialFragment.createEnterPasswordIntent();
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent[] intents = {intent, passwordIntent};
                NobelAppApplication.getInstance().startActivities(intents);
            }
        };
    }

    private void showPhoneBlockedIfNeeded(VolleyError error) {
        if (new ApiError(error).isAuthError()) {
            showPhoneValidationBlocked();
        }
    }

    /**
     * Clears the session, then on a live activity shows a dialog offering chat (positive) or exit
     * (negative); otherwise it goes straight to the tutorial screen.
     */
    private void showAccountBlockedDialog() {
        final androidx.fragment.app.FragmentActivity activity = getActivity();
        SessionManager.getInstance().clearSessionData();
        if (isActivityAlive()) {
            String message = activity.getString(R.string.phone_number_validation_denied_login);
            String title = activity.getString(R.string.account_blocked);
            BlockedAccountDialog.BlockedAccountDialogBuilder dialogBuilder = new BlockedAccountDialog.BlockedAccountDialogBuilder();
            dialogBuilder.setTitle(title);
            dialogBuilder.setMessage(message);
            dialogBuilder.setPositiveButtonRes(R.string.chat_with_us);
            dialogBuilder.setNegativeButtonRes(R.string.exit);
            dialogBuilder.show(activity);
        } else {
            Context context = NobelAppApplication.getInstance();
            context.startActivity(TutorialActivity.createIntent(context));
        }
    }

    /**
     * Called once at the end of the base onErrorResponse, after the common and auth handling;
     * hasBeenHandled tells the subclass whether a dialog or navigation has already dealt with the
     * error.
     */
    public abstract void onErrorHandled(ApiError apiError, boolean hasBeenHandled);

    @Override
    public void onErrorResponse(VolleyError error) {
        ApiError apiError = new ApiError(error);

        // Reports only unexpected errors: a response whose full code is "401.4" is skipped, while
        // a 500 with no code headers has full code "500" and is logged.
        if (!ignoredStatusCodes.contains(apiError.getStatusCode()) && !ignoredErrorCodes.contains(apiError.getFullCode())) {
            com.crashlytics.android.Crashlytics.logException(new Exception(apiError.toString()));
        }

        // Order matters: handleCommonError declines auth errors, so they reach handleAuthError,
        // which runs even without an activity because its fallbacks use the application context.
        boolean handled = handleCommonError(apiError);
        if (!handled) {
            handled = handleAuthError(apiError);
        }

        onErrorHandled(apiError, handled);
    }

    /**
     * Null both when no activity was given and when it has since been collected.
     */
    protected androidx.fragment.app.FragmentActivity getActivity() {
        return activityRef != null && activityRef.get() != null ? activityRef.get() : null;
    }

    /**
     * Handles error codes that should be handled in basically every request.
     *
     * @return True if the error was handled.
     */
    public boolean handleCommonError(ApiError e) {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        // Auth errors are declined here so that handleAuthError deals with them.
        if (e.isAuthError()) {
            return false;
        } else if (-1 == e.getStatusCode()) {
            // Status -1 means no HTTP response arrived, so the cause picks the message: an unknown
            // host is reported as a connection problem, a socket timeout gets a fixed label, and
            // any other cause is passed as the format argument.
            String errorTitle = activity.getString(R.string.gen_error);
            String errorMessage;
            Throwable throwable = e.getCause();
            if (throwable instanceof UnknownHostException) {
                errorMessage = activity.getString(R.string.internet_connection_error);
            } else if (throwable instanceof SocketTimeoutException) {
                errorMessage = activity.getString(R.string.operation_couldnt_be_completed, "Socket Timeout");
            } else {
                errorMessage = activity.getString(R.string.operation_couldnt_be_completed, throwable);
            }
            showErrorDialog(errorTitle, errorMessage, R.string.gen_ok);
            return true;
        } else if (422 == e.getStatusCode()) {
            // 422 is declined so the subclass deals with it.
            return false;
        } else if (e.getErrorCode() == null) {
            // A response without an err_code header gets a generic message showing its full code,
            // e.g. "500.2" for status 500 with sub_code "2"; responses that carry an err_code are
            // left to the subclass.
            showErrorDialog(activity.getString(R.string.gen_error),
                    activity.getString(R.string.operation_couldnt_be_completed, e.getFullCode()),
                    R.string.gen_ok);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses -1 for both the negative button and the request code.
     */
    public void showErrorDialog(String title, String message, int positiveButtonRes) {
        showErrorDialogWithButtons(title, message, positiveButtonRes, -1, -1);
    }

    public void showErrorDialogWithButtons(
            String title, String message, int positiveButtonRes, int negativeButtonRes, int requestCode) {
        // Nothing is shown once the activity is gone, so errors that arrive after the screen
        // closed produce no dialog.
        if (isActivityAlive()) {
            SimpleDialog.Builder builder = new SimpleDialog.Builder();
            builder.setFinishActivity(cancelable);
            builder.setTag("NobelErrorListener");
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButtonRes(positiveButtonRes);
            builder.setNegativeButtonRes(negativeButtonRes);
            builder.setRequestCode(requestCode);
            builder.show(getActivity());
        }
    }

    /**
     * Snapshot of a failed request: the request and the underlying exception come from a
     * DetailedVolleyError, and the status code, code headers and JSON body come from the network
     * response when there is one.
     */
    public static class ApiError {

        /**
         * Stays -1 when there is no network response, e.g. on a timeout or unknown host, which
         * handleCommonError treats as a connectivity failure.
         */
        private int statusCode = -1;
        private String errorCode;
        private String errorMessage;
        private String subCode;
        /**
         * Null when the body is missing, empty, unparseable or not a JSON object.
         */
        private com.google.gson.JsonObject errorJson;
        private com.android.volley.Request request;
        private Throwable cause;

        public ApiError(VolleyError volleyError) {
            com.android.volley.NetworkResponse networkResponse = volleyError.networkResponse;
            if (volleyError instanceof DetailedVolleyError) {
                request = ((DetailedVolleyError) volleyError).getRequest();
                cause = ((DetailedVolleyError) volleyError).getException();
            }

            if (networkResponse != null) {
                Map<String, String> headers = networkResponse.headers;
                statusCode = networkResponse.statusCode;

                // Code headers and body are read only when headers exist, so a response without
                // headers keeps just its status code.
                if (headers != null) {
                    errorCode = headers.get("err_code");
                    errorMessage = headers.get("err_message");
                    subCode = headers.get("sub_code");

                    if (networkResponse.data != null && networkResponse.data.length > 0) {
                        try {
                            // The body is decoded with the charset taken from the Content-Type
                            // header; any parse failure, or JSON that is not an object, leaves
                            // errorJson null.
                            String contents = new String(networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(headers));
                            errorJson = new JsonParser().parse(contents).getAsJsonObject();
                        } catch (Exception e) {
                            //do nothing
                        }
                    }
                }
            }
        }

        public String getErrorCode() {
            return errorCode;
        }

        public Throwable getCause() {
            return cause;
        }

        public com.google.gson.JsonObject getErrorJson() {
            return errorJson;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        /**
         * An err_code header wins outright; otherwise status and sub_code are joined, e.g. 401 and
         * "12" give "401.12"; with neither, it is the bare status, e.g. "-1" when there was no
         * response.
         */
        public String getFullCode() {
            if (!TextUtils.isEmpty(errorCode)) {
                return errorCode;
            } else if (!TextUtils.isEmpty(subCode)) {
                return statusCode + "." + subCode;
            }

            return String.valueOf(statusCode);
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * Auth errors are exactly these four full codes, compared ignoring case; 401.4 and 400.5
         * are not among them.
         */
        public boolean isAuthError() {
            String fullCode = getFullCode();
            return "401.1".equalsIgnoreCase(fullCode)
                    || "401.12".equalsIgnoreCase(fullCode)
                    || "401.2".equalsIgnoreCase(fullCode)
                    || "400.3".equalsIgnoreCase(fullCode);
        }

        @Override
        public String toString() {
            // This is the text reported to Crashlytics by onErrorResponse; the cause appears only
            // when present, and the request only as its URL.
            return "DetailedError{" +
                    "statusCode=" + statusCode +
                    ", errorCode='" + errorCode + '\'' +
                    ", errorMessage='" + errorMessage + '\'' +
                    ", subCode='" + subCode + '\'' +
                    ", errorJson='" + errorJson + '\'' +
                    (cause != null ? ", exception= '" + cause.toString() + "'" : "") +
                    ", request= '" + (request == null ? "null" : request.getUrl()) + '\'' +
                    '}';
        }

        /**
         * Gives one line with URL, body and all request headers; a multipart body is shown only as
         * "Multipart", and an AuthFailureError while reading the body or headers yields null.
         */
        private String describeRequest() {
            String body;
            try {
                if (request instanceof MultipartRequest) {
                    body = "Multipart";
                } else {
                    byte[] requestBody = request.getBody();
                    if (requestBody != null) {
                        body = new String(requestBody);
                    } else {
                        body = "null";
                    }
                }

                StringBuilder headers = new StringBuilder();
                Map<String, String> map = ApiError.this.request.getHeaders();
                if (map != null) {
                    for (String key : map.keySet()) {
                        headers.append(key).append(" - ").append(map.get(key)).append("; ");
                    }
                }
                return "Url: " + ApiError.this.request.getUrl() +
                        " | body: " + body +
                        " | headers: " + headers.toString();
            } catch (AuthFailureError e) {
                return null;
            }

        }
    }

    /**
     * The negative button opens the tutorial screen; the positive button opens the configured
     * live-chat URL in a web view and finishes the current activity.
     */
    public static class BlockedAccountDialog extends SimpleDialog {

        @Override
        protected void dismissWithNegative() {
            Context context = NobelAppApplication.getInstance();
            context.startActivity(TutorialActivity.createIntent(context));
        }

        @Override
        protected void dismissWithPositive() {
            Activity activity = requireActivity();
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("EXTRA_URL", AppConfig.liveChatUrl);
            activity.startActivity(intent);
            activity.finish();
        }

        /**
         * Lets the shared SimpleDialog.Builder setup produce this subclass instead of a plain
         * SimpleDialog.
         */
        public static class BlockedAccountDialogBuilder extends SimpleDialog.Builder {

            @Override
            protected androidx.fragment.app.DialogFragment newDialog() {
                return new BlockedAccountDialog();
            }

        }

    }

    /**
     * Its positive button opens phone validation as a new task with the old task cleared; the
     * other buttons are not overridden.
     */
    public static class PhoneValidationDialog extends SimpleDialog {

        @Override
        protected void dismissWithPositive() {
            Context context = NobelAppApplication.getInstance();
            Intent intent = PhoneValidationActivity.createIntent(context);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }

        public static class PhoneValidationDialogBuilder extends Builder {

            @Override
            protected androidx.fragment.app.DialogFragment newDialog() {
                return new PhoneValidationDialog();
            }

        }

    }

}
