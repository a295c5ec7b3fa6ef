/*
 * Asks the user to confirm deleting the recent entries and the SMS messages for one phone number
 * on one day. The Builder puts the number and the day stamp in the arguments. The positive action
 * reads them, deletes through the app-wide managers, finishes the host activity, and then runs the
 * base positive handling.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;

public class RecentsDeleteDialog extends BaseDialogFragment {

    private static final String TAG = RecentsDeleteDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_recents_delete, null, false);
        TextView title = dialogView.findViewById(R.id.dialog_multiple_sms_warning_title_text_view);
        TextView message = dialogView.findViewById(R.id.dialog_multiple_sms_warning_message_text_view);
        TextView positiveButton = dialogView.findViewById(R.id.dialog_multiple_sms_warning_positive_button);
        TextView negativeButton = dialogView.findViewById(R.id.dialog_multiple_sms_warning_negative_button);
        return createDialog(dialogView, title, message, positiveButton, negativeButton);
    }

    @Override
    protected void dismissWithPositive() {
        // With null arguments nothing is deleted and the activity stays open; only the base
        // handling runs.
        Bundle args = getArguments();
        if (args != null) {
            String number = args.getString("KEY_PHONE_NUMBER");
            // Bundle.getInt returns 0 when KEY_DAY_STAMP is missing, and getString returns null
            // when KEY_PHONE_NUMBER is missing. Both values are passed on as they are.
            int dayStamp = args.getInt("KEY_DAY_STAMP");
            // Removes both the recents entries and the SMS messages for that number and day
            NobelAppManager.getInstance().getRecentsManager().deleteRecents(number, dayStamp);
            NobelAppManager.getInstance().getSmsManager().deleteSmsMessages(number, dayStamp);
            // Finishes the host activity before the base positive handling runs.
            requireActivity().finish();
        }
        super.dismissWithPositive();
    }

    public static class Builder extends BaseDialogFragment.Builder {
        @Override
        protected DialogFragment newDialog() {
            return new RecentsDeleteDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        /**
         * Sets the day key that dismissWithPositive reads back.
         */
        public Builder setDayStamp(int dayStamp) {
            dialogArgs.putInt("KEY_DAY_STAMP", dayStamp);
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            dialogArgs.putString("KEY_PHONE_NUMBER", phoneNumber);
            return this;
        }

    }
}
