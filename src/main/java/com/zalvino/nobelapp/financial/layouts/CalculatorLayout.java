/*
 * Drives the money-transfer calculator screen. It finds its child views once inflation finishes,
 * listens to a TransferModel, and redraws amounts, fee, rate, delivery date, region, country and
 * currency whenever the model reports a change code. Partition code 901 always addresses fromPart
 * and 902 always addresses toPart in the helper methods. Taps on the two parts, the buttons and
 * the currency picker are passed to the CalculatorListener, which handles picks, refreshes and
 * continuing. setViewListener must be called before setModel, because setModel binds both parts to
 * the listener's host activity and registers this layout with the model.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.formatting.DateUtils2;
import com.zalvino.nobelapp.formatting.RegionUtils;
import com.zalvino.nobelapp.financial.fragments.CalculatorFragment;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.callbacks.TransferModel;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.Currency;
import com.zalvino.nobelapp.financial.pojos.Limits;
import com.zalvino.nobelapp.financial.pojos.Region;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.views.BottomSelector;
import com.zalvino.nobelapp.financial.views.CalculatorPart;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.ArrayList;

/**
 * The model pushes change codes into onChange, and clicks from the continue button, the
 * delivery-time row, the fee row and the picker's dismissal all arrive at onClick.
 */
public class CalculatorLayout extends RelativeLayout implements OnChangeListener<TransferModel>, View.OnClickListener{


    private TextView totalText, rateText, deliveryDateText, continueButton, feeText, discountText;
    private TransferModel model;
    private BottomSelector currencyPicker;
    private CalculatorPart fromPart;
    private CalculatorPart toPart;
    private CalculatorFragment.CalculatorListener viewListener;
    private LinearLayout deliveryTimeLayout;
    private AppCompatImageView feeInfo;
    private RelativeLayout feeLayout;
    /**
     * True only from code 1005 until the 1013 step finishes. While it is set, each step in
     * onChange runs on into the next step instead of returning.
     */
    private boolean reloading = false;

    public CalculatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears per-part state on both amount parts. It is called before a successful fee is redrawn,
     * and on code 1014 when the transfer has no failures.
     */
    private void resetPartsState(){
        fromPart.reset();
        toPart.reset();
    }

    /**
     * Shared by both parts' onSumDone. If the currency picker is open, finishing a sum only closes
     * it; otherwise it asks the listener for a refresh.
     */
    private void handleBack(){
        if(currencyPicker.isPanelVisible()){
            setPanelVisible(false);
        }else{
            viewListener.onRefreshRequested();
        }
    }

    /**
     * Runs from onFinishInflate, so every findViewById here sees the inflated children. The
     * listeners installed here read viewListener only when they fire, so it may be set afterwards.
     */
    private void initViews(){
        toPart = (CalculatorPart) findViewById(R.id.calc_to_part);
        fromPart = (CalculatorPart) findViewById(R.id.calc_from_part);
        deliveryTimeLayout = (LinearLayout) findViewById(R.id.calc_delivery_time_layout);
        deliveryDateText = (TextView) deliveryTimeLayout.findViewById(R.id.calc_delivery_date_txt);
        totalText = (TextView) findViewById(R.id.calc_total_text);
        feeText = (TextView) findViewById(R.id.calc_fee_text);
        rateText = (TextView) findViewById(R.id.calc_rate_text);
        discountText = (TextView) findViewById(R.id.calc_discount_text);
        continueButton = (TextView) findViewById(R.id.calc_btn_continue);
        feeInfo = (AppCompatImageView) findViewById(R.id.calc_fee_info);
        feeLayout = (RelativeLayout) findViewById(R.id.calc_fee_layout);
        fromPart.setListener(new CalculatorPart.Listener() {
            @Override
            public void onCurrencyClicked() {
                // Opens the picker only if the connectivity check passes. Partition 901 makes the
                // picker list the from currencies and routes the chosen item back as partition
                // 901.
                if (FinancialBaseFragment.checkConnectivity((FragmentActivity) getContext())) {
                    showCurrencyPicker(901);
                    setSelectorEnabled(true);
                }
            }
            @Override
            public void onRegionClicked() {
                viewListener.onRegionPickRequested(9005);
            }
            @Override
            public void onSumDone() {
                handleBack();
            }
            @Override
            public void onCountryClicked() {
                viewListener.onCountryPickRequested(9003);
            }
        });
        // Mirrors the from listener using partition 902 and request code 9004. A country tap on
        // this side shows the mobile money info dialog rather than a picker.
        toPart.setListener(new CalculatorPart.Listener() {
            @Override
            public void onCurrencyClicked() {
                if (FinancialBaseFragment.checkConnectivity((FragmentActivity) getContext())) {
                    showCurrencyPicker(902);
                    setSelectorEnabled(true);
                }
            }
            @Override
            public void onRegionClicked() {
                viewListener.onCountryPickRequested(9004);
            }
            @Override
            public void onSumDone() {
                handleBack();
            }
            @Override
            public void onCountryClicked() {
                String info = NobelAppApplication.getInstance().getString(R.string.mobile_money_info);
                FinancialBaseFragment.showFragmentError(viewListener.getHostFragment(),
                        R.string.financial_mobile_money, info, -1);
            }
        });
        continueButton.setOnClickListener(this);
        deliveryTimeLayout.setOnClickListener(this);
        feeLayout.setOnClickListener(this);
        // The picker reports its dismissal to this layout's onClick.
        currencyPicker = (BottomSelector) findViewById(R.id.calc_currency_picker_layout);
        currencyPicker.setOnDismissListener(this);
    }


    /**
     * Called from the picker's item click. It first passes true to setPanelVisible, then forwards
     * the chosen Currency along with the partition captured when the picker was opened.
     */
    private void onCurrencyPicked(final int partition, Object object) {
        setPanelVisible(true);
        Currency item = (Currency) object;
        viewListener.onCurrencySelected(partition, item);
    }
    private void setCountryEnabled(boolean enabled, int partition) {
        switch (partition) {
            case 901:
                fromPart.setCountryEnabled(enabled);
                break;
        }

    }

    /**
     * Like the currency and region setters below, this routes a flag to one part by partition
     * code, and codes other than 901 and 902 are ignored.
     */
    private void setCountryVisibility(boolean visible, int partition) {
        switch (partition) {
            case 901:
                fromPart.setCountryVisibility(visible);
                break;
            case 902:
                toPart.setCountryVisibility(visible);
                break;
        }
    }

    private void setCurrencyEnabled(boolean enabled, int partition) {
        switch (partition) {
            case 901:
                fromPart.setCurrencyEnabled(enabled);
                break;
            case 902:
                toPart.setCurrencyEnabled(enabled);
                break;
        }
    }

    private void setRegionEnabled(boolean enabled, int partition) {
        switch (partition) {
            case 901:
                fromPart.setRegionEnabled(enabled);
                break;
            case 902:
                toPart.setRegionEnabled(enabled);
                break;
        }

    }

    /**
     * Builds a limit message for the side named by what. An amount below the minimum or above the
     * maximum quotes that limit with the side's currency ISO code; an amount within the limits
     * gets the invalid-amount text. Example: with minAmountFrom 10 and a from amount of 5, the
     * min-sum message for 10 appears under fromPart. Returns silently when the model has no
     * limits.
     */
    private void showLimitError(String what){
        Limits limits = model.getLimits2();
        if(limits == null){
            DebugLog.log("Limits are null 1");
            return;
        }
        // Any value other than fromAmount (compared ignoring case) puts the error under toPart.
        int side = "fromAmount".equalsIgnoreCase(what)? 901 : 902;

        // Stays the general error only when what matches neither case below.
        String message = getContext().getString(R.string.general_error);
        switch (what){
            case "fromAmount":
                Currency currency = model.getSelectedCurrency(901);
                double amount = getAmount(901);

                if(amount < limits.getMinAmountFrom()) {
                    message = getContext().getString(R.string.financial_min_sum, limits.getMinAmountFrom(),
                            currency.getIso());
                }else if(amount > limits.getMaxAmountFrom()){
                    message = getContext().getString(R.string.financial_max_sum, limits.getMaxAmountFrom(),
                            currency.getIso());
                }else{
                    message = getContext().getString(R.string.financial_invalid_amount);
                }
                break;
            case "toAmount":
                currency = model.getSelectedCurrency(902);
                amount = getAmount(902);

                if(amount < limits.getMinAmountTo()) {
                    message = getContext().getString(R.string.financial_min_sum, limits.getMinAmountTo(), currency.getIso());
                }else if(amount > limits.getMaxAmountTo()){
                    message = getContext().getString(R.string.financial_max_sum, limits.getMaxAmountTo(), currency.getIso());
                }else{
                    message = getContext().getString(R.string.financial_invalid_amount);
                }
                break;
            default:
                DebugLog.log("showError unknown");
        }

        showError(side, message);
    }


    /**
     * Checks in order and stops at the first failure. A blank country while the from country is
     * enabled flags the country field. A missing fee, or one with failures, fails without a new
     * message. A zero amount on either side shows an invalid-field error under that side. Only the
     * country check clears its own error when it passes.
     */
    public boolean isValid() {
        if(fromPart.isCountryEnabled() && AppUtils.isBlank(fromPart.getCountry())){
            fromPart.setCountryError(true);
            return false;
        }
        fromPart.setCountryError(false);
        Transfer fee = model.getTransfer2();
        boolean valid = fee != null && fee.getFailureCount() == 0;
        if(!valid) return false;
        if(getAmount(901) == 0){
            showError(901, getContext().getString(R.string.invalied_field));
            return false;
        }
        if(getAmount(902) == 0){
            showError(902, getContext().getString(R.string.invalied_field));
            return false;
        }
        return valid;
    }

    /**
     * Returns 0 for an unknown partition, which is the value isValid treats as an empty amount.
     */
    public double getAmount(int partition){
        switch (partition){
            case 901:
                return fromPart.getAmount();
            case 902:
                return toPart.getAmount();
        }
        return 0;
    }

    /**
     * Passes the flag straight to hidePanel. Before that, it turns the SendMoneyActivity back
     * button on when the flag is true or the picker was shown by the user; otherwise the back
     * button is left as it is.
     */
    public void setPanelVisible(boolean enabled) {
        if (((currencyPicker.isShownByUser()) || enabled)
                && viewListener.getHostActivity() instanceof SendMoneyActivity)
            ((SendMoneyActivity) viewListener.getHostActivity()).setBackButtonEnabled(true);
        currencyPicker.hidePanel(enabled);
    }

    /**
     * Loads the picker with the partition's currency list and title, and replaces its item
     * listener, so the most recent call decides which side a pick updates. An unknown partition
     * passes a null list and title -1.
     */
    public void showCurrencyPicker(final int partition) {
        ArrayList<Currency> currencies = null;
        int title = -1;
        switch (partition) {
            case 902:
                currencies = model.getCurrencies(902);
                title = R.string.financial_select_to_currency;
                break;
            case 901:
                currencies = model.getCurrencies(901);
                title = R.string.financial_select_from_currency;
                break;
        }
        currencyPicker.showCurrencies(currencies, title);
        currencyPicker.setOnItemClickListener(object -> onCurrencyPicked(partition, object));
    }

    public boolean isPickerShowing() {
        return currencyPicker.isPanelVisible();
    }

    @Override
    public void onChange(int code) {
        // While reloading (1005) every step falls through to the next one until 1013 ends the reload
        switch (code) {
            case 1005:
                reloading = true;
                // fall through
            case 1006:
                Transfer fee = model.getTransfer2();

                // A failed fee shows the limit error for the side given by model.getDirection()
                // and keeps the displayed values. During a reload the chain still continues below.
                if (fee.getFailureCount() > 0){
                    DebugLog.log("fee.getFailureCount() > 0 -- ERROR");
                    showLimitError(model.getDirection());
                } else {
                    // Both parts are cleared before the new amounts are written into them.
                    resetPartsState();
                    // Select currency to show the fee
                    Currency from = model.getSelectedCurrency(901);
                    Currency to = model.getSelectedCurrency(902);
                    // Selected amount
                    double fromAmount = fee.getFromAmount();
                    double feeValue = fee.getFees();
                    double discount = fee.getDiscount();
                    double totalToPay = fee.getTotalToPay();
                    // Display
                    int title = viewListener.getHostActivity() instanceof SendMoneyActivity ?
                            R.string.financial_fee_2 : R.string.financial_fee_0;
                    feeText.setText(Html.fromHtml(getContext().getString(title, feeValue, from.getIso())));
                    totalText.setText(Html.fromHtml(getContext().getString(R.string.financial_fee_3, totalToPay, from.getIso())));
                    rateText.setText(Html.fromHtml(getContext().getString(R.string.financial_exchange_rate_2,
                            from.getIso(), fee.getExchangeRate(), to.getIso())));
                    // The fee row grows to 130 dp to fit the discount line when the discount is
                    // above zero, and is 100 dp otherwise. setLayoutParams is needed for the new
                    // height to take effect.
                    ViewGroup.LayoutParams params = feeLayout.getLayoutParams();
                    if (discount > 0){
                        params.height = AppUtils.dpToPixels(130);
                        this.discountText.setVisibility(VISIBLE);
                        this.discountText.setText(Html.fromHtml(getContext().getString(R.string.financial_fee_discount, discount, from.getIso())));
                    }else{
                        params.height = AppUtils.dpToPixels(100);
                        this.discountText.setVisibility(GONE);
                    }
                    feeLayout.setLayoutParams(params);
                    feeInfo.setVisibility(VISIBLE);

                    // Both parts are overwritten with the Transfer's amounts, not the typed input.
                    fromPart.setAmount(fromAmount);
                    toPart.setAmount(fee.getToAmount());

                    // Display delivery date in the text format
                    String partition = model.getSelectedRegion(901) != null?
                            model.getSelectedRegion(901).getPartition() : null;
                    // When no from region is selected, a null partition is passed to the delivery
                    // date lookup.
                    String deliveryDateStr = DateUtils2.getDeliveryDate(partition, model.getTransfer2());
                    deliveryDateText.setText(deliveryDateStr);

                    // The mobile-money-only note replaces the to country text, with an info arrow.
                    // It is not shown when the model shows a save button.
                    if(model.getTransfer2().isOnlyMobileMoney() && !model.isSaveButton()){
                        setCountryVisibility(true, 902);
                        toPart.setCountryArrowRes(R.drawable.ic_info_orange);
                        toPart.setCountry(Html.fromHtml(getContext().getString(R.string.mobile_money_only)));
                    }else{
                        setCountryVisibility(false, 902);
                    }
                }
                // Outside a reload, code 1006 stops here.
                if(!reloading) return;
                // fall through
            case 1029:
                // The from region is selectable only when there is more than one region and no
                // saved partition. A missing region shows an empty name, and a flag id of -1 falls
                // back to the globe.
                setRegionEnabled(model.getRegionCount(901) > 1 &&
                        AppUtils.isBlank(RegionUtils.getSavedPartition()), 901);
                // region might be null
                Region region = model.getSelectedRegion(901);
                fromPart.setRegion(region != null? region.getShortName(): "");
                int flag = model.getPartitionFlagResId(901) != -1 ?
                        model.getPartitionFlagResId(901) : R.drawable.globe;
                fromPart.setRegionFlag(flag);
                if(!reloading) return;
                // fall through
            case 1010:
                fromPart.setCountryError(false);

                flag = model.getCountryFlagResId(901);
                flag = flag == -1 ? R.drawable.globe : flag;
                fromPart.setCountryFlag(flag);

                Country selected = model.getSelectedCountry(901);
                region = model.getSelectedRegion(901);
                // The from country row appears only when both a country and a region are selected
                // and the region allows country selection. It is enabled only when there is more
                // than one from country.
                boolean countryVisible = selected != null && region != null
                        && region.hasCountrySelection();
                if(countryVisible){
                    setCountryVisibility(true, 901);
                    fromPart.setCountry(selected.getName());
                    setCountryEnabled(model.getCountryCount(901) > 1, 901);
                }else {
                    setCountryVisibility(false, 901);
                }

                if(!reloading) return;
                // fall through
            case 1012:
                // On the to side, the region slot shows the selected country's ISO2 code and flag.
                // Whether it is enabled depends on the number of to countries.
                setRegionEnabled(model.getCountryCount(902) > 1, 902);
                int flagTo = model.getCountryFlagResId(902);
                flagTo = flagTo == -1 ? R.drawable.globe : flagTo;
                toPart.setRegionFlag(flagTo);
                Country toCountry = model.getSelectedCountry(902);
                if (toCountry != null) {
                    toPart.setRegion(toCountry.getIso2());
                }
                if(!reloading) return;
                // fall through
            case 1011:
                // Each currency button is enabled only when its side has more than one currency. A
                // null selection keeps the previous text.
                setCurrencyEnabled(model.getCurrencyCount(901) > 1, 901);
                Currency fromCurrency = model.getSelectedCurrency(901);
                if (fromCurrency != null) {
                    fromPart.setCurrency(fromCurrency.getIso());
                }
                if(!reloading) return;
                // fall through
            case 1013:
                setCurrencyEnabled(model.getCurrencyCount(902) > 1, 902);
                Currency toCurrency = model.getSelectedCurrency(902);
                if (toCurrency != null) {
                    toPart.setCurrency(toCurrency.getIso());
                }
                // Last step of the chain. Clearing reloading here makes later single-code calls
                // return after their own step. The flags on both parts are made visible only once
                // this step has run.
                reloading = false;
                fromPart.setFlagsVisible(true);
                toPart.setFlagsVisible(true);
                break;

            // Unlike 1006, a transfer without failures here only clears the parts and redraws no
            // values.
            case 1014:
                if (model.getTransfer2().getFailureCount() > 0) {
                    showLimitError(model.getDirection());
                    return;
                }
                resetPartsState();
                break;
            case 1015:
                // The button label always follows the model. In save-button mode the delivery row
                // and the to country are also hidden.
                continueButton.setText(model.getButtonLabel());
                if(model.isSaveButton()){
                    deliveryTimeLayout.setVisibility(GONE);
                    setCountryVisibility(false, 902);
                }

                break;
            case 1016:
                // Applies the model's single enabled flag to every selector on both sides.
                boolean enabled = model.getEnabled();
                setRegionEnabled(enabled, 901);
                setRegionEnabled(enabled, 902);
                setCountryEnabled(enabled, 901);
                setCountryEnabled(enabled, 902);
                setCurrencyEnabled(enabled, 901);
                setCurrencyEnabled(enabled, 902);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until setViewListener has been called.
        if (viewListener != null) {
            switch (view.getId()) {
                case R.id.calc_delivery_time_layout:
                    String info = NobelAppApplication.getInstance().getString(R.string.delivery_date_description);
                    FinancialBaseFragment.showFragmentError(viewListener.getHostFragment(),
                            R.string.delivery_date_title, info, -1);
                    break;
                case R.id.calc_btn_continue:
                    viewListener.onContinueClicked();
                    break;
                // The bottom_black_panel id closes the panel by passing false to setPanelVisible.
                case R.id.bottom_black_panel:
                    setPanelVisible(false);
                    break;
                case R.id.calc_fee_layout:
                    BaseActivity.showDialogForFragment(viewListener.getHostFragment(),
                            R.string.fee_as_low_as, R.string.gen_ok, -1);
                    break;
            }
        }
    }


    /**
     * The constructor runs before the children exist, so view wiring waits until here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Passing false disables the SendMoneyActivity back button; passing true leaves it unchanged.
     * The flag is then passed to showPanel.
     */
    public void setSelectorEnabled(boolean enabled){
        if( !enabled && viewListener.getHostActivity() instanceof SendMoneyActivity)
            ((SendMoneyActivity) viewListener.getHostActivity()).setBackButtonEnabled(false);
        currencyPicker.showPanel(enabled);
    }

    /**
     * Exactly one part gets the error flag, and both receive the message. 901 marks fromPart and
     * clears toPart; any other partition does the reverse. Example: showError(902, msg) calls
     * fromPart.setSumError(false, msg) and toPart.setSumError(true, msg).
     */
    public void showError(int partition, String message){
        boolean fromError = partition == 901;
        fromPart.setSumError(fromError, message);
        toPart.setSumError(!fromError, message);
    }


    /**
     * Must come after inflation and setViewListener, because it reads the listener's host activity
     * and uses both parts. Registering with the model here is what lets later change codes reach
     * onChange.
     */
    public void setModel(TransferModel model) {
        this.model = model;
        this.model.addListener(this);
        fromPart.bindFragment(this.model, viewListener.getHostActivity());
        toPart.bindFragment(this.model, viewListener.getHostActivity());
    }

    public void setViewListener(CalculatorFragment.CalculatorListener listener){
        this.viewListener = listener;
    }
}
