/*
 * Asks to confirm a password reset and, on the positive button, requests a reset email for a
 * company and address, then replaces itself with a confirmation dialog. showForCompanyAndEmail
 * fills the builder with the company, email and texts; a positive press is rerouted from sending a
 * result to resetPassword, which validates input, shows a loading dialog, logs analytics and calls
 * the API. The success callback and the error handler both close the loading dialog and this
 * dialog, and onStop cancels pending requests tagged with the activity.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

/**
 * Reset password dialog used to send a Reset password email.
 */
public class ResetPasswordDialog extends UnlinkAccountDialog {

    private static final String TAG = ResetPasswordDialog.class.getSimpleName();
    /**
     * Shown when the request starts and closed on success, on error and when no email can be
     * found.
     */
    private LoadingDialog loadingDialog;

    /**
     * Shows the confirmation from the activity rather than this fragment because this dialog
     * dismisses right after; dismissAllowingStateLoss lets that go through even if the callback
     * arrives after state was saved.
     */
    private void onPasswordResetSent(String email, ApiResponse response) {
        LoadingDialog.dismissQuietly(loadingDialog);

        BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
        builder.setTitleRes(R.string.check_your_email);
        String message = getResources().getString(R.string.reset_password_email_sent, email);
        builder.setMessage(message);
        builder.setPositiveButtonRes(R.string.done);
        builder.show(requireActivity());

        dismissAllowingStateLoss();
    }

    /**
     * Checks run in order: a blank company or no network closes the dialog before any loading
     * indicator, while a missing email is found only after the loading dialog and analytics, so
     * that path also closes the loading dialog.
     */
    private void resetPassword() {
        Bundle args = getArguments();
        String company = AppUtils.getStringExtra(args, "KEY_COMPANY");
        String email = AppUtils.getStringExtra(args, "KEY_EMAIL");

        if (AppUtils.isBlank(company)) {
            DebugLog.log("resetPassword company null");
            dismiss();
            return;
        }

        if (!AppState.isNetworkConnected()) {
            UiHelper.showNoInternetDialog(getActivity());
            dismiss();
            return;
        }

        loadingDialog = LoadingDialog.showDefault(requireContext());

        //analytics code

        PreferenceManager2 prefManager = PreferenceManager2.getInstance();
        boolean isOnboardingPassed = prefManager.getBoolean("PREF_IS_ONBOARDING_PASSED");
        // The branch chooses only the screen label; both log the same event, category and action.
        if (!isOnboardingPassed && NobelAppApplication.getUpgradeStatus() == 20043)
            Analytics.getInstance().logEventByResources(
                    R.string.ganalytics_case_three_password,
                    R.string.ganalytics_change_password_confirm,
                    R.string.ganalytics_category_attitudinal,
                    R.string.ganalytics_action_tap);
        else
            Analytics.getInstance().logEventByResources(
                    R.string.ganalytics_screen_my_account,
                    R.string.ganalytics_change_password_confirm,
                    R.string.ganalytics_category_attitudinal,
                    R.string.ganalytics_action_tap);

        // A blank email from the arguments falls back to the billing email, e.g. a null KEY_EMAIL
        // uses BillingInfo's address.
        email = AppUtils.isBlank(email) ? BillingInfo.getBillingInfo().getEmailAddress() : email;
        if (AppUtils.isBlank(email)) {
            DebugLog.log("resetPassword email address is empty");
            LoadingDialog.dismissQuietly(loadingDialog);
            dismiss();
            return;
        }

        //final pointer aka reference to the var so that it can be used in callback and still keep its value
        final String fEmail = email;

        // Success passes the captured email to onPasswordResetSent for its message.
        ApiRequests.getInstance().requestPasswordReset(getActivity(),
                email,
                company,
                (r) -> onPasswordResetSent(fEmail, r),
                new ApiErrorHandler(getActivity()) {
                    @Override
                    public void onErrorHandled(ApiError apiError, boolean isHandled) {
                        LoadingDialog.dismissQuietly(loadingDialog);

                        String errCode = apiError.getFullCode();
                        // Only this error code gets its own dialog, with the generic error title
                        // and the email-not-found message; the dialog closes for every error.
                        if ("400.9.020".equals(errCode)) {
                            String title = ResetPasswordDialog.this.getString(R.string.gen_error);
                            String message = ResetPasswordDialog.this.getString(R.string.email_address_not_found);
                            showErrorDialogWithButtons(title, message, R.string.gen_ok, -1, -1);
                        }

                        ResetPasswordDialog.this.dismissAllowingStateLoss();
                    }
                });
    }

    /**
     * Shows with no email, so resetPassword falls back to the billing email.
     */
    public static void show(FragmentActivity activity,
                            String company) {
        ResetPasswordDialog.showForCompanyAndEmail(activity,
                company,
                null);
    }

    public static void showForCompanyAndEmail(FragmentActivity activity,
                                              String company,
                                              String email) {

        Bundle args = new Bundle();
        args.putString("KEY_COMPANY", company);
        args.putString("KEY_EMAIL", email);

        Builder builder = new Builder();
        builder.setCompany(company);
        builder.setEmail(email);

        // Setting both button resources makes createDialog show both buttons.
        builder.setTitleRes(R.string.change_password);
        builder.setMessageRes(R.string.we_will_send_you);
        builder.setPositiveButtonRes(R.string.confirm);
        builder.setNegativeButtonRes(R.string.cancel);

        builder.show(activity);
    }

    /**
     * The positive button starts the request instead of sending a result, so the dialog stays open
     * until the request succeeds or fails.
     */
    @Override
    protected void dismissWithPositive() {
        resetPassword();
    }

    /**
     * Cancels in-flight requests tagged with the activity when the dialog stops, so their
     * callbacks do not run.
     */
    @Override
    public void onStop() {
        super.onStop();
        RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
    }

    /**
     * Adds company and email keys on top of the parent builder's options; resetPassword reads them
     * back from the arguments.
     */
    public static class Builder extends UnlinkAccountDialog.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new ResetPasswordDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        public Builder setCompany(String company) {
            dialogArgs.putString("KEY_COMPANY", company);
            return this;
        }

        public Builder setEmail(String email) {
            dialogArgs.putString("KEY_EMAIL", email);
            return this;
        }
    }

}
