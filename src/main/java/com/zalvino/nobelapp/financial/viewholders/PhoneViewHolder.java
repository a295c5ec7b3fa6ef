/*
 * Shows a phone input with a flag image, fed by two text watchers: PhoneTextWatcher, which holds
 * the bound field and is given the flag view, and PhoneNumberWatcher. Bind shows the stored number
 * formatted with a leading "+", then always shows the field's stored mode. Focus entry resets an
 * invalid field to UNSET, and focus exit revalidates.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.torbezo.floatlabelpattern.FloatLabelTextViewFlag;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.inputformat.PhoneTextWatcher;
import com.zalvino.nobelapp.util.PhoneNumberWatcher;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.AppUtils;

public class PhoneViewHolder extends PaymentViewHolder {
    private FloatLabelTextViewFlag phoneField;
    private PhoneTextWatcher watcher;
    private ImageView flagView;

    public PhoneViewHolder(View v) {
        super(v);
        phoneField = (FloatLabelTextViewFlag) v.findViewById(R.id.phone);
        flagView = phoneField.findViewById(R.id.flag);
        watcher = new PhoneTextWatcher(phoneField, flagView);
        phoneField.addTextChangedListener(watcher);
        phoneField.addTextChangedListener(new PhoneNumberWatcher());
        phoneField.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(view, hasFocus));
    }

    /**
     * Runs even when the input is empty, storing the result in both the field and the view.
     */
    private void refreshMode() {
        FloatLabelTextView.MODE mode = validateField(phoneField, watcher.getField());
        watcher.getField().setMode(mode);
        phoneField.setMode(mode);
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (suppressFocusHandling) {
            return;
        }
        if (hasFocus) {
            if (!watcher.getField().isValid()) {
                watcher.getField().setMode(FloatLabelTextView.MODE.UNSET);
                phoneField.setMode(FloatLabelTextView.MODE.UNSET);
            }
        } else {
            refreshMode();
        }
    }

    @Override
    public void setEnabledState(boolean enabled) {
        phoneField.setEnabled(enabled);
        // Disabling the input dims the flag to half opacity.
        flagView.setAlpha(enabled ? 1.0f : 0.5f);
    }

    public void bind(DynamicField field, boolean skipInvalidation, boolean hasNext) {
        watcher.setField(field, false);
        phoneField.setHint(field.getPlaceholder());
        phoneField.setFloatingHint(field.getLabel());
        phoneField.setError(field.getErrorMsg());
        phoneField.setImeOptions(hasNext ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        String value = field.getValue();
        // For example, "4915112345" becomes "+4915112345" before PhoneNumbers.formatPhoneNumber
        // runs; a value that already starts with "+" is kept as it is. The cursor then moves to
        // the end.
        if (!AppUtils.isBlank(value)) {
            if (!value.startsWith("+")) {
                value = "+" + value;
            }
            phoneField.setText(PhoneNumbers.formatPhoneNumber(value));
            phoneField.setSelection(phoneField.length());
        } else {
            // For a blank value the view is cleared, and the original blank value is written back
            // to the field after setText has run the watchers.
            phoneField.setText("");
            field.setValue(value);
        }
        // The stored mode is shown whatever skipInvalidation says.
        phoneField.setMode(field.getMode());
    }
}
