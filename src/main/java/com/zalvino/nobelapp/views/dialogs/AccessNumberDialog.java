/*
 * Builds a three-button message dialog from the access-number layout. The title, message, neutral
 * and negative views go to the base class's createDialog, in the slots that createDialog uses for
 * the positive and negative actions. The real positive button gets its own OK label and a plain
 * dismiss. The nested Builder supplies a new instance and this class's tag to the base builder,
 * and it stores a phone number in the argument bundle.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;

public class AccessNumberDialog extends BaseDialogFragment {

    /**
     * The simple class name, returned by Builder.getTag.
     */
    private static final String TAG = AccessNumberDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_use_access_number, null, false);
        TextView title = dialogView.findViewById(R.id.title_text_view);
        TextView message = dialogView.findViewById(R.id.message_text_view);
        TextView positiveButton = dialogView.findViewById(R.id.positive_button);
        TextView negativeButton = dialogView.findViewById(R.id.negative_button);
        TextView neutralButton = dialogView.findViewById(R.id.neutral_button);
        // The neutral button takes the base positive action; the positive one only closes the dialog
        Dialog dialog = createDialog(dialogView, title, message, neutralButton, negativeButton);
        // The positive button is never passed to createDialog, so its label and listener are set
        // here. The lambda captures the dialog that createDialog returned, which is why these
        // lines must come after that call.
        positiveButton.setText(R.string.gen_ok);
        positiveButton.setOnClickListener(view -> dialog.dismiss());
        return dialog;
    }

    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new AccessNumberDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        /**
         * Stores the number under KEY_PHONE_NUMBER in the builder's argument bundle and returns
         * the builder so calls can be chained.
         */
        public Builder setPhoneNumber(String phoneNumber) {
            dialogArgs.putString("KEY_PHONE_NUMBER", phoneNumber);
            return this;
        }

    }

}
