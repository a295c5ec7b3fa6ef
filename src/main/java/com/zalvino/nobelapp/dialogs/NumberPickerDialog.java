/*
 * Lets the user pick a whole number between two bounds for a dynamic form field and returns the
 * choice as zero-padded text. Builder puts the minimum, maximum, field and position in the
 * arguments. onCreateDialog reads them, sets up a non-wrapping picker and wires the custom OK
 * button. On confirm the value is formatted with two digits and stored in the field, and the
 * arguments bundle goes back through sendResult under the shared dynamic-field request code.
 */
package com.zalvino.nobelapp.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.fragments.DynamicFieldBaseFragment;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;

import java.util.Locale;

public class NumberPickerDialog extends BaseDialogFragment {

    private static final String TAG = NumberPickerDialog.class.getSimpleName();

    private static final String KEY_MIN = "KEY_MIN";
    private static final String KEY_MAX = "KEY_MAX";

    private DynamicField dynamicField;
    /**
     * Both bounds stay -1 unless they are set through the builder, so setMin and setMax are
     * expected before showing.
     */
    private int minValue = -1;
    private int maxValue = -1;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        readArguments(getArguments());

        Context context = requireContext();

        View view = LayoutInflater.from(context).inflate(R.layout.year_picker, null);
        TextView okBtn = (TextView) view.findViewById(R.id.button1);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(view);

        // A non-blank message takes the title slot ahead of a title resource; with neither, the
        // layout's own title text stays.
        if (!AppUtils.isBlank(dialogMessage)) {
            TextView dialogTitle = (TextView) view.findViewById(R.id.number_picker_title);
            dialogTitle.setText(dialogMessage);
        } else if (dialogTitleRes != -1) {
            TextView dialogTitle = (TextView) view.findViewById(R.id.number_picker_title);
            dialogTitle.setText(dialogTitleRes);
        }


        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        // The maximum is applied before the minimum, and the picker starts on the minimum.
        numberPicker.setMaxValue(maxValue);
        numberPicker.setMinValue(minValue);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(minValue);
        // Blocks the inner edit text, so values can only be scrolled to, not typed.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The display matches the stored value: 7 is shown and saved as "07", while 123 stays
        // "123".
        numberPicker.setFormatter(value -> String.format(Locale.ENGLISH,"%02d", value));

        final AlertDialog alertDialog2 = dialogBuilder.create();

        // The OK button belongs to the inflated layout rather than to the AlertDialog, so its
        // click is wired by hand.
        okBtn.setOnClickListener(view12 -> onConfirm(numberPicker, view12));
        return alertDialog2;
    }



    private void readArguments(Bundle args) {
        if (args == null) {
            return;
        }
        minValue = args.getInt(KEY_MIN, -1);
        maxValue = args.getInt(KEY_MAX, -1);
        dynamicField = args.getParcelable(DynamicFieldBaseFragment.dynamicFieldKey);
    }


    private void onConfirm(NumberPicker numberPicker, View view12) {
        if (dynamicField != null) {
            String format = "%02d";
            // Uses the same two-digit pattern as the formatter, so 5 becomes "05".
            String formattedValue = String.format(Locale.ENGLISH, format, numberPicker.getValue());
            dynamicField.setValue(formattedValue);
        }
        // Reusing the arguments sends the position and bounds back with the field; if no field was
        // given, null is put under the key.
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }
        b.putParcelable(DynamicFieldBaseFragment.dynamicFieldKey, dynamicField);
        sendResult(b, Activity.RESULT_OK);
    }



    public static class Builder extends BaseDialogFragment.Builder {


        public Builder() {
            super.setRequestCode(DynamicFieldBaseFragment.requestCode);
        }


        @Override
        protected DialogFragment newDialog() {
            return new NumberPickerDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }


        public Builder setMin(int min) {
            dialogArgs.putInt(KEY_MIN, min);
            return this;
        }

        public Builder setMax(int max) {
            dialogArgs.putInt(KEY_MAX, max);
            return this;
        }

        public Builder setPosition(int position) {
            dialogArgs.putInt(DynamicFieldBaseFragment.positionKey, position);
            return this;
        }

        public Builder setField(DynamicField field) {
            dialogArgs.putParcelable(DynamicFieldBaseFragment.dynamicFieldKey, field);
            return this;
        }

    }
}
