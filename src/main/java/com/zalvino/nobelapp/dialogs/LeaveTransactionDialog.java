/*
 * Asks the user to confirm leaving a flow and, on the positive button, runs the inherited handling
 * and then finishes the host activity. showLeaveConfirmation uses the standard transaction
 * message, while showLeaveDialog accepts any message resource and sets no title.
 */
package com.zalvino.nobelapp.dialogs;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.UnlinkAccountDialog;

public class LeaveTransactionDialog extends UnlinkAccountDialog {

    private static final String TAG = LeaveTransactionDialog.class.getSimpleName();

    public static void showLeaveConfirmation(FragmentActivity activity) {
        showLeaveDialog(activity, R.string.leave_transaction_popup_text);
    }

    public static void showLeaveDialog(FragmentActivity activity, int messageRes) {
        BaseDialogFragment.Builder builder = new Builder();
        builder.setMessageRes(messageRes);
        builder.setPositiveButtonRes(R.string.leave);
        builder.setNegativeButtonRes(R.string.cancel);

        builder.show(activity);
    }


    @Override
    protected void dismissWithPositive() {
        // The inherited positive handling runs before the host activity is finished.
        super.dismissWithPositive();
        requireActivity().finish();
    }


    public static class Builder extends UnlinkAccountDialog.Builder {


        @Override
        protected DialogFragment newDialog() {
            return new LeaveTransactionDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

    }


}
