/*
 * Shows a general text input for a DynamicField, with a FieldWatcher that holds the bound field
 * and follows typing. Editing is allowed only when the host exists, host.canGoBack() is false and
 * the field is enabled. Focus changes reset an invalid field to UNSET on entry and revalidate on
 * exit, unless the inherited suppressFocusHandling flag is set.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.inputformat.FieldWatcher;

public class EditTextViewHolder extends PaymentViewHolder {
    private FloatLabelTextView editText;
    private FieldWatcher watcher;
    private BasePage host;

    public EditTextViewHolder(View v, BasePage host) {
        super(v);
        this.host = host;
        editText = (FloatLabelTextView) v.findViewById(R.id.main_edit_text);
        watcher = new FieldWatcher(editText);
        editText.addTextChangedListener(watcher);
        editText.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(view, hasFocus));
    }

    private void refreshMode() {
        // Empty or disabled inputs are not validated, so they keep their current mode.
        if (editText.length() > 0 && editText.isEnabled()) {
            FloatLabelTextView.MODE mode = validateField(editText, watcher.getField());
            watcher.getField().setMode(mode);
            editText.setMode(mode);
        }
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (suppressFocusHandling) {
            return;
        }
        if (hasFocus) {
            if (!watcher.getField().isValid()) {
                watcher.getField().setMode(FloatLabelTextView.MODE.UNSET);
                editText.setMode(FloatLabelTextView.MODE.UNSET);
            }
        } else {
            editText.setOnClickListener(null);
            refreshMode();
        }
    }

    public void bind(DynamicField field, boolean skipInvalidation, boolean hasNext) {
        // A null host makes isLoggedIn false, which disables the input.
        final boolean isLoggedIn = host != null ? !host.canGoBack() : false;
        boolean enabled = isLoggedIn && field.isEnabled();
        // The watcher is given the field before setText fires it.
        watcher.setField(field, skipInvalidation);
        editText.setHint(field.getPlaceholder());
        editText.setFloatingHint(field.getLabel());
        editText.setError(field.getErrorMsg());
        editText.setInputType(DynamicFieldUtils.toInputType(field.getAppType()));
        editText.setEnabled(enabled);
        editText.setImeOptions(hasNext ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        editText.setText(field.getValue());
        // Puts the cursor after the last character.
        editText.setSelection(editText.length());
        // When skipInvalidation is false the new text is validated; when true the field's stored
        // mode is shown.
        if (!skipInvalidation) {
            refreshMode();
        } else {
            editText.setMode(field.getMode());
        }
    }
}
