/*
 * Runs the automatic-recharge settings screen. After inflation it wires the child views and the
 * top bar, redraws them from an AutorechargeModel each time the model reports a change, and
 * forwards user choices to a ViewListener supplied by the host. The switch handler picks among the
 * linked-account, no-account and card-mismatch callbacks, or it enables or disables the rows.
 * Saving, and switching off while the model says recharge is on, both go through
 * updateAutorecharge, which checks connectivity, shows the overlay and passes a built Autorecharge
 * to onSubmit. A boolean preference shared with the sum picker records unsaved edits and decides
 * whether the save button can be enabled.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.pojos.get_account.Autorecharge;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.AddCreditModel;
import com.zalvino.nobelapp.pojos.views.settings.AutorechargeModel;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.customwidgets.ProgressLayout;

public class AutorechargeLayout extends RelativeLayout implements OnChangeListener<AddCreditModel>,
        View.OnClickListener {


    private TextView saveButton;
    private TextView serviceTitle;
    private TextView thresholdTitle;
    private TextView amountTitle;
    private TextView serviceName;
    private TextView thresholdSum;
    private TextView amountSum;
    private RelativeLayout thresholdLayout;
    private RelativeLayout amountLayout;
    private LinearLayout serviceLayout;
    private SwitchCompat autorechargeSwitch;

    private AutorechargeModel model;
    private ViewListener viewListener;
    private ProgressLayout overlay;

    /**
     * Kept in a field so that onSwitchChanged can detach this same instance while it changes state
     * and attach it again afterwards.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = (compoundButton, isChecked)
            -> onSwitchChanged(compoundButton,isChecked);

    private ImageView arrow1;
    private ImageView arrow2;

    public AutorechargeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the enabled look of every row view and passes the same flag to the model; the switch
     * and the save button are not touched here.
     */
    private void setChildrenEnabled(boolean enabled) {
        arrow1.setEnabled(enabled);
        arrow2.setEnabled(enabled);
        serviceTitle.setEnabled(enabled);
        serviceName.setEnabled(enabled);
        thresholdTitle.setEnabled(enabled);
        thresholdSum.setEnabled(enabled);
        amountTitle.setEnabled(enabled);
        amountSum.setEnabled(enabled);
        serviceLayout.setEnabled(enabled);
        thresholdLayout.setEnabled(enabled);
        amountLayout.setEnabled(enabled);
        // If no model has been set yet, only the views change.
        if (model != null) {
            model.setEnabled(enabled);
        }
    }

    /**
     * Runs from onFinishInflate, once the XML children exist; the three rows and the save button
     * all use this class's onClick, which tells them apart by view id.
     */
    private void bindViews() {
        overlay = (ProgressLayout) findViewById(R.id.layout_overlay);
        arrow1 = (ImageView) findViewById(R.id.arrow_1);
        arrow2 = (ImageView) findViewById(R.id.arrow_2);
        serviceLayout = (LinearLayout) findViewById(R.id.autorecharge_service_layout);
        thresholdLayout = (RelativeLayout) findViewById(R.id.autorecharge_treshhold_layout);
        amountLayout = (RelativeLayout) findViewById(R.id.autorecharge_amount_layout);
        saveButton = (TextView) findViewById(R.id.autorecharge_save_btn);
        serviceTitle = (TextView) findViewById(R.id.autorecharge_service_title);
        thresholdTitle = (TextView) findViewById(R.id.autorecharge_treshhold_title);
        amountTitle = (TextView) findViewById(R.id.autorecharge_amount_title);
        autorechargeSwitch = (SwitchCompat) findViewById(R.id.autorecharge_switch);
        serviceName = (TextView) findViewById(R.id.autorecharge_service_name);
        thresholdSum = (TextView) findViewById(R.id.autorecharge_treshhold_sum);
        amountSum = (TextView) findViewById(R.id.autorecharge_amount_sum);


        serviceLayout.setOnClickListener(this);
        thresholdLayout.setOnClickListener(this);
        amountLayout.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        UiHelper.applySwitchColors(autorechargeSwitch);
        // The colors are applied before the listener is attached, so styling the switch cannot
        // reach onSwitchChanged.
        autorechargeSwitch.setOnCheckedChangeListener(checkedListener);

    }

    private void setupTopBar() {
        ViewGroup topbar = (ViewGroup) findViewById(R.id.autorecharge_topbar_layout);
        TextView title = (TextView) topbar.findViewById(R.id.topbar_title_textview);
        title.setText(R.string.autorecharge_title);
        topbar.findViewById(R.id.back_icon).setOnClickListener(view -> onBackClicked(view));
    }

    private void onBackClicked(View view) {
        viewListener.onBack();
    }

    /**
     * Handles a change to the switch; it depends on both model and viewListener being set.
     */
    private void onSwitchChanged(CompoundButton compoundButton,
                                 boolean isChecked) {
        // Only changes the user makes by hand get past this check; a setChecked call from
        // onChange, updateAutorecharge or setSwitchEnabled also fires the listener but returns
        // here with no callback or submit.
        if (!compoundButton.isPressed()) {
            return;
        }
        // Detached while the branches run so that any setChecked they cause does not call back
        // into this method; it is attached again at the end.
        compoundButton.setOnCheckedChangeListener(null);
        if (isChecked) {
            // Turning the switch on marks the settings as edited; turning it off does not clear
            // the flag here.
            setModified(true);
        }
        // The branches are checked in order. With the switch on, zero accounts and 2 linked
        // accounts, onChooseLinkedAccount runs; with zero of both, onNoAccounts runs; the pin
        // check is reached only when accounts exist.
        boolean hasProductAndCard = model.getNobelAppCreditProduct() != null
                && model.getActiveCallingCard() != null;
        if (isChecked
                && model.getAccountsCount() == 0
                && model.getTotalLinkAccountCount() > 0) {
            viewListener.onChooseLinkedAccount();
        } else if (isChecked
                && model.getAccountsCount() == 0) {
            viewListener.onNoAccounts();
        } else if (isChecked && hasProductAndCard&&
                !model.getNobelAppCreditProduct().getPin().equalsIgnoreCase(model.getActiveCallingCard().getPin())) {
                viewListener.onActiveCardMismatch();
        } else if (!isChecked) {
            // submit only if autorecharge is currently enabled, else just reset the view
            if (model.isAutoRechargeEnabled()) {
                // submitAutorecharge reads the switch, which is now off, so this sends
                // enabled=false together with the model's current threshold and amount.
                updateAutorecharge(false);
            } else {
                // Recharge was never saved as on, so the rows are only greyed out and reset to the
                // default sums of 10 and 20.
                setChildrenEnabled(false);
                setDefaultAmounts();
            }
        } else {
            // Switch on with accounts and no pin conflict only unlocks the rows; nothing is sent
            // until save is pressed.
            setChildrenEnabled(true);
        }
        // The save button follows the switch in every branch, including those that only raise a
        // callback.
        saveButton.setEnabled(isChecked);

        compoundButton.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * The enabled flag comes from the switch, threshold and amount come from the model, and
     * currency and key come from the selected account. For example, a checked switch with
     * threshold 10 and amount 20 produces Autorecharge(20, true, currency, 10, key).
     */
    private void submitAutorecharge() {
        LinkedAccount account = model.getSelectedAccount();
        if (account != null) {
            boolean enabled = autorechargeSwitch.isChecked();
            int threshold = model.getThreshold();
            int amount = model.getAmount();
            String currency = account.getCurrency();
            String accountId = account.getUniqueKey();
            Autorecharge autorecharge = new Autorecharge(amount, enabled, currency, threshold, accountId);
            viewListener.onSubmit(autorecharge);
        } else {
            // With no selected account, onSubmit is not called and only a debug line is logged.
            DebugLog.log("selected account was null");
        }
    }

    /**
     * Returns true only when the shared flag is set and the switch is on; a switched-off screen
     * never counts as modified.
     */
    public boolean isAutorechargeModified() {
        boolean autorechargeOnOff = autorechargeSwitch.isChecked();
        return PrefsUtil.getBooleanPref
                (NobelAppApplication.getInstance(),"PREF_AUTORECHARGE_MODIFFIED",false)
                && autorechargeOnOff;
    }

    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }



    public boolean isSwitchChecked() {
        return autorechargeSwitch.isChecked();
    }

    /**
     * The defaults are amount 20 and threshold 10; each label is the model's currency symbol
     * followed by the digits, for example the symbol plus "10".
     */
    public void setDefaultAmounts() {
        model.setAmount(20);
        model.setThreshold(10);
        thresholdSum.setText(model.getNobelAppCreditCurrencySymbol() + "10");
        amountSum.setText(model.getNobelAppCreditCurrencySymbol() + "20");
    }

    public void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }

    /**
     * Can only turn the save button on; it never turns it off.
     */
    public void enableSaveIfModified() {
        if (isAutorechargeModified()) {
            setSaveBtnEnabled(true);
        }
    }

    /**
     *
     * @param dataUpdating - whether the settings views stay enabled while the autorecharge is submitted
     */
    public void updateAutorecharge(boolean dataUpdating) {
        // When offline, the switch is set off in code (the pressed check keeps onSwitchChanged
        // from reacting), the rows and save are disabled, and nothing is sent. getContext() must
        // be a FragmentActivity for this cast.
        if (!FinancialBaseFragment.checkConnectivity((FragmentActivity) getContext())) {
            setChildrenEnabled(false);
            autorechargeSwitch.setChecked(false);
            saveButton.setEnabled(false);
        } else {
            // Save passes true so the rows stay enabled while sending; switching off passes false.
            // The flag is cleared before the submit.
            setChildrenEnabled(dataUpdating);
            showOverlay();
            setModified(false);
            submitAutorecharge();
        }
    }

    @Override
    public void onChange(int property) {
        // The property code is ignored; the sums, the service name (only if an account is
        // selected), the switch and the row state are all set again from the model on every
        // change.
        thresholdSum.setText(model.getNobelAppCreditCurrencySymbol() + model.getThreshold());
        amountSum.setText(model.getNobelAppCreditCurrencySymbol() + model.getAmount());
        LinkedAccount account = model.getSelectedAccount();
        if (account != null) {
            serviceName.setText(account.getUsername());
        }
        boolean autoRecharge = model.isAutoRechargeEnabled();
        // Set in code, so onSwitchChanged returns early and does not submit.
        autorechargeSwitch.setChecked(autoRecharge);
        setChildrenEnabled(autoRecharge);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //choose service
            case R.id.autorecharge_service_layout:
                viewListener.onChooseService();
                break;
            //set threshold
            case R.id.autorecharge_treshhold_layout:
                viewListener.onChooseThreshold();
                break;
            //set amount
            case R.id.autorecharge_amount_layout:
                viewListener.onChooseAmount();
                break;
            case R.id.autorecharge_save_btn:
                // Clears the flag before updateAutorecharge, which clears it again if connectivity
                // is present.
                setModified(false);
                updateAutorecharge(true);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        // The top bar and child views are wired once the XML is inflated; the model and listener
        // arrive later through the setters.
        super.onFinishInflate();
        setupTopBar();
        bindViews();
    }


    public void setModel(AutorechargeModel model) {
        this.model = model;
        // Only registers for later changes; nothing is drawn until the model next reports one.
        model.addListener(this);
    }

    public void setModified(boolean modified){
        // Written under the same preference key that AutorechargeSumPickerLayout sets when a
        // different sum is picked, so the flag is shared by both screens.
        PrefsUtil.putBooleanPref(getContext(),"PREF_AUTORECHARGE_MODIFFIED",modified);
    }

    public void setSaveBtnEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    /**
     * Sets the checked state, not the enabled state, and sets the save button to match; the
     * handler ignores it because the switch is not pressed.
     */
    public void setSwitchEnabled(boolean enabled) {

        autorechargeSwitch.setChecked(enabled);
        setSaveBtnEnabled(enabled);
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public interface ViewListener {
        void onBack(); // on back clicked

        void onActiveCardMismatch(); // switch turned on while the credit product's pin differs from the active card's

        void onSubmit(Autorecharge autorecharge); // autorecharge is ready to be submitted

        void onChooseService(); // service row clicked

        void onChooseLinkedAccount(); // switch turned on with no accounts but linked ones available

        void onNoAccounts(); // switch turned on with no accounts

        void onChooseThreshold(); // set threshold

        void onChooseAmount(); // set amount
    }
}
