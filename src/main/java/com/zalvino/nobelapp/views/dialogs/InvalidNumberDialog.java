/*
 * Warns that a number is invalid, using a custom layout whose title, message and two buttons the
 * inherited createDialog wires up. Accepting opens the add-credit flow and then runs the inherited
 * positive handling.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.CallFragment;

public class InvalidNumberDialog extends BaseDialogFragment {

    private static final String TAG = InvalidNumberDialog.class.getSimpleName();

    public static class InvalidNumberDialogBuilder extends Builder{

        @Override
        protected DialogFragment newDialog() {
            return new InvalidNumberDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The layout is inflated with no parent because the dialog, not a view group, becomes its
        // owner.
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        @SuppressLint("InflateParams") View view = inflater
                .inflate(R.layout.dialog_invalid_number, null, false);
        TextView titleView = view.findViewById(R.id.dialog_multiple_sms_warning_title_text_view);
        TextView messageView = view.findViewById(R.id.dialog_multiple_sms_warning_message_text_view);
        TextView positiveButton = view.findViewById(R.id.dialog_multiple_sms_warning_positive_button);
        TextView negativeButton = view.findViewById(R.id.dialog_multiple_sms_warning_negative_button);
        return createDialog(view, titleView, messageView, positiveButton, negativeButton);
    }

    @Override
    protected void dismissWithPositive() {
        CallFragment.openAddCredit(requireActivity(), false);
        super.dismissWithPositive();
    }
}
