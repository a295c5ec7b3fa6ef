/*
 * Collects a card security code in a titleless dialog and returns it to the requester through
 * sendResult with RESULT_OK. The card brand arrives in the arguments from Builder and is kept
 * across recreation in the saved state. It decides whether three or four digits are required. The
 * input filter caps typing at that length, and the close button accepts only an entry of exactly
 * that length, otherwise marking the field invalid.
 */
package com.zalvino.nobelapp.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.fragments.DynamicFieldBaseFragment;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;

public class CvvDialog extends BaseDialogFragment {

    private static final String TAG = CvvDialog.class.getSimpleName();

    private static final String KEY_CVV = "KEY_CVV";
    private static final String KEY_CARD_BRAND = "KEY_CARD_BRAND";

    /**
     * Stays -1 when no brand was supplied, which selects the three-digit length.
     */
    private int cardBrand = -1;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved on every call, so a recreated dialog finds the brand in its saved state and never
        // falls back to the arguments.
        outState.putInt(KEY_CARD_BRAND, cardBrand);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state wins over arguments; the arguments are read only when there is no saved
        // state at all.
        if (!restoreCardBrand(savedInstanceState)) {
            restoreCardBrand(getArguments());
        }

        Context context = requireContext();
        Dialog dialog = new Dialog(new ContextThemeWrapper(context, R.style.dialog_theme95p));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cvv_dialog2);

        FloatLabelTextView cvvField = (FloatLabelTextView) dialog.findViewById(R.id.cvv_ed);
        TextView closeButton = (TextView) dialog.findViewById(R.id.btn_close);

        // Card brand 100 uses a four-digit CVV
        int length = 3;
        if (cardBrand == 100) {
            length = 4;
        }
        cvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});

        // Copy for the lambda, because length is reassigned and so cannot be captured directly.
        int cvvLength = length;
        closeButton.setOnClickListener(view -> onConfirm(cvvField, cvvLength, dialog, view));

        return dialog;
    }


    /**
     * Returns true for any non-null bundle, even one without the brand key, and cardBrand then
     * keeps its current value; only a null bundle reports false.
     */
    private boolean restoreCardBrand(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }
        if (savedInstanceState.containsKey(KEY_CARD_BRAND)) {
            cardBrand = savedInstanceState.getInt(KEY_CARD_BRAND, -1);
        }
        return true;
    }


    private void onConfirm(FloatLabelTextView cvvField, int length, Dialog dialog, View view) {
        String cvv = cvvField.getText().toString();
        // An exact length is required, so with brand 100 the entry "123" is rejected while "1234"
        // passes; the filter already blocks longer input.
        boolean valid = !AppUtils.isBlank(cvv) && cvv.length() == length;
        if (valid) {
            dialog.dismiss();
            Bundle data = new Bundle();
            data.putString(KEY_CVV, cvv);
            sendResult(data, Activity.RESULT_OK);
        } else {
            // The dialog stays open so the user can correct the code.
            cvvField.setMode(FloatLabelTextView.MODE.INVALID);
        }
    }



    public static class Builder extends BaseDialogFragment.Builder {


        /**
         * Results go back under the shared dynamic-field request code.
         */
        public Builder() {
            super.setRequestCode(DynamicFieldBaseFragment.requestCode);
        }


        public Builder setCardBrand(int cardBrand) {
            dialogArgs.putInt(KEY_CARD_BRAND, cardBrand);
            return this;
        }


        @Override
        protected DialogFragment newDialog() {
            return new CvvDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

    }
}
