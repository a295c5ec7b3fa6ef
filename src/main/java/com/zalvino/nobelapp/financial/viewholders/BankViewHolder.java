/*
 * Shows one bank account as a selectable row in a payment list. bindBank fills the text fields,
 * sets the checkbox without firing its listener, and derives the row's look from the selected flag
 * and the bank's reject and support status. A checked box reports the adapter position to the
 * PageController through onResultSelected, and a tap on the row checks the box, so both routes end
 * in the same callback. The delete control logs an analytics tap and then passes the bank's id to
 * the controller. bindBank must run before any click or status update, since those read the bank
 * field.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.flow.base.PageController;

/**
 * {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} for banks.
 */

public class BankViewHolder extends PaymentViewHolder implements View.OnClickListener {

    private CheckBox checkBox;
    private LinearLayout rowLayout;
    private TextView expiredLabel, nameView, accountTypeView, ibanView, routingView, nameLabel,
            accountTypeLabel, ibanLabel, routingLabel;
    /**
     * Set only by bindBank and null until the first bind, so updateStatus and the delete click
     * rely on a prior bind.
     */
    private Bank bank;
    private PageController listener;

    /**
     * Makes the box one-way: checking it notifies the controller, while an attempt to uncheck it
     * is undone at once. A selected row therefore loses its mark only when the adapter rebinds it
     * with selected false.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked) {
                // The position is read at click time, so the reported index follows the row's
                // current place in the adapter.
                listener.onResultSelected(getAdapterPosition());
            } else {
                setCheckedSilently(true);
            }
        }
    };

    public BankViewHolder(View itemView, PageController listener) {
        super(itemView);
        this.listener = listener;
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        nameView = (TextView) itemView.findViewById(R.id.name);
        accountTypeView = (TextView) itemView.findViewById(R.id.account_type);
        ibanView = (TextView) itemView.findViewById(R.id.iban);
        routingView = (TextView) itemView.findViewById(R.id.routing);
        nameLabel = (TextView) itemView.findViewById(R.id.name_lbl);
        accountTypeLabel = (TextView) itemView.findViewById(R.id.account_type_lbl);
        ibanLabel = (TextView) itemView.findViewById(R.id.iban_lbl);
        routingLabel = (TextView) itemView.findViewById(R.id.routing_lbl);
        TextView deleteView = (TextView) itemView.findViewById(R.id.delete_bank);
        rowLayout = (LinearLayout) itemView.findViewById(R.id.payment_row);
        expiredLabel = (TextView) itemView.findViewById(R.id.bank_expired_lbl);

        rowLayout.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        checkBox.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * A rejected bank takes priority over an unsupported one. Either case shows the error
     * background and label and disables the checkbox and row, whatever enabled is; only a usable
     * bank gets the selected or unselected background and active controls.
     */
    private void updateStatus(boolean enabled) {
        if(bank.isRejectPayment()) {
            rowLayout.setBackgroundResource(R.drawable.shape_payments_error);
            expiredLabel.setVisibility(View.VISIBLE);
            expiredLabel.setText(R.string.bank_rejected);
            setControlsEnabled(false);
        } else if(!bank.isPaymentSupported()) {
            rowLayout.setBackgroundResource(R.drawable.shape_payments_error);
            expiredLabel.setVisibility(View.VISIBLE);
            expiredLabel.setText(R.string.bank_unsupported);
            setControlsEnabled(false);
        } else {
            rowLayout.setBackgroundResource(enabled ? R.drawable.shape_blue_white_rounded_rect : R.drawable.shape_payments_unselected);
            expiredLabel.setVisibility(View.GONE);
            setControlsEnabled(true);
        }
    }

    /**
     * The listener is detached around setChecked so that binding or re-checking does not call
     * onResultSelected or re-enter checkedListener.
     */
    private void setCheckedSilently(boolean checked) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(checkedListener);
    }

    private void setControlsEnabled(boolean enabled) {
        checkBox.setEnabled(enabled);
        rowLayout.setEnabled(enabled);
    }

    /**
     * bindBank passes the selected flag here, so an unselected but usable row keeps its controls
     * enabled while its texts and labels are drawn disabled.
     */
    @Override
    public void setEnabledState(boolean enabled) {
        updateStatus(enabled);
        nameView.setEnabled(enabled);
        accountTypeView.setEnabled(enabled);
        ibanView.setEnabled(enabled);
        routingView.setEnabled(enabled);
        nameLabel.setEnabled(enabled);
        accountTypeLabel.setEnabled(enabled);
        ibanLabel.setEnabled(enabled);
        routingLabel.setEnabled(enabled);

    }

    public void bindBank(Bank bank, final boolean selected) {
        this.bank = bank;
        nameView.setText(this.bank.getAccountName());
        accountTypeView.setText(this.bank.getAccountType());
        ibanView.setText(this.bank.getIban());
        routingView.setText(this.bank.getRoutingNumber());
        // Silent so that rebinding a recycled row does not report a selection to the controller.
        setCheckedSilently(selected);
        setEnabledState(selected);
        // Copies the selection back onto the Bank object, so its default flag mirrors what the
        // list shows.
        this.bank.setDefault(selected);

        int resId = selected ? R.string.financial_selected : R.string.financial_select;
        checkBox.setText(resId);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.payment_row:
                // Routes row taps through checkedListener; on a box that is already checked this
                // changes nothing and sends no callback.
                checkBox.setChecked(true);
                break;
            case R.id.delete_bank:
                Analytics.getInstance().logEventByResources(R.string.ganalytics_payment,
                        R.string.ganalytics_delete_bank,
                        R.string.ganalytics_category_transactional,
                        R.string.ganalytics_action_tap);
                // The controller's setTimeoutMillis receives the bank's id.
                listener.setTimeoutMillis(this.bank.getId());//delete bank
                break;
        }
    }
}
