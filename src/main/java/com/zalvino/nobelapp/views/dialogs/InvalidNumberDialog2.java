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

/**
 * The invalid number warning of the top-up screen (TopUpPhoneFragment): unlike {@link InvalidNumberDialog}
 * it carries the number and its country, and "continue" hands them back to the caller (result bundle
 * KEY_PHONE_NUMBER, KEY_MESSAGE = ISO code) instead of opening add credit.
 */
public class InvalidNumberDialog2 extends BaseDialogFragment {

    private static final String TAG = InvalidNumberDialog2.class.getSimpleName();

    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new InvalidNumberDialog2();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            dialogArgs.putString("KEY_PHONE_NUMBER", phoneNumber);
            return this;
        }

        public Builder setIsoCode(String isoCode) {
            dialogArgs.putString("KEY_MESSAGE", isoCode);
            return this;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        @SuppressLint("InflateParams") View view = inflater
                .inflate(R.layout.dialog_invalid_number, null, false);
        TextView titleView = view.findViewById(R.id.dialog_multiple_sms_warning_title_text_view);
        TextView messageView = view.findViewById(R.id.dialog_multiple_sms_warning_message_text_view);
        TextView positiveButton = view.findViewById(R.id.dialog_multiple_sms_warning_positive_button);
        TextView negativeButton = view.findViewById(R.id.dialog_multiple_sms_warning_negative_button);
        return createDialog(view, titleView, messageView, positiveButton, negativeButton);
    }
}
