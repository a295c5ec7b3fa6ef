/*
 * Shows the mobile-data and access-number call options, plus a text describing the selected access
 * number and its surcharge. The model drives the display: onChange redraws one part per change
 * code, and each switch redraw detaches its listener so that only user presses reach
 * HomeFragListener. Tapping the text asks the listener for a number change. setModel must follow
 * inflation; it registers this view as a listener and does a full refresh.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.CurrencyObject;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.CallSettingsHomeFragModel;

import java.text.DecimalFormat;

public class CallSettingsHomeFragLayout extends LinearLayout implements OnChangeListener<CallSettingsHomeFragModel> {

    private HomeFragListener viewListener;

    private CallSettingsHomeFragModel model;

    private SwitchCompat mobileDataSwitch, accessNumberSwitch;
    private TextView accessNumberText;

    /**
     * Tapping the access-number text asks the host to pick a different number.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewListener != null) {
                viewListener.onNumberChangeRequested();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mobileDataListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed filters out programmatic changes, so only user toggles are reported.
            if (buttonView.isPressed()) {
                if (viewListener != null) {
                    viewListener.onMobileDataToggled(isChecked);
                }
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener accessNumberListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (buttonView.isPressed()) {
                if (viewListener != null) {
                    viewListener.onAccessNumberToggled(isChecked);

                    // Visibility is read back from the model right after the listener call, so it
                    // reflects whatever the host stored by then.
                    accessNumberText.setVisibility(model.isAccessNumberEnabled() ? View.VISIBLE : View.GONE);
                }
            } else {
                // A non-user change that turns the switch on is put back to off. Model-driven
                // updates avoid this because updateAccessNumberSwitch detaches this listener
                // first.
                if (isChecked) {
                    accessNumberSwitch.setChecked(false);
                }
            }
        }
    };

    private DecimalFormat numberFormat;

    public CallSettingsHomeFragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // At most two decimals and none for whole values, in the default locale's style; e.g. 2.0
        // shows as "2" and 1.256 as "1.26".
        numberFormat = new DecimalFormat();
        numberFormat.setMinimumFractionDigits(0);
        numberFormat.setMaximumFractionDigits(2);
    }

    /**
     * Builds the text: a two-line prompt when no number is selected, otherwise a change label, the
     * number and a colored surcharge line.
     */
    private void updateAccessNumberText() {
        if (model.getAccessNumber() == null) { // no number selected
            String choose = getContext().getString(R.string.dialpad_choose_no) + "\n"
                    + getContext().getString(R.string.dialpad_tap_choose);

            accessNumberText.setText(choose);
        } else {
            String accessNumberSelected = getContext().getString(R.string.dialpad_change_no) + "\n";
            accessNumberSelected += model.getAccessNumber().getPhoneNumber() + "\n";

            AccessNumber accessNumber = model.getAccessNumber();

            int colorForWord;
            String word = "";

            // A surcharge counts only when both rate and currency are non-null and non-empty.
            // Otherwise the last line says there is no surcharge, in green.
            if (accessNumber.getSurchargeRate() != null && accessNumber.getSurchargeCurrency() != null
                    && !accessNumber.getSurchargeRate().equalsIgnoreCase("") && !accessNumber.getSurchargeCurrency().equalsIgnoreCase("")) { // if surcharge exists
                colorForWord = getContext().getResources().getColor(R.color.gen_orange);

                // The currency record is looked up by the surcharge currency key; its fraction
                // code or symbol labels the rate below.
                CurrencyObject currencyObject = NobelAppManager.getInstance().getAccountRepository().getDatabase()
                        .getCurrencyByKey(accessNumber.getSurchargeCurrency());

                double surchargeRateTemp = AppUtils.parseDoubleOrZero(accessNumber.getSurchargeRate());

                if (surchargeRateTemp < 1) { // below one unit, show the rate in the fractional currency
                    // e.g. rate "0.25" is shown as 25 with the fraction code per minute, while
                    // "1.5" falls to the else branch and shows 1.5 with the currency symbol.
                    word = getContext().getString(R.string.surcharge) + ": " + numberFormat.format(surchargeRateTemp * 100)
                            + " " + currencyObject.getFractionCode() + "/min";
                } else { // treats surcharge as usual
                    word = getContext().getString(R.string.surcharge) + ": ";
                    word += numberFormat.format(surchargeRateTemp) + " " + currencyObject.getSymbol() + "/min";
                }
            } else {
                colorForWord = getContext().getResources().getColor(R.color.financial_green);

                word = getContext().getString(R.string.no_surcharge);
            }

            accessNumberSelected += word;

            Spannable spannable = new SpannableString(accessNumberSelected);
            // The color span covers only the trailing surcharge line; its start is the total
            // length minus the word's length.
            spannable.setSpan(new ForegroundColorSpan(colorForWord), accessNumberSelected.length() - word.length(),
                    accessNumberSelected.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            accessNumberText.setText(spannable);
        }
    }

    private void updateAccessNumberSwitch() {
        // The listener is off while syncing; otherwise a model value of true would look like a
        // non-user change and force the switch back off.
        accessNumberSwitch.setOnCheckedChangeListener(null);
        accessNumberSwitch.setChecked(model.isAccessNumberEnabled());
        accessNumberSwitch.setOnCheckedChangeListener(accessNumberListener);

        accessNumberText.setVisibility(model.isAccessNumberEnabled() ? View.VISIBLE : View.GONE);
    }

    private void updateMobileDataSwitch() {
        mobileDataSwitch.setOnCheckedChangeListener(null);
        mobileDataSwitch.setChecked(model.isMobileDataEnabled());
        mobileDataSwitch.setOnCheckedChangeListener(mobileDataListener);
    }

    private void refreshAll() {
        updateMobileDataSwitch();
        updateAccessNumberSwitch();
        updateAccessNumberText();
    }

    @Override
    public void onChange(int changeCode) {
        // 1 redraws the mobile-data switch, 2 the access-number switch and text visibility, 3 the
        // access-number text. Any other code redraws all three.
        switch (changeCode) {
            case 1:
                updateMobileDataSwitch();
                break;
            case 2:
                updateAccessNumberSwitch();
                break;
            case 3:
                updateAccessNumberText();
                break;
            default:
                refreshAll();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mobileDataSwitch = findViewById(R.id.dialog_call_options_mobile_data_switch);

        accessNumberSwitch = findViewById(R.id.dialog_call_options_access_number_switch);

        accessNumberText = findViewById(R.id.dialog_call_options_access_number_txt);

        accessNumberText.setOnClickListener(clickListener);

        mobileDataSwitch.setOnCheckedChangeListener(mobileDataListener);
        accessNumberSwitch.setOnCheckedChangeListener(accessNumberListener);

        UiHelper.applySwitchColors(mobileDataSwitch);
        UiHelper.applySwitchColors(accessNumberSwitch);
    }

    public void setModel(CallSettingsHomeFragModel model) {
        this.model = model;
        model.addListener(this);

        // initial visibility of access number text
        accessNumberText.setVisibility(this.model.isAccessNumberEnabled() ? View.VISIBLE : View.GONE);

        refreshAll();
    }

    public void setViewListener(HomeFragListener viewListener) {
        this.viewListener = viewListener;
    }

    public interface HomeFragListener {

        void onMobileDataToggled(boolean isMobileDataOn);

        void onAccessNumberToggled(boolean isAccessNumberOn);

        void onNumberChangeRequested();
    }
}
