/*
 * Shows a DynamicField's options as a radio group and writes the user's choice back into the
 * field. bind() rebuilds the buttons with the change listener detached, so restoring the saved
 * selection does not fire it. A user check does several things: it stores the option value, keeps
 * the chosen index as a string in the field's validation maxValue, and marks the field valid. It
 * also records this row as the adapter's selected index and moves the page to the next row. The
 * title and error views are styled from the field's mode and the adapter's selected index.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.adapters.DynamicFormAdapter;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.util.AppUtils;

public class DynamicRadioViewHolder extends PaymentViewHolder {

    // title/error styles used by updateStatusStyle
    private static final int STATE_VALID = 10;
    private static final int STATE_UNSET = 11;
    private static final int STATE_INVALID = 12;

    private TextView titleView;
    private TextView errorView;
    private RadioGroup radioGroup;
    private View infoView;
    private DynamicField field;
    private BasePage callbacks;
    /**
     * Shared form adapter; it holds the selected row index and is refreshed in full after every
     * check.
     */
    private DynamicFormAdapter adapter;

    public DynamicRadioViewHolder(View itemView, BasePage callbacks, DynamicFormAdapter adapter) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.radio_group_title);
        errorView = (TextView) itemView.findViewById(R.id.radio_group_error);
        radioGroup = (RadioGroup) itemView.findViewById(R.id.radio_group_group);
        infoView = itemView.findViewById(R.id.radio_group_info);
        infoView.setOnClickListener(v -> onInfoClick(callbacks, v));
        this.callbacks = callbacks;
        this.adapter = adapter;
        setCheckListenerEnabled(true);
    }

    private void setCheckListenerEnabled(boolean enabled) {
        if (enabled) {
            radioGroup.setOnCheckedChangeListener(radioChangeListener);
        } else {
            radioGroup.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Shows the field's placeholder as a message dialog, so the placeholder serves as the info
     * text; bind() hides the icon when the placeholder is empty.
     */
    private void onInfoClick(BasePage callbacks, View v) {
        BaseActivity.showMessageDialogForFragment(callbacks.createFragment(), field.getPlaceholder(), R.string.gen_ok, -1);
    }

    /**
     * Valid and unset look the same. INVISIBLE keeps the error's space, so the row height does not
     * change when the error shows.
     */
    private void updateStatusStyle(int state) {
        Resources res = titleView.getContext().getResources();

        switch (state) {
            case STATE_VALID:
            case STATE_UNSET:
                titleView.setTextColor(res.getColor(R.color.financial_navy));
                errorView.setVisibility(View.INVISIBLE);
                break;
            case STATE_INVALID:
                titleView.setTextColor(res.getColor(R.color.financial_red));
                errorView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private RadioGroup.OnCheckedChangeListener radioChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            updateStatusStyle(STATE_VALID);
            adapter.setSelectedIndex(getAdapterPosition());

            // Button ids equal their child index, because bind() calls setId(i), so the index maps
            // straight into getOptions(). For example, checking the third button gives index 2 and
            // maxValue "2".
            RadioButton child = (RadioButton) radioGroup.findViewById(checkedId);
            int index = radioGroup.indexOfChild(child);
            PojoNameValue option = field.getOptions().get(index);
            field.setValue(option.getValue());
            field.getValidationOrCreate().setMaxValue(String.valueOf(index));
            field.setMode(FloatLabelTextView.MODE.VALID);

            // Advances only when a next row exists, so the last row never asks for a position past
            // the end.
            if (getAdapterPosition() + 1 < adapter.getItemCount())
                callbacks.onPageSelected(getAdapterPosition() + 1);

            adapter.notifyDataSetChanged();
        }
    };

    public void bind(DynamicField field) {
        this.field = field;
        titleView.setText(field.getLabel());

        setCheckListenerEnabled(false);

        if (TextUtils.isEmpty(this.field.getPlaceholder()))
            infoView.setVisibility(View.GONE);
        else
            infoView.setVisibility(View.VISIBLE);

        // maxValue holds the saved selection. A blank value means nothing is checked, and the
        // resulting -1 matches no button.
        int checkIndex = -1;
        if (!AppUtils.isBlank(this.field.getValidationOrCreate().getMaxValue())) {
            checkIndex = Integer.parseInt(this.field.getValidationOrCreate().getMaxValue());
        }

        radioGroup.removeAllViews();

        if (this.field.getOptions() != null) {
            int count = this.field.getOptions().size();
            for (int i = 0; i < count; i++) {
                boolean isSelected = (i == checkIndex);
                final AppCompatRadioButton button = (AppCompatRadioButton) LayoutInflater
                        .from(radioGroup.getContext())
                        .inflate(R.layout.financial_dynamic_radio_button, null);
                // Using the loop index as the id is what lets the change listener recover the
                // option by position.
                button.setId(i);
                PojoNameValue pojo = this.field.getOptions().get(i);
                button.setText(pojo.getName());
                button.setChecked(isSelected);
                // Keeps the field value in step with the restored selection.
                if (isSelected)
                    this.field.setValue(pojo.getValue());
                RadioGroup.LayoutParams layoutParams =
                        new RadioGroup.LayoutParams(
                                RadioGroup.LayoutParams.MATCH_PARENT,
                                RadioGroup.LayoutParams.WRAP_CONTENT);
                radioGroup.addView(button, layoutParams);
            }
        }

        setCheckListenerEnabled(true);

        // An invalid mode wins. Otherwise a row other than the adapter's selected index is shown
        // unset, and the selected row keeps its current style.
        if (this.field.getMode() == FloatLabelTextView.MODE.INVALID)
            updateStatusStyle(STATE_INVALID);
        else if (adapter.getSelectedIndex() != getAdapterPosition())
            updateStatusStyle(STATE_UNSET);
    }
}
