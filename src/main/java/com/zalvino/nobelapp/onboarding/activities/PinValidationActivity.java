/*
 * Runs the screen where the user types the passcode sent by SMS or phone call to confirm their
 * number, then sends them onward once it is accepted. The layout reports typed pins, resend taps
 * and edit taps through ValidationViewListener. A typed pin goes through a login request and then
 * a data refresh, whose success lands in handleValidationResponse; that method opens the main
 * screen, the GDPR screen or the consent calls. Resend taps read the stored PhoneValidationStatus
 * to choose between SMS (behind reCAPTCHA and a confirm dialog), a phone call (behind a confirm
 * dialog) or the support chat. Dialog answers come back through onActivityResult keyed by request
 * codes 11 to 14. Each sent code raises the stored attempt count that drives the countdown stage.
 */
package com.zalvino.nobelapp.onboarding.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCanceledListener;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.account.sync.AccountSyncer;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.WebViewActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.onboarding.layouts.PinValidationLayout;
import com.zalvino.nobelapp.pojos.views.PhoneValidationStatus;
import com.zalvino.nobelapp.receivers.SmsCodeReceiver;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.validation.PhoneValidationStorage;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.SignUpRequest;

public class PinValidationActivity extends BaseActivity {

    private PinValidationLayout validationLayout;
    /**
     * Shared by every request path. Each success, error, cancel and onPause dismisses it quietly,
     * and each new showDefault call replaces the reference.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created in onCreate with setPin as its callback, so a code it extracts fills the pin boxes;
     * onDestroy unregisters it only while it reports itself active.
     */
    private SmsCodeReceiver smsReceiver;

    /**
     * Default handler for the sign-up, consent and GDPR requests. Unhandled errors show the
     * denied-sign-up dialog with request code 11, and its OK answer opens the support chat in
     * onActivityResult.
     */
    private ApiErrorHandler errorHandler = new ApiErrorHandler(activity) {
        @Override
        public void onErrorHandled(ApiError error, boolean handled) {
            LoadingDialog.dismissQuietly(loadingDialog);
            if (!handled) {
                String errorMessage = getString(R.string.phone_number_validation_denied_signup);
                showErrorDialogWithButtons(getString(R.string.signup_error), errorMessage, R.string.chat_with_us, R.string.gen_ok, 11);
            }
        }
    };

    /**
     * Kept as a field so that onActivityResult can call onEditNumberRequested directly when the
     * call-denied dialog (code 14) closes without OK.
     */
    private PinValidationActivity.ValidationViewListener viewListener = new PinValidationActivity.ValidationViewListener() {

        // Stores the accepted pin before refreshing so that later requests use it. A refresh
        // success goes to responseListener, which is handleValidationResponse.
        private void refreshAfterPin(String pin, ApiErrorHandler refreshErrorHandler, ApiResponse apiResponse) {
            CredentialStore.getInstance().setPin(pin);
            ApiRequests.getInstance().refreshDataWithCallback(activity, true, responseListener, refreshErrorHandler);
        }

        @Override
        public void onPinEntered(String typedPin) {
            // When offline the typed digits are cleared so the user can retype them, and no
            // request is sent.
            if (!FinancialBaseFragment.checkConnectivity(activity)) {
                validationLayout.clearPins();
                return;
            }
            validationLayout.showProgress();

            // A new handler is made for each attempt and shared by the login and the refresh. Any
            // error clears the pin boxes and hides progress so the user can try again.
            ApiErrorHandler refreshErrorHandler = new ApiErrorHandler(activity) {
                @Override
                public void onErrorHandled(ApiError error, boolean handled) {
                    LoadingDialog.dismissQuietly(loadingDialog);
                    validationLayout.clearPins();
                    validationLayout.hideProgress();
                }

                @Override
                public boolean handleCommonError(ApiError error) {
                    // Error 401.1 is shown as an invalid-passcode dialog with only an OK button
                    // and marked as handled. All other codes fall back to the common handling.
                    if ("401.1".equals(error.getFullCode())) {
                        showErrorDialogWithButtons(null, getString(R.string.phone_number_validation_invalid_passcode),
                                R.string.gen_ok, -1, -1);
                        return true;
                    }
                    return super.handleCommonError(error);
                }
            };

            // The login pairs the stored username with the typed pin, and only a successful login
            // leads to refreshAfterPin.
            String username = CredentialStore.getInstance().getUsername();

            SessionManager.getInstance().sendLoginRequest(activity, username, typedPin, (ApiResponse apiResponse) -> refreshAfterPin(typedPin, refreshErrorHandler, apiResponse), refreshErrorHandler);
        }

        @Override
        public void onResendRequested() {
            if (!FinancialBaseFragment.checkConnectivity(activity)) {
                return;
            }
            // The stored status picks the resend channel. SMS goes through reCAPTCHA first. IVR
            // asks the user to confirm a call (code 13, leading to requestCallPasscode). Any other
            // type logs the tap and opens the live chat URL in a web view.
            PhoneValidationStatus validationStatus = PhoneValidationStorage.getPhoneValidationStatus(activity);
            if (validationStatus.getNextRequestType() == PhoneValidationStatus.PhoneValidationType.SMS) {
                startRecaptchaVerification();
            } else if (validationStatus.getNextRequestType() == PhoneValidationStatus.PhoneValidationType.IVR) {
                BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
                builder.setTitleRes(R.string.phone_number_validation_dialog_title);
                builder.setMessageRes(R.string.phone_number_validation_resend_call_dialog_1st);
                builder.setPositiveButtonRes(R.string.gen_ok);
                builder.setRequestCode(13);
                builder.show(activity);
            } else {
                Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_validation_sms, R.string.ganalytics_notify_support,
                        R.string.ganalytics_category_sign_up, R.string.ganalytics_action_tap);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("EXTRA_URL", AppConfig.liveChatUrl);
                startActivity(intent);
            }
        }

        @Override
        public void onEditNumberRequested() {
            Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_validation_sms, R.string.ganalytics_edit_number,
                    R.string.ganalytics_category_sign_up, R.string.ganalytics_action_tap);
            // Reopens phone entry in edit mode and finishes this screen, so it is not left on the
            // back stack.
            Intent intent = PhoneValidationActivity.createIntent(activity);
            intent.putExtra("EXTRA_IS_EDIT", true);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Used as the success listener of the refresh in refreshAfterPin.
     */
    private Response.Listener<ApiResponse> responseListener = this::handleValidationResponse;

    /**
     * Callbacks set on the layout in onCreate; viewListener is the activity's only implementation.
     */
    public interface ValidationViewListener {
        void onPinEntered(String code);

        void onResendRequested();

        void onEditNumberRequested();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_validation);

        validationLayout = findViewById(R.id.pin_validation_root);
        validationLayout.setViewListener(viewListener);

        // Editing the number is offered only while the account's phone number is not yet
        // validated.
        boolean phoneNumberValidated = AccountSyncer.isPhoneNumberValidated();
        validationLayout.setEditVisibility(!phoneNumberValidated);

        // The phone extra gets a leading '+' before it is formatted, for example "12025550123"
        // becomes "+12025550123". A blank value skips the prefix and is formatted as it is.
        String phoneNumber = AppUtils.getStringExtra(getIntent().getExtras(), "EXTRA_PHONE");
        if (!AppUtils.isBlank(phoneNumber) && !phoneNumber.startsWith("+")) {
            phoneNumber = "+" + phoneNumber;
        }
        phoneNumber = PhoneNumbers.formatPhoneNumber(phoneNumber);
        validationLayout.setPhoneNumber(phoneNumber);

        String smsInitial = getString(R.string.phone_number_validation_sms_calling_content);
        smsReceiver = new SmsCodeReceiver(smsInitial, this::setPin);

        // The countdown starts only on a fresh launch, meaning the timer extra is absent or true
        // and there is no saved state. A recreated activity, or a launch with the extra set to
        // false, only restores the view stage.
        boolean isStartTimer = getIntent().getBooleanExtra("EXTRA_START_TIMER", true);
        if (isStartTimer && savedInstanceState == null) {
            updateViewsState();
        } else {
            restoreViewsState();
        }

        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_screen_validation_sms);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and cancels every queued request tagged with this activity, so no
        // response is delivered to the destroyed screen.
        validationLayout.cancelCountdown();
        RequestQueueProvider.getRequestQueue().cancelAll(activity);
        if (smsReceiver != null && smsReceiver.isActive()) {
            BroadcastUtil.unregisterReceiver2(smsReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The loading dialog is dropped whenever the screen leaves the foreground.
        LoadingDialog.dismissQuietly(loadingDialog);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // On recreation savedInstanceState is non-null, so onCreate takes the restore path instead
        // of restarting countdowns.
        outState.putBoolean("EXTRA_START_TIMER", true);
    }

    /**
     * Maps the stored status onto a countdown stage. SMS after exactly one attempt starts stage 0.
     * IVR with 0, 1 or 2 call attempts starts stage 1, 2 or 3, and the last two also switch the
     * title to the call message. NONE goes straight to stage 3. Other attempt counts leave the
     * view unchanged. For example, IVR with ivrAttempts 1 sets the call title and calls
     * startCountdown(2).
     */
    private void updateViewsState() {
        PhoneValidationStatus status = PhoneValidationStorage.getPhoneValidationStatus(activity);
        switch (status.getNextRequestType()) {
            case SMS:
                if (status.getSmsAttempts() == 1) {
                    validationLayout.startCountdown(0);
                }
                break;
            case IVR:
                if (status.getIvrAttempts() == 0) {
                    validationLayout.startCountdown(1);
                } else if (status.getIvrAttempts() == 1) {
                    validationLayout.setTitleText(getString(R.string.pin_validation_we_will_call_you));
                    validationLayout.startCountdown(2);
                } else if (status.getIvrAttempts() == 2) {
                    validationLayout.setTitleText(getString(R.string.pin_validation_we_will_call_you));
                    validationLayout.startCountdown(3);
                }
                break;
            case NONE:
                validationLayout.startCountdown(3);
                break;
        }
    }

    /**
     * Uses the same mapping as updateViewsState but sets the stage without starting a countdown.
     * For IVR with two attempts it sets stage 3 without setting the call title.
     */
    private void restoreViewsState() {
        PhoneValidationStatus status = PhoneValidationStorage.getPhoneValidationStatus(activity);
        switch (status.getNextRequestType()) {
            case SMS:
                if (status.getSmsAttempts() == 1) {
                    validationLayout.setViewsState(0);
                }
                break;
            case IVR:
                if (status.getIvrAttempts() == 0) {
                    validationLayout.setViewsState(1);
                } else if (status.getIvrAttempts() == 1) {
                    validationLayout.setTitleText(getString(R.string.pin_validation_we_will_call_you));
                    validationLayout.setViewsState(2);
                } else if (status.getIvrAttempts() == 2) {
                    validationLayout.setViewsState(3);
                }
                break;
            case NONE:
                validationLayout.setViewsState(3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers other than OK are ignored, except on the call-denied dialog (14), which sends
        // the user to edit the number.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 14) {
                viewListener.onEditNumberRequested();
            }
            return;
        }
        switch (requestCode) {
            case 11:
                // sign up denied: open the support chat
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("EXTRA_URL", AppConfig.liveChatUrl);
                startActivity(intent);
                break;
            case 14:
                // call request denied: open the support chat
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("EXTRA_URL", AppConfig.liveChatUrl);
                startActivity(intent);
                break;
            case 13:
                // user confirmed the call with the passcode
                requestCallPasscode();
                Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_validation_sms, R.string.ganalytics_callme_passcode,
                        R.string.ganalytics_category_sign_up, R.string.ganalytics_action_tap);
                break;
            case 12:
                // user confirmed resending the SMS
                e.c.a.a.c_2.b(NobelAppApplication.getInstance(), AppConfig.keyDigest, recaptchaPassed
                        -> onResendSms(recaptchaPassed));
                break;
        }
    }

    /**
     * Success callback of sendPhoneVerification. It counts one more attempt, saves the status and
     * then recomputes the stage, so the next resend channel and timer reflect the new count.
     */
    private void onCodeSent(ApiResponse apiResponse) {
        PhoneValidationStatus phoneValidationStatus = PhoneValidationStorage.getPhoneValidationStatus(activity);
        phoneValidationStatus.incrementAttempt();
        PhoneValidationStorage.savePhoneValidationStatus(activity, phoneValidationStatus);
        updateViewsState();
        LoadingDialog.dismissQuietly(loadingDialog);
    }

    /**
     * Clears the invalid-code flag, strips the shown number down to digits and runs sign-up again
     * with the reCAPTCHA outcome. Its result goes to onPinSendFailed; errors go to errorHandler,
     * which shows dialog code 11.
     */
    private void requestPinResend(boolean recaptchaPassed) {
        PreferenceManager2.getInstance().setBoolean("PREF_INVALID_CODE", false);
        String digitsPhoneValue = PhoneNumbers.digitsOnly(validationLayout.getPhoneNumber());
        ApiRequests.getInstance().signUp(activity, digitsPhoneValue, recaptchaPassed,
                this::onPinSendFailed, errorHandler);
    }

    /**
     * Result callback that signUp receives. Like onCodeSent, it dismisses loading, counts one more
     * attempt and refreshes the countdown stage.
     */
    private void onPinSendFailed(SignUpRequest.SignUpResult result) {
        LoadingDialog.dismissQuietly(loadingDialog);
        PhoneValidationStatus phoneValidationStatus = PhoneValidationStorage.getPhoneValidationStatus(activity);
        phoneValidationStatus.incrementAttempt();
        PhoneValidationStorage.savePhoneValidationStatus(activity, phoneValidationStatus);
        updateViewsState();
    }

    /**
     * Asks the server to call the number with a passcode. The pin boxes are emptied first so the
     * new code goes into blank boxes.
     */
    private void requestCallPasscode() {
        validationLayout.clearPins();
        loadingDialog = LoadingDialog.showDefault(activity);
        ApiRequests.getInstance().sendPhoneVerification(activity, validationLayout.getPhoneNumber(),
                apiResponse -> onCodeSent(apiResponse), new ApiErrorHandler(activity) {
                    @Override
                    public boolean handleCommonError(ApiError error) {
                        LoadingDialog.dismissQuietly(loadingDialog);
                        // HTTP 400 shows the denied dialog with code 14. Its OK answer opens the
                        // chat, and any other answer returns the user to number editing.
                        if (error.getStatusCode() == 400) {
                            String errorMessage = getString(R.string.phone_number_validation_denied_signup);
                            showErrorDialogWithButtons(getString(R.string.signup_error), errorMessage, R.string.chat_with_us, R.string.gen_ok, 14);
                            return true;
                        }
                        return super.handleCommonError(error);
                    }

                    @Override
                    public void onErrorHandled(ApiError error, boolean handled) {

                    }
                });
    }


    private void setPin(String code) {
        validationLayout.setPin(code);
    }

    private void goToMainAfterCheck(ApiResponse apiResponse) {
        openMainScreen();
    }

    private void checkGdprStatus(ApiResponse apiResponse) {
        ApiRequests.getInstance().postPrivacyPolicyConsent(activity,
                this::goToMainAfterCheck, errorHandler, false);
    }

    /**
     * The response data is compared as text, ignoring case, with the string
     * PREF_GDPR_SCREEN_SHOWN. A match opens the main screen; anything else, including null data,
     * opens the GDPR screen.
     */
    private void handleGdprResponse(ApiResponse apiResponse) {
        boolean isGdprScreenShown = false;

        Object data = apiResponse.getData();
        if (data != null && "PREF_GDPR_SCREEN_SHOWN".equalsIgnoreCase(data.toString())) {
            isGdprScreenShown = true;
        }

        if (!isGdprScreenShown) {
            openGdprScreen();
        } else {
            openMainScreen();
        }
    }

    /**
     * Final success step after the login and the refresh. It clears the stored validation status
     * and then chooses where to go. An account already created goes to main. Otherwise, if the
     * GDPR screen was shown, it posts marketing consent, then privacy consent, then opens main; if
     * not, it fetches the GDPR state and lets handleGdprResponse decide. All these requests share
     * errorHandler.
     */
    private void handleValidationResponse(ApiResponse apiResponse) {
        Analytics.getInstance().logEventByResources(R.string.ganalytics_validation_screen,
                R.string.ganalytics_number_confirmed, R.string.ganalytics_category_sign_up, R.string.ganalytics_action_tap);

        UiHelper.hideKeyboardFromView(validationLayout);
        PhoneValidationStorage.clearPhoneValidationStatus(activity);

        if (PreferenceManager2.getInstance().getBooleanWithDefault("PREF_IS_ACCOUNT_CREATED", false)) {
            openMainScreen();
        } else {
            // If the GDPR screen was already shown, send the consents; otherwise ask the api for the GDPR state.
            if (PreferenceManager2.getInstance().getBooleanWithDefault("PREF_GDPR_SCREEN_SHOWN", false)) {
                ApiRequests.getInstance().postMarketingConsent(activity,
                        this::checkGdprStatus, errorHandler, false);
            } else {
                ApiRequests.getInstance().fetchGdprPrivacyPolicy(activity, this::handleGdprResponse, errorHandler);
            }
        }
    }

    /**
     * Each exit starts the next screen and then finishes this activity.
     */
    private void openMainScreen() {
        startActivity(MainActivity.createIntent(activity));
        finish();
    }

    private void openGdprScreen() {
        startActivity(GdprActivity.createIntent(activity, false));
        finish();
    }

    /**
     * Only the phone extra is set, so onCreate reads the missing EXTRA_START_TIMER as true.
     */
    public static Intent createIntent(Context context, String phoneNumber) {
        Intent intent = new Intent(context, PinValidationActivity.class);
        intent.putExtra("EXTRA_PHONE", phoneNumber);
        return intent;
    }

    /**
     * A non-empty token is stored under PREF_RECAPTCHA_RESPONSE_KEY, and the user is asked to
     * confirm the SMS resend (code 12). A null or empty token only dismisses the loading dialog.
     */
    private void onRecaptchaSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
        LoadingDialog.dismissQuietly(loadingDialog);
        // Indicates communication with reCAPTCHA service was
        // successful.
        String userResponseToken = response.getTokenResult();
        if (userResponseToken != null && !userResponseToken.isEmpty()) {
            PrefsUtil.putStringPref(activity, "PREF_RECAPTCHA_RESPONSE_KEY", userResponseToken);
            BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
            builder.setTitleRes(R.string.phone_number_validation_dialog_title);
            builder.setMessageRes(R.string.phone_number_validation_resend_dialog);
            builder.setPositiveButtonRes(R.string.gen_ok);
            builder.setRequestCode(12);

            builder.show(activity);
        }
    }

    /**
     * Every failure, from SafetyNet or otherwise, ends with the invalid-reCAPTCHA dialog, which
     * has no request code.
     */
    private void onRecaptchaFailure(Exception e) {
        if (e instanceof ApiException) {
            // An error occurred when communicating with the
            // reCAPTCHA service.
            ApiException apiException = (ApiException) e;
            apiException.getStatusCode();
        } else {
            // A different, unknown type of error occurred.
            Log.d("PinValidationActivity", "Error: " + e.getMessage());
        }
        LoadingDialog.dismissQuietly(loadingDialog);
        BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
        builder.setTitleRes(R.string.gen_error);
        builder.setMessageRes(R.string.phone_number_validation_invalid_recaptcha);
        builder.setPositiveButtonRes(R.string.gen_ok);
        builder.show(activity);
    }

    /**
     * A stored reCAPTCHA key starts SafetyNet verification with loading shown; the listeners are
     * tied to this activity, so the Tasks API removes them when it stops. With no key but an IP
     * country id, the confirm dialog (12) opens directly. With neither, nothing happens.
     */
    private void startRecaptchaVerification() {
        String recaptchaKey = PrefsUtil.getStringPref(activity, "PREF_RECAPTCHA_KEY", "");
        String ipCountryId = PrefsUtil.getStringPref(activity, "PREF_IP_COUNTRY_ID_KEY", "");

        if (!TextUtils.isEmpty(recaptchaKey)) {
            loadingDialog = LoadingDialog.showDefault(activity);

            SafetyNet.getClient(PinValidationActivity.this).verifyWithRecaptcha(PrefsUtil.getStringPref(activity, "PREF_RECAPTCHA_KEY", ""))
                    .addOnSuccessListener(PinValidationActivity.this, this::onRecaptchaSuccess)
                    .addOnFailureListener(PinValidationActivity.this, this::onRecaptchaFailure)
                    .addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            LoadingDialog.dismissQuietly(loadingDialog);
                        }
                    });

        } else if (!TextUtils.isEmpty(ipCountryId)) {
            BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
            builder.setTitleRes(R.string.phone_number_validation_dialog_title);
            builder.setMessageRes(R.string.phone_number_validation_resend_dialog);
            builder.setPositiveButtonRes(R.string.gen_ok);
            builder.setRequestCode(12);

            builder.show(activity);
        }
    }

    /**
     * The resend tap is logged after the request is queued, so it is logged even if the request
     * later fails.
     */
    private void onResendSms(boolean recaptchaPassed) {
        requestPinResend(recaptchaPassed);
        Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_validation_sms,
                R.string.ganalytics_resend_sms,
                R.string.ganalytics_category_sign_up, R.string.ganalytics_action_tap);
    }
}
