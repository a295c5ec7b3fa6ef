/*
 * Shows a labelled checkbox for a DynamicField whose value holds "true" or "false". Toggling
 * writes the new value to the field. When the host's createFragment returns a
 * DynamicFieldBaseFragment, the field and its bound position are also reported to it.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.financial.fragments.DynamicFieldBaseFragment;

public class CheckBoxViewHolder extends PaymentViewHolder {
    public TextView title;
    public CheckBox checkBox;
    private BasePage host;

    public CheckBoxViewHolder(View v, BasePage host) {
        super(v);
        title = (TextView) v.findViewById(R.id.row_checkbox_title);
        checkBox = (CheckBox) v.findViewById(R.id.row_checkbox_checkbox);
        this.host = host;
    }

    public void bind(final int position, final DynamicField item) {
        title.setText(item.getLabel());
        // The old listener is removed first, so setChecked on a recycled row does not report a
        // change for the previous item.
        checkBox.setOnCheckedChangeListener(null);
        // Only "true", in any letter case, checks the box; null or any other text leaves it
        // unchecked.
        checkBox.setChecked(Boolean.parseBoolean(item.getValue()));
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckedChanged(item, position, buttonView, isChecked));
    }

    private void onCheckedChanged(final DynamicField item, final int position, CompoundButton buttonView, boolean isChecked) {
        item.setValue(isChecked ? "true" : "false");
        // The position used here is the one captured at bind time.
        Fragment f = host.createFragment();
        if (f instanceof DynamicFieldBaseFragment) {
            DynamicFieldBaseFragment dff = (DynamicFieldBaseFragment) f;
            dff.onDynamicFieldResult(item, position);
        }
    }
}
