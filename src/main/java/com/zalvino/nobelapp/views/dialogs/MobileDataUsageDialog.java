/*
 * Warns about mobile data use with a custom layout and a checkbox. Each toggle of the checkbox is
 * written at once to the PREF_MOBILE_DATA_USAGE_REMINDER preference. Declining runs the inherited
 * negative handling and then opens the call settings screen. The phone number and country setters
 * only store values in the arguments.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.settings.CallSettingsActivity;
import com.zalvino.nobelapp.util.PrefsUtil;

public class MobileDataUsageDialog extends BaseDialogFragment {

    public static final String TAG = MobileDataUsageDialog.class.getSimpleName();

    public static class MobileDataUsageDialogBuilder extends Builder{

        @Override
        protected DialogFragment newDialog() {
            return new MobileDataUsageDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        public MobileDataUsageDialogBuilder setPhoneNumber(String phoneNumber){
            dialogArgs.putString("KEY_PHONE_NUMBER", phoneNumber);
            return this;
        }

        public MobileDataUsageDialogBuilder setCountry(String country){
            dialogArgs.putString("KEY_COUNTRY", country);
            return this;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View view = inflater
                .inflate(R.layout.dialog_mobile_data_usage, null, false);
        TextView titleView = view.findViewById(R.id.dialog_multiple_sms_warning_title_text_view);
        TextView messageView = view.findViewById(R.id.dialog_multiple_sms_warning_message_text_view);
        TextView positiveButton = view.findViewById(R.id.dialog_multiple_sms_warning_positive_button);
        TextView negativeButton = view.findViewById(R.id.dialog_multiple_sms_warning_negative_button);
        CheckBox checkBox = view.findViewById(R.id.dialog_multiple_sms_warning_checkbox);
        // The preference is written on every change, not when the dialog closes, so it holds the
        // last state even if the dialog is dismissed another way.
        checkBox.setOnCheckedChangeListener((compoundButton, checked) -> PrefsUtil.putBooleanPref(context, "PREF_MOBILE_DATA_USAGE_REMINDER", checked));
        return createDialog(view, titleView, messageView, positiveButton, negativeButton);
    }

    @Override
    protected void dismissWithNegative() {
        super.dismissWithNegative();
        Context context = requireContext();
        context.startActivity(new Intent(context, CallSettingsActivity.class));
    }
}
