/*
 * Shows a DynamicField's label as a section title, set after the inherited onFieldBound runs.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;

public class TitleViewHolder extends PaymentViewHolder {
    public TextView titleView;

    public TitleViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.title);
        // The empty click listener makes the title clickable, so it takes taps without acting on
        // them.
        titleView.setOnClickListener(v -> {});
    }

    @Override
    public void onFieldBound(DynamicField field, boolean skipInvalidation) {
        super.onFieldBound(field, skipInvalidation);
        titleView.setText(field.getLabel());
    }
}
