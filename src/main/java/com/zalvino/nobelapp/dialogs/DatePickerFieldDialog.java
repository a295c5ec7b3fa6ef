/*
 * Lets the user choose a date for a dynamic form field and writes it back into that field. The
 * field and its validation bounds come from the arguments set by Builder. The minimum and maximum,
 * parsed with the yyyy-MM-dd pattern, both limit the picker and supply a starting date when the
 * field is empty. On selection the date is formatted, stored on the field and validated. The field
 * is then sent back under the shared request code together with the rest of the arguments,
 * including the position.
 */
package com.zalvino.nobelapp.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.formatting.DateUtils2;
import com.zalvino.nobelapp.financial.fragments.DynamicFieldBaseFragment;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.Validation;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerFieldDialog extends BaseDialogFragment {

    private static final String TAG = DatePickerFieldDialog.class.getSimpleName();

    /**
     * Has to be supplied through Builder.setField, since onCreateDialog reads its value without a
     * null check.
     */
    private DynamicField dynamicField;
    /**
     * Raw bound strings from the field's validation, left null when there is no field.
     */
    private String minDate;
    private String maxDate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        readArguments(getArguments());

        // These locals shadow the string fields; this.minDate and this.maxDate refer to the raw
        // strings.
        Calendar minDate = DateUtils2.parseDate(this.minDate, "yyyy-MM-dd", false);
        Calendar maxDate = DateUtils2.parseDate(this.maxDate, "yyyy-MM-dd", false);
        String dateString = dynamicField.getValue();
        Calendar date = null;
        if (!AppUtils.isBlank(dateString)) {
            date = DateUtils2.parseDate(dateString, "yyyy-MM-dd", false);
        }
        // The start date falls back in order: current field value, then minimum, then maximum,
        // then today. For example, an empty field with only a maximum opens on that maximum.
        if (date == null && minDate != null) {
            date = minDate;
        }
        if (date == null && maxDate != null) {
            date = maxDate;
        }
        if (date == null) {
            date = Calendar.getInstance(Locale.ENGLISH);
        }

        DatePickerDialog.OnDateSetListener listener = (datePicker, year, monthOfYear, dayOfMonth) -> onDateSet(datePicker, year, monthOfYear, dayOfMonth);
        // Calendar and the picker both count months from zero, so MONTH passes straight through.
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), listener, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));

        DatePicker picker = datePickerDialog.getDatePicker();

        if (minDate != null) {
            picker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            picker.setMaxDate(maxDate.getTimeInMillis());
        }

        return datePickerDialog;
    }


    private void readArguments(Bundle b) {
        if (b == null) {
            return;
        }

        dynamicField = b.getParcelable(DynamicFieldBaseFragment.dynamicFieldKey);
        if (dynamicField != null) {
            Validation validation = dynamicField.getValidationOrCreate();
            minDate = validation.getMinValue();
            maxDate = validation.getMaxValue();
        }
    }


    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        applyDate(year, monthOfYear, dayOfMonth);
    }


    private void applyDate(int year, int monthOfYear, int dayOfMonth) {
        if (dynamicField != null) {
            // Only year, month and day are set, so the remaining fields keep the current time of
            // day from getInstance.
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            Date date = calendar.getTime();
            String formattedDate = DateUtils2.formatDate(date, "yyyy-MM-dd");
            // Both the Date and its formatted text are stored before validate runs on the new
            // value.
            dynamicField.initFormattedDate(date);
            dynamicField.setValue(formattedDate);
            dynamicField.validate();
        }
        // Reusing the arguments keeps the position and the other builder values in the result; the
        // updated field replaces the old one under the same key.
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
            return new DatePickerFieldDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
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
