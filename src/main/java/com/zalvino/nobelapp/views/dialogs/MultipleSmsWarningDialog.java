/*
 * Warns before an SMS goes to several recipients and records whether the user chose to always
 * send. The checkbox is kept as a field so that the positive action can read it. Only the positive
 * path saves its state, under PREF_ALWAYS_SEND_SMS, before the inherited positive handling runs.
 * The builder's phone number, message and sender name only go into the arguments.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.PreferenceManager2;

public class MultipleSmsWarningDialog extends BaseDialogFragment {

    private static final String TAG = MultipleSmsWarningDialog.class.getSimpleName();
    /**
     * Set in onCreateDialog, so dismissWithPositive depends on the dialog having been created
     * first.
     */
    private CheckBox checkBox;

    public static class MultipleSmsWarningDialogBuilder extends Builder{

        @Override
        protected DialogFragment newDialog() {
            return new MultipleSmsWarningDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        public MultipleSmsWarningDialogBuilder setPhoneNumber(String number){
            dialogArgs.putString("KEY_PHONE_NUMBER", number);
            return this;
        }

        public MultipleSmsWarningDialogBuilder setMessage2(String message){
            dialogArgs.putString("KEY_MESSAGE", message);
            return this;
        }

        public MultipleSmsWarningDialogBuilder setFromName(String fromName){
            dialogArgs.putString("KEY_FROM_NAME", fromName);
            return this;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        @SuppressLint("InflateParams") View view = inflater
                .inflate(R.layout.dialog_multiple_sms_warning, null, false);
        TextView titleView = view.findViewById(R.id.dialog_multiple_sms_warning_title_text_view);
        TextView messageView = view.findViewById(R.id.dialog_multiple_sms_warning_message_text_view);
        TextView positiveButton = view.findViewById(R.id.dialog_multiple_sms_warning_positive_button);
        TextView negativeButton = view.findViewById(R.id.dialog_multiple_sms_warning_negative_button);
        checkBox = view.findViewById(R.id.dialog_multiple_sms_warning_checkbox);
        return createDialog(view, titleView, messageView, positiveButton, negativeButton);
    }

    @Override
    protected void dismissWithPositive() {
        PreferenceManager2.getInstance().setBoolean("PREF_ALWAYS_SEND_SMS", checkBox.isChecked());
        super.dismissWithPositive();
    }
}
