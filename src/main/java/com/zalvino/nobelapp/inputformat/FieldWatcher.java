/*
 * Mirrors a FloatLabelTextView's text into a DynamicField as it changes and, unless keepMode is
 * set, resets the view's label mode to UNSET on each change. It starts with its own empty
 * DynamicField.
 */
package com.zalvino.nobelapp.inputformat;

import android.text.Editable;
import android.text.TextWatcher;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.financial.pojos.DynamicField;

public class FieldWatcher
        implements TextWatcher {
    private FloatLabelTextView view;
    private DynamicField field;
    private boolean keepMode = false;

    public FieldWatcher(final FloatLabelTextView view) {
        this.view = view;
        field = new DynamicField();
    }

    public DynamicField getField() {
        return field;
    }

    /**
     * keepMode is always updated, but a null field keeps the current one, so the field set by the
     * constructor is never replaced with null.
     */
    public void setField(final DynamicField field, final boolean keepMode) {
        this.keepMode = keepMode;

        if (field != null) {
            this.field = field;
        }
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, int before, int count) {
        // Hash codes of the view's text and the changed sequence are compared as the test below.
        int fieldHash = view.getText().hashCode();
        int changeHash = s.hashCode();

        // only react to changes of this view's own text
        if (fieldHash == changeHash) {
            if (this.field != null) {
                this.field.setValue(s.toString());
            }

            if (!keepMode) {
                view.setMode(FloatLabelTextView.MODE.UNSET);
            }
        }
    }

    @Override
	public void beforeTextChanged(final CharSequence s, final int start, int count, int after) { }

    @Override
	public void afterTextChanged(final Editable et) { }
}
