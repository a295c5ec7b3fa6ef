/*
 * Inflates the unlink-account layout, finds its title, message and two buttons, and hands them to
 * the base createDialog. The Builder can also store any Parcelable payload in the arguments.
 * SmsLongPressMenuDialog reuses this Builder and reads that payload back as an SMSMessage.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;

public class UnlinkAccountDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_unlink_account, null, false);
        TextView title = dialogView.findViewById(R.id.dialog_multiple_sms_warning_title_text_view);
        TextView message = dialogView.findViewById(R.id.dialog_multiple_sms_warning_message_text_view);
        TextView positiveButton = dialogView.findViewById(R.id.dialog_multiple_sms_warning_positive_button);
        TextView negativeButton = dialogView.findViewById(R.id.dialog_multiple_sms_warning_negative_button);
        // The layout must define these four warning IDs, or createDialog receives null views.
        return createDialog(dialogView, title, message, positiveButton, negativeButton);
    }

    public static class Builder extends BaseDialogFragment.Builder {
        @Override
        protected DialogFragment newDialog() {
            return new UnlinkAccountDialog();
        }

        /**
         * Stores the value under KEY_PAYLOAD and returns the builder for chaining.
         */
        public Builder setPayload(Parcelable value) {
            dialogArgs.putParcelable("KEY_PAYLOAD", value);
            return this;
        }

    }

}
