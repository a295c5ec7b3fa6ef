/*
 * Shows a card-number input bound to a DynamicField and keeps the field's validation mode in step
 * with the view. A CardNumberTextWatcher follows typing, while focus changes drive validation:
 * gaining focus clears an error look and losing focus revalidates. Bind must run before any focus
 * event, since the listener and the validation read the bound field.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Card;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.inputformat.CardNumberTextWatcher;

public class CardNumberViewHolder extends PaymentViewHolder {
    private FloatLabelTextView editText;
    private CardNumberTextWatcher watcher;
    private DynamicField field;

    public CardNumberViewHolder(View v, final BasePage host) {
        super(v);
        editText = (FloatLabelTextView) v.findViewById(R.id.main_edit_text);
        watcher = new CardNumberTextWatcher(editText, null, null, host);
        editText.addTextChangedListener(watcher);
        editText.setOnFocusChangeListener(focusListener);
    }

    /**
     * Instance initializers run after super(v) and before the constructor body, so this listener
     * already exists when the constructor registers it.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The inherited suppressFocusHandling flag turns off all focus reactions.
            if (suppressFocusHandling) {
                return;
            }
            if (hasFocus) {
                // On focus, an invalid field is reset to UNSET, so the error state is cleared
                // while the user edits.
                if (!field.isValid()) {
                    field.setMode(FloatLabelTextView.MODE.UNSET);
                    editText.setMode(FloatLabelTextView.MODE.UNSET);
                }
            } else {
                // Leaving the field drops any click listener before revalidating.
                editText.setOnClickListener(null);
                refreshValidation();
            }
        }

    };

    /**
     * Runs only when the view holds text, so an empty field keeps its current mode. The inherited
     * validateField result is stored in both the field and the view.
     */
    private void refreshValidation() {
        if (editText.length() > 0) {
            FloatLabelTextView.MODE mode = validateField(editText, field);
            // a card number that fails the checksum is always invalid
            if (!Card.validateNumber(editText.getText().toString())) {
                mode = FloatLabelTextView.MODE.INVALID;
            }
            field.setMode(mode);
            editText.setMode(mode);
        }
    }

    @Override
    public void setEnabledState(boolean enabled) {
        editText.setEnabled(enabled);
    }

    public void bind(DynamicField field, boolean skipInvalidation, boolean hasNext) {
        this.field = field;
        // The watcher gets the new field before setText, because setText fires the registered text
        // watcher.
        watcher.setField(field);
        editText.setHint(field.getPlaceholder());
        editText.setFloatingHint(field.getLabel());
        editText.setError(field.getErrorMsg());
        editText.setInputType(DynamicFieldUtils.toInputType(field.getAppType()));
        editText.setText(field.getValue());
        editText.setImeOptions(hasNext ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);
        // When skipInvalidation is false the bound text is revalidated; when true the mode already
        // stored on the field is shown.
        if (!skipInvalidation) {
            refreshValidation();
        } else {
            editText.setMode(field.getMode());
        }
    }
}
