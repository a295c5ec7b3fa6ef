/*
 * Shows one pending transfer taken from the launching intent and lets the user top up, text or
 * call the receiver, finish the transfer, or cancel it. Finishing submits the locally stored draft
 * JSON, and handleValidation routes the server's verdict to an error message, the license flow, or
 * the send-money screen with limits. Cancelling asks for confirmation through a dialog with
 * request code 19. It then fetches the draft from the server, sends a follow-up request, deletes
 * the local draft and returns RESULT_OK. The progressDialog field is shown before this activity's
 * own network calls and dismissed by their success or error handlers.
 */
package com.zalvino.nobelapp.financial.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.TopUpActivity;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.callbacks.TransferDataModel;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.layouts.TransferDetailsLayout;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.pojos.DraftValidation;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.request.LicenseAvailabilityRequest;
import com.zalvino.nobelapp.financial.request.TransactionValidationRequest;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import org.json.JSONObject;

public class TransferDetailsActivity extends BaseActivity implements FinancialActivity {

    private TransferDetailsLayout layout;
    private LoadingDialog progressDialog;
    private TransferDataModel model;
    /**
     * Receiver's phone saved by onCallClicked, so onPermissionGranted can place the same call once
     * CALL_PHONE or RECORD_AUDIO is granted.
     */
    private String phoneNumber;

    /**
     * Handlers for the layout's buttons. Each receiver-based action returns silently when the
     * transfer has no receiver.
     */
    private TransferDetailsListener listener = new TransferDetailsListener() {

        @Override
        public void onClose() {
            finish();
        }

        @Override
        public void onTopUpClicked() {
            Analytics.getInstance().logEventByResources(R.string.ganalytics_transfer_details,
                    R.string.ganalytics_topup_number,
                    R.string.ganalytics_category_communication,
                    R.string.ganalytics_action_tap);
            Receiver receiver = model.getTransfer().getToCustomer();
            if (receiver == null) return;
            Intent intent = TopUpActivity.createIntent();

            // With a formatted phone, the top-up screen gets that number; without one, it gets
            // only the country found from the receiver's ISO2 code.
            if (!TextUtils.isEmpty(receiver.getFormattedPhone()))
                intent.putExtra("COMES_FROM_RECENTS_LONG_CLICK", receiver.getFormattedPhone());
            else
                intent.putExtra("PARAM_COUNTRY", NobelAppManager.getInstance().getChatManager().findCountry(receiver.getCountry().getIso2()));

            startActivity(intent);
        }

        @Override
        public void onFinishTransferClicked() {
            // Without connectivity nothing is logged or sent.
            if (!FinancialBaseFragment.checkConnectivity(activity)) return;

            Analytics.getInstance().logEventByResources(R.string.ganalytics_transfer_details,
                    R.string.ganalytics_finish_transfer,
                    R.string.ganalytics_category_transactional,
                    R.string.ganalytics_action_tap);
            // On a validation result the dialog is closed first, and then the draft's outcome is
            // routed by handleValidation.
            Response.Listener<TransactionValidationRequest.ValidationResult> successListener = result -> {
                DraftValidation validation = result.getValidation();

                LoadingDialog.dismissQuietly(progressDialog);
                TransferDetailsActivity.handleValidation(validation, activity);
            };

            Transfer transfer = model.getTransfer();
            // The body sent is the draft JSON saved locally under the transfer's draft id. If none
            // is stored, the tap does nothing, and no progress dialog has been opened yet.
            JSONObject object = FinancialDatabase.getInstance().getDraftJson(transfer.getDraftId());

            if (object == null) {
                DebugLog.log("loadTransferJson json null 3");
                return;
            }

            // Both the success listener above and the error handler below dismiss this same
            // dialog.
            progressDialog = LoadingDialog.showIfActive(activity);
            FinancialApiClient.getInstance().submitTransfer(
                    activity, object, successListener, new ApiErrorHandler(activity) {
                        @Override
                        public void onErrorHandled(ApiError error, boolean handled) {
                            LoadingDialog.dismissQuietly(progressDialog);
                        }
                    });
        }

        @Override
        public void onSendSmsClicked() {
            Analytics.getInstance().logEventByResources(R.string.ganalytics_transfer_details,
                    R.string.ganalytics_send_sms,
                    R.string.ganalytics_category_communication,
                    R.string.ganalytics_action_tap);
            Receiver receiver = model.getTransfer().getToCustomer();
            if (receiver == null) return;
            Intent intent = new Intent(activity, SMSActivity.class);
            intent.putExtra("dialpad_phone_no", receiver.getFormattedPhone());
            startActivity(intent);
        }

        @Override
        public void onCallClicked() {
            Analytics.getInstance().logEventByResources(R.string.ganalytics_transfer_details,
                    R.string.ganalytics_call,
                    R.string.ganalytics_category_communication,
                    R.string.ganalytics_action_tap);
            Receiver receiver = model.getTransfer().getToCustomer();
            if (receiver == null) return;
            phoneNumber = receiver.getFormattedPhone();
            CallManager.startCallFromActivity(activity, phoneNumber);
        }

        @Override
        public void onCancelClicked() {
            // The confirmation dialog's request code 19 is what onActivityResult matches to start
            // the cancel; nothing is shown while the activity is finishing.
            if (!isFinishing()) {
                BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
                builder.setTitleRes(R.string.cancel_this_transfer);
                builder.setMessageRes(R.string.please_confirm_cancel_transfer);
                builder.setPositiveButtonRes(R.string.yes);
                builder.setNegativeButtonRes(R.string.no);
                builder.setRequestCode(19);
                builder.show(activity);
            }
        }
    };

    /**
     * Fetches the summary under a loading dialog, then opens the license screen built from the
     * result's license error with startActivityForResult and request code 0. The dialog is
     * dismissed on success and on error. It is static so handleValidation can run it for any
     * FragmentActivity.
     */
    public static void startSendMoneyFlow(FragmentActivity activity) {
        LoadingDialog dialog = LoadingDialog.showIfActive(activity);
        Response.Listener<LicenseAvailabilityRequest.LicenseAvailabilityResult> successListener = result -> {
            Intent licenseIntent = SendMoneyActivity.createLicenseIntent(activity, result.getLicenseError());
            activity.startActivityForResult(licenseIntent, 0);

            LoadingDialog.dismissQuietly(dialog);
        };
        FinancialApiClient.getInstance().fetchSummary(activity, successListener, new ApiErrorHandler(activity) {
            @Override
            public void onErrorHandled(ApiError error, boolean alreadyHandled) {
                LoadingDialog.dismissQuietly(dialog);
            }
        });
    }

    /**
     * Returns null for a null transfer, so callers must check before starting it. The transfer
     * travels as a parcelable extra that loadTransferFromIntent reads back.
     */
    public static Intent createIntent(Context context, Transfer pendingTransfer) {
        if (pendingTransfer == null) return null;
        Intent intent = new Intent(context, TransferDetailsActivity.class);
        intent.putExtra("EXTRA_TRANSFER", pendingTransfer);
        return intent;
    }

    private TransferDetailsLayout inflateLayout() {
        return (TransferDetailsLayout) View.inflate(this, R.layout.activity_financial_transfer_details, null);
    }

    /**
     * Runs from onResume, so the model and layout are reloaded from the intent each time the
     * screen returns to the front. Without the extra, the model is left as it was.
     */
    private void loadTransferFromIntent() {
        if (getIntent() == null || !getIntent().hasExtra("EXTRA_TRANSFER")) return;
        Transfer transfer = getIntent().getParcelableExtra("EXTRA_TRANSFER");
        model.setTransfer(transfer);
        layout.setModel(model);
    }

    /**
     * Closes the dialog, deletes the local draft by id, and returns RESULT_OK with the launching
     * intent as result data.
     */
    private void removeDraftAndFinish(Transfer transfer, ApiResponse response) {
        LoadingDialog.dismissQuietly(progressDialog);
        FinancialDatabase.getInstance().deleteDraft(transfer.getDraftId());
        setResult(RESULT_OK, getIntent());

        finish();
    }

    /**
     * Second step of cancelling: a further request whose success removes the draft and finishes.
     * It uses the same errorHandler as the draft fetch, so a failure at either step dismisses the
     * dialog.
     */
    private void performCancel(Transfer transfer, ApiErrorHandler errorHandler, ApiResponse response) {
        Response.Listener<ApiResponse> listener = finishedResponse -> removeDraftAndFinish(transfer, finishedResponse);
        FinancialApiClient.getInstance().requestObject(activity, listener, errorHandler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_transfer_details);
        model = new TransferDataModel();
        layout = inflateLayout();
        setContentView(layout);
        layout.setViewListener(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Volley cancels every queued request tagged with this activity, so their listeners are
        // not called after destroy.
        RequestQueueProvider.getRequestQueue().cancelAll(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTransferFromIntent();
    }

    /**
     * A null validation or activity is ignored. The checks run in a fixed priority: general error,
     * then calculator error, then missing license (which starts the license flow), and only then
     * the limits screen. A result that is both a calculator error and unlicensed therefore shows
     * the error message.
     */
    public static void handleValidation(DraftValidation validation, FragmentActivity activity) {
        if (validation == null || activity == null) {
            return;
        }

        if (validation.isGeneralError()) {
            FinancialBaseFragment.showActivityError(activity, R.string.gen_error, activity.getString(R.string.try_again_later), -1);
        } else if (validation.isCalculatorError()) {
            FinancialBaseFragment.showErrorMessage(activity, NobelAppApplication.getInstance().getString(R.string.repeat_can_not_proceed), -1);
        } else if (!validation.hasLicense()) {
            startSendMoneyFlow(activity);
        } else {
            TransactionWithLimits transactionWithLimits = validation.transactionWithLimits;
            Intent sendMoneyIntent = SendMoneyActivity.createLimitsIntent(activity, transactionWithLimits);
            // No intent from createLimitsIntent means nothing is shown.
            if (sendMoneyIntent == null) {
                return;
            }

            // The transfer inside the limits result is flagged as a draft. When validation failed,
            // its billing profile and fee reservation are also cleared before the send-money
            // screen is started.
            Transfer transfer = transactionWithLimits.getTransfer();
            if (transfer != null) {
                transfer.setIsDraft(true);
                if (!validation.isValid()) {
                    transfer.setBillingProfile(null);
                    transfer.setFeeReservation(null);
                }
            }

            activity.startActivity(sendMoneyIntent);
        }
    }

    @Override
    protected void onPermissionGranted(String permission) {
        // String.valueOf turns a null permission into "null", since a switch on a null String
        // would throw. Only the two call-related permissions retry the saved call.
        switch (String.valueOf(permission)) {
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.RECORD_AUDIO:
                CallManager.startCallFromActivity(activity, phoneNumber);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK on the cancel-confirmation dialog (request 19) cancels the transfer.
        if (resultCode == RESULT_OK && requestCode == 19) {
            Analytics.getInstance().logEventByResources(R.string.ganalytics_transfer_details,
                    R.string.ganalytics_cancel_transfer,
                    R.string.ganalytics_category_transactional,
                    R.string.ganalytics_action_tap);
            progressDialog = LoadingDialog.showIfActive(activity);
            ApiErrorHandler errorHandler = new ApiErrorHandler(activity) {
                @Override
                public void onErrorHandled(ApiError error, boolean alreadyHandled) {
                    LoadingDialog.dismissQuietly(progressDialog);
                }
            };
            final Transfer transfer = model.getTransfer();
            if (transfer == null) return;
            // Cancelling first fetches the server draft, then performCancel makes the second
            // request; errorHandler serves both calls.
            FinancialApiClient.getInstance().fetchTransferDraft(activity, transfer, response -> performCancel(transfer, errorHandler, response), errorHandler);
        }
    }

    /**
     * Events raised by TransferDetailsLayout, implemented by the listener field and registered in
     * onCreate.
     */
    public interface TransferDetailsListener {

        void onClose();

        void onTopUpClicked();

        void onFinishTransferClicked();

        void onSendSmsClicked();

        void onCallClicked();

        void onCancelClicked();
    }
}
