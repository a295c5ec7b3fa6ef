/*
 * Holds a selectable recipient card. setEnabledState checks the box, swaps the card background
 * between the selected and unselected shapes, and enables or disables each title and value text.
 * Checking the box only asks the PaymentOptionsAdapter to refresh every row.
 * setCheckListenerEnabled lets callers detach that listener while they set the box from code.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.adapters.PaymentOptionsAdapter;

public class RecipientViewHolder extends PaymentViewHolder {

    public CheckBox checkBox;
    public TextView countryTitleView;
    public TextView countryView;
    public TextView emailTitleView;
    public TextView phoneTitleView;
    public TextView emailView;
    public TextView phoneView;

    private PaymentOptionsAdapter callbacks;

    public View rootView;

    public RecipientViewHolder(View itemView, PaymentOptionsAdapter callbacks) {
        super(itemView);

        rootView = itemView;
        this.callbacks = callbacks;

        checkBox = (CheckBox) itemView.findViewById(R.id.recipient_checkbox);

        countryView = (TextView) itemView.findViewById(R.id.recipient_country);
        countryTitleView = (TextView) itemView.findViewById(R.id.recipient_country_title);

        emailView = (TextView) itemView.findViewById(R.id.recipient_email);
        phoneView = (TextView) itemView.findViewById(R.id.recipient_phone);

        emailTitleView = (TextView) itemView.findViewById(R.id.recipient_email_title);
        phoneTitleView = (TextView) itemView.findViewById(R.id.recipient_phone_title);
    }

    /**
     * If the listener is attached and the checked state changes, setChecked here triggers a full
     * adapter refresh, so binding code should disable the listener first.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        checkBox.setChecked(enabled);

        if (enabled)
            rootView.setBackgroundResource(R.drawable.shape_blue_white_rounded_rect);
        else
            rootView.setBackgroundResource(R.drawable.shape_payments_unselected);

        emailTitleView.setEnabled(enabled);
        phoneTitleView.setEnabled(enabled);
        countryTitleView.setEnabled(enabled);

        emailView.setEnabled(enabled);
        phoneView.setEnabled(enabled);
        countryView.setEnabled(enabled);
    }

    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Refreshes every row in the adapter, not just this one.
            callbacks.notifyDataSetChanged();
        }
    };
    /**
     * The constructor leaves the listener detached until this is called with true.
     */
    public void setCheckListenerEnabled(boolean enabled) {
        if (enabled) {
            checkBox.setOnCheckedChangeListener(checkListener);
        } else {
            checkBox.setOnCheckedChangeListener(null);
        }
    }
}
