/*
 * Offers two choices, general feedback and problem reporting, each of which closes the dialog and
 * opens the rating activity with a different value under the TAG extra. It builds its AlertDialog
 * directly instead of calling createDialog, so the builder's title, message and button options are
 * not bound, though onStart still applies the cancel and window settings restored in onCreate.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.UserRatingActivity;

public class UserFeedbackDialog extends BaseDialogFragment {

    public static final String TAG = UserFeedbackDialog.class.getSimpleName();

    /**
     * The two handlers differ only in the value, 1009 or 1010, put under TAG; dismiss is called
     * before startActivity.
     */
    private void onGeneralFeedbackClick(AlertDialog dialog, View v) {
        dialog.dismiss();

        Intent intent = UserRatingActivity.createIntent(requireContext());
        intent.putExtra(TAG, 1009);
        startActivity(intent);
    }

    private void onReportProblemClick(AlertDialog dialog, View v) {
        dialog.dismiss();

        Intent intent = UserRatingActivity.createIntent(requireContext());
        intent.putExtra(TAG, 1010);
        startActivity(intent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Context context = requireContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_user_feedback, null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        // The dialog is created before the listeners are set so each lambda can capture it and
        // close it on click.
        AlertDialog dialog = builder.create();

        LinearLayout generalFeedbackParent = dialogView.findViewById(R.id.user_feedback_general_feedback);
        generalFeedbackParent.setOnClickListener((v) -> onGeneralFeedbackClick(dialog, v));

        LinearLayout reportProblemParent = dialogView.findViewById(R.id.user_feedback_report_problem);
        reportProblemParent.setOnClickListener((v) -> onReportProblemClick(dialog, v));

        return dialog;
    }

    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new UserFeedbackDialog();
        }

        /**
         * A fixed tag allows one feedback dialog per fragment manager.
         */
        @Override
        protected String getTag() {
            return TAG;
        }
    }

}
