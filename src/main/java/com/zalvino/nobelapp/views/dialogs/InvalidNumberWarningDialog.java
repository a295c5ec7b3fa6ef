/*
 * Inflates the invalid-number layout, finds its title, message and two buttons, and hands them to
 * the base createDialog. The Builder stores a sender name, a phone number, a message and an int
 * counter in the argument bundle. The code in this class does not read these values itself, so any
 * use of them lies with the base class or the caller.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;

public class InvalidNumberWarningDialog extends BaseDialogFragment {

    private static final String TAG = InvalidNumberWarningDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent; the view is attached only through createDialog.
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_invalid_number, null, false);
        // These IDs have the same names as the other warning layouts. dialog_invalid_number must
        // define all four, or findViewById returns null for the missing ones.
        TextView title = dialogView.findViewById(R.id.dialog_multiple_sms_warning_title_text_view);
        TextView message = dialogView.findViewById(R.id.dialog_multiple_sms_warning_message_text_view);
        TextView positiveButton = dialogView.findViewById(R.id.dialog_multiple_sms_warning_positive_button);
        TextView negativeButton = dialogView.findViewById(R.id.dialog_multiple_sms_warning_negative_button);
        return createDialog(dialogView, title, message, positiveButton, negativeButton);
    }

    public static class Builder extends BaseDialogFragment.Builder {
        @Override
        protected DialogFragment newDialog() {
            return new InvalidNumberWarningDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        /**
         * Each string setter writes one value to the argument bundle and returns the builder for
         * chaining.
         */
        public Builder setFromName(String name) {
            dialogArgs.putString("KEY_FROM_NAME", name);
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            dialogArgs.putString("KEY_PHONE_NUMBER", phoneNumber);
            return this;
        }

        public Builder setMessage(String message) {
            dialogArgs.putString("KEY_MESSAGE", message);
            return this;
        }

        /**
         * Stores the counter as an int under KEY_COUNTER. Bundle.getInt gives 0 to any reader when
         * the key was never set.
         */
        public Builder setCounter(int counter) {
            dialogArgs.putInt("KEY_COUNTER", counter);
            return this;
        }

    }

}
