/*
 * Confirms and carries out the removal of a saved recipient. showDeleteConfirmation builds the
 * confirmation with the recipient as its payload. On the positive button a network check comes
 * first, then a loading dialog appears and the API client call is made. On success the recipient
 * is removed from the local database, the financial screen is set to page 1, and the host activity
 * finishes with RESULT_OK. On error only the dialogs are closed. Requests tagged with the activity
 * are cancelled when the dialog is destroyed.
 */
package com.zalvino.nobelapp.dialogs;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.financial.fragments.FinancialFragment;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.views.dialogs.UnlinkAccountDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class DeleteRecipientDialog extends UnlinkAccountDialog {

    private static final String TAG = DeleteRecipientDialog.class.getSimpleName();

    /**
     * Kept as a field so both the success path and the error handler can hide it.
     */
    private LoadingDialog loader;

    public static void showDeleteConfirmation(FragmentActivity activity, Receiver recipient) {
        Builder builder = new Builder();
        builder.setPayload(recipient);
        builder.setTitleRes(R.string.delete_this_recipient);
        builder.setMessageRes(R.string.please_confirm_you_want_to_delete_this_recipient);
        builder.setPositiveButtonRes(R.string.gen_ok);
        builder.setNegativeButtonRes(R.string.cancel);

        builder.show(activity);
    }


    @Override
    protected void dismissWithPositive() {
        FragmentActivity activity = requireActivity();
        // When offline, shows the no-internet dialog and stops before any loader or request is
        // started.
        if (!AppState.isNetworkConnected()) {
            UiHelper.showNoInternetDialog(activity);
            dismiss();
            return;
        }

        loader = LoadingDialog.showDefault(activity);

        if (getArguments() == null) {
            dismiss();
            return;
        }
        // The recipient handed over as the payload in showDeleteConfirmation.
        Receiver recipient = getArguments().getParcelable("KEY_PAYLOAD");

        FinancialApiClient.getInstance().fetchReceiver(activity, recipient, response -> onDeleted(recipient, activity, response), new ApiErrorHandler(activity) {
            @Override
            public void onErrorHandled(ApiErrorHandler.ApiError apiError, boolean cancelled) {
                // The state-loss variant is used because the callback can arrive after the
                // activity has saved its state.
                DeleteRecipientDialog.this.dismissAllowingStateLoss();
                LoadingDialog.dismissQuietly(DeleteRecipientDialog.this.loader);
            }
        });
    }


    private void onDeleted(Receiver recipient, FragmentActivity activity, ApiResponse response) {
        FinancialDatabase.getInstance().deleteReceiver(recipient);

        FinancialFragment.setSelectedPage(1);
        LoadingDialog.dismissQuietly(loader);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();

        // Dismissal comes last, after the activity has been told to finish; the state-loss variant
        // tolerates a finishing activity.
        dismissAllowingStateLoss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels queued requests whose tag is the host activity, so a late response does not
        // reach a destroyed dialog.
        RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
    }


    public static class Builder extends UnlinkAccountDialog.Builder {


        @Override
        protected DialogFragment newDialog() {
            return new DeleteRecipientDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

    }


}
