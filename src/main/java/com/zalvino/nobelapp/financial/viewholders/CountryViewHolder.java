/*
 * Shows a read-only country selector with a flag image for a DynamicField and opens
 * FinancialDynamicPicker to choose from name/value options. Bind stores the field and options,
 * shows the selected name and flag when options exist, then either validates or restores the
 * stored mode. Releasing a touch with more than one option opens the picker and adds a click
 * listener that opens it again. Losing focus removes that listener and revalidates.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.torbezo.floatlabelpattern.FloatLabelTextViewFlagArrow;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.activities.FinancialDynamicPicker;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;

import java.util.ArrayList;

public class CountryViewHolder extends PaymentViewHolder {
    private FloatLabelTextViewFlagArrow countryView;
    private ImageView flagView;
    private DynamicField field;
    private BasePage host;
    private ArrayList<PojoNameValue> options;

    public CountryViewHolder(View view, BasePage host) {
        super(view);
        this.host = host;
        countryView = (FloatLabelTextViewFlagArrow) view.findViewById(R.id.country);
        flagView = countryView.findViewById(R.id.flag1);
        countryView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
        countryView.setOnTouchListener((v, event) -> onTouch(v, event));
    }

    /**
     * Skipped when the view is empty, leaving the field's mode as it is.
     */
    private void refreshMode() {
        if (countryView.length() > 0) {
            FloatLabelTextView.MODE mode = validateField(countryView, field);
            field.setMode(mode);
            countryView.setMode(mode);
        }
    }

    /**
     * A blank value falls back to host.getTitle(), which is written into the field when non-null.
     * A non-blank value is swapped for the name of the first option whose value matches ignoring
     * case. For example, value "de" with an option named "Germany" whose value is "DE" gives
     * "Germany". With no match the raw value is returned. The loop needs non-null options, which
     * showSelected checks through hasOptions.
     */
    private String displayName(DynamicField field) {
        String value = null;
        if (!AppUtils.isBlank(field.getValue())) {
            value = field.getValue();
        } else {
            // an empty field takes the host's value
            value = host.getTitle();
            if (value != null) {
                field.setValue(value);
            }
        }
        if (AppUtils.isBlank(value)) {
            return value;
        }
        for (PojoNameValue nv : options) {
            if (nv.getValue().equalsIgnoreCase(value)) {
                value = nv.getName();
                break;
            }
        }
        return value;
    }

    private boolean hasOptions() {
        return (options != null && options.size() > 0);
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (suppressFocusHandling) {
            return;
        }
        if (hasFocus) {
            if (!field.isValid()) {
                field.setMode(FloatLabelTextView.MODE.UNSET);
                countryView.setMode(FloatLabelTextView.MODE.UNSET);
            }
        } else {
            countryView.setOnClickListener(null);
            // Unlike refreshMode, this validates even when the view is empty.
            FloatLabelTextView.MODE mode = validateField(countryView, field);
            field.setMode(mode);
            countryView.setMode(mode);
        }
    }

    private void onCountryClicked(View v) {
        openPicker();
    }

    /**
     * Returns true for every event, so the view consumes all touches. The picker opens only on
     * ACTION_UP and only with two or more options.
     */
    private boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (options != null && options.size() > 1) {
                openPicker();
                countryView.setOnClickListener(view -> onCountryClicked(view));
            }
        }
        return true;
    }

    private void showSelected(DynamicField field) {
        // The text is computed first, so a value copied from the host's title is already in the
        // field when the flag is looked up from the raw value.
        String text = hasOptions() ? displayName(field) : field.getValue();
        countryView.setText(text);
        flagView.setImageResource(UiHelper.getCountryFlagResId(field.getValue()));
    }

    private void openPicker() {
        if (host != null) {
            Intent intent = FinancialDynamicPicker.createIntent(options, field, getAdapterPosition());
            // The picker is started from the host's fragment with request code 550, so its result
            // comes back to that fragment.
            host.createFragment().startActivityForResult(intent, 550);
        }
    }

    public void bind(DynamicField field, ArrayList<PojoNameValue> options, boolean skipInvalidation) {
        this.field = field;
        this.options = options;
        countryView.setEditable(false);
        countryView.setCursorVisible(false);
        countryView.setHint(this.field.getPlaceholder());
        countryView.setFloatingHint(this.field.getLabel());
        countryView.setError(this.field.getErrorMsg());
        // With null or empty options the text and flag are left unchanged.
        if (options != null && options.size() != 0) {
            showSelected(this.field);
        }
        if (!skipInvalidation) {
            refreshMode();
        } else {
            countryView.setMode(this.field.getMode());
        }
    }
}
