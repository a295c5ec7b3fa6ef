/*
 * Drives a scrolling form where the receiving method is chosen from bank transfer, cash pickup or
 * mobile money, each with its own list of dynamic fields, plus a price box that shows fee,
 * exchange rate and amount errors. The presenter pushes numeric change codes into onChange, which
 * routes them to routines that enable tabs, rebuild or refresh the field lists, fill option lists
 * and update the price box. Clicks on the tabs and on the price box come back through onClick. The
 * presenter holds the shared state: the selected method, the field lists and the transfer. The
 * view listener receives requests for fees, rates, limits and promotions, plus navigation actions.
 * setModel and setViewListener must both be called before any change code or click arrives, since
 * both are used without null checks.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.adapters.DynamicFormAdapter;
import com.zalvino.nobelapp.financial.fragments.ReceivingMethodFragment;
import com.zalvino.nobelapp.callbacks.ReceivingPresenter;
import com.zalvino.nobelapp.sorting.NameComparator;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.formatting.SnackbarUtils;
import com.zalvino.nobelapp.financial.viewholders.ButtonViewHolder;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.BankBranch;
import com.zalvino.nobelapp.financial.pojos.Currency;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.Limits;
import com.zalvino.nobelapp.financial.pojos.MobileMoney;
import com.zalvino.nobelapp.financial.pojos.PickupLocation;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.views.BottomCalculator;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

/**
 Container for the receiving method tabs, their dynamic field lists and the price box.
 */
public class ReceivingMethodLayout extends NestedScrollView implements OnChangeListener<ReceivingPresenter>, View.OnClickListener {

    /**
     * Always this view itself; it is handed to PayMethodLayout.scrollToRecycler when jumping to a
     * list with an invalid field.
     */
    private NestedScrollView rootView;
    /**
     * Last fee-change snackbar; it is passed back into SnackbarUtils.showFinancialSnackbar, which
     * returns the one to keep, and is dismissed by dismissSnackbar.
     */
    private Snackbar snackbar;
    /**
     * One list per receiving method; only the list of the selected tab is visible, and each gets a
     * fresh DynamicFormAdapter from setupList whenever its fields are rebuilt.
     */
    private EmptyRecyclerView bankList;
    private EmptyRecyclerView cashList;
    private EmptyRecyclerView mobileList;
    /**
     * Presenter holding the selected receiving method (a tab view id, or -1 when none), the field
     * lists per method and the transfer; set through setModel.
     */
    private ReceivingPresenter model;
    /**
     * Receives requests for fees, rates, limits and promotions, as well as user actions; it is
     * also attached to every adapter setupList creates, so it must be set before any list is
     * built.
     */
    private ReceivingMethodFragment.ReceivingMethodListener viewListener;
    /**
     * Price box at the bottom; its continue, edit, fee title and fee info clicks all route to
     * onClick.
     */
    private BottomCalculator priceBox;
    /**
     * Tab strip shown when more than one method is available; tabTitle replaces it when exactly
     * one is.
     */
    private LinearLayout tabsLayout;
    private TextView tabTitle;
    private TextView bankTab;
    private TextView cashTab;
    private TextView mobileTab;

    /**
     * Runs during layout inflation; child views are not looked up until onFinishInflate.
     */
    public ReceivingMethodLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = this;
    }

    /**
     Disables tabs and hides data.
     @param tabs tabs that should be disabled
     */
    private void disableAndHideTabs(View... tabs) {
        // Matches on the view id, so any view whose id is not one of the three tab ids is ignored.
        // Disabling a tab also hides its list, whereas enableTab leaves visibility to selectTab.
        for (View t : tabs) {
            switch (t.getId()) {
                case R.id.receiving_method_bank:
                    bankTab.setEnabled(false);
                    bankList.setVisibility(View.GONE);
                    break;
                case R.id.receiving_method_cash:
                    cashTab.setEnabled(false);
                    cashList.setVisibility(View.GONE);
                    break;
                case R.id.receiving_method_mobile:
                    mobileTab.setEnabled(false);
                    mobileList.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     Enables the given tab.
     @param tab tab that shall be enabled.
     */
    private void enableTab(View tab) {
        // Only the enabled state changes; list visibility is left to selectTab.
        switch (tab.getId()) {
            case R.id.receiving_method_bank:
                bankTab.setEnabled(true);
                break;
            case R.id.receiving_method_cash:
                cashTab.setEnabled(true);
                break;
            case R.id.receiving_method_mobile:
                mobileTab.setEnabled(true);
                break;
        }
    }


    /**
     Find view resources
     */
    private void bindViews() {
        // Runs from onFinishInflate, once the inflated children exist; every field set here is
        // later used without null checks, so these ids must be present in the layout.
        tabsLayout = findViewById(R.id.receiving_method_tabs);
        tabTitle = findViewById(R.id.receiving_method_tab);
        bankTab = findViewById(R.id.receiving_method_bank);
        cashTab = findViewById(R.id.receiving_method_cash);
        mobileTab = findViewById(R.id.receiving_method_mobile);
        bankList = findViewById(R.id.bank_details);
        cashList = findViewById(R.id.pickup_details);
        mobileList = findViewById(R.id.mobile_details);
        priceBox = findViewById(R.id.pricebox_layout);

        // This view handles all seven click sources in onClick, switching on the clicked view's
        // id.
        bankTab.setOnClickListener(this);
        cashTab.setOnClickListener(this);
        mobileTab.setOnClickListener(this);
        priceBox.setContinueClickListener(this);
        priceBox.setEditClickListener(this);
        priceBox.setFeeTitleClickListener(this);
        priceBox.setFeeInfoClickListener(this);
    }

    /**
     Set adapter for recycler view
     @param list recycler view list
     @param fields list of fields from presenter
     */
    private void setupList(RecyclerView list, ArrayList<DynamicField> fields) {
        // A new adapter is built on each call and replaces whatever the list had, so the old
        // adapter and its state are dropped.
        UiHelper.setupLinearLayout(list);
        // With nested scrolling off, this enclosing scroll view scrolls the whole form instead of
        // the list scrolling on its own.
        list.setNestedScrollingEnabled(false);
        DynamicFormAdapter adapter = new DynamicFormAdapter(fields);
        // The listener is captured at creation, so setViewListener must come before the first list
        // is built.
        adapter.setListener(viewListener);
        list.setAdapter(adapter);
    }

    /**
     Creates new list of fields and refreshes adapter for bank fields.
     */
    private void showBankDetails(Bank bank, boolean shouldRequestFees) {
        // The bank is stored on the presenter first, then its fields are built and shown.
        // updatePaymentMethods asks for fees, while change code 1008 rebuilds without asking.
        model.setToBankValue(bank);
        ArrayList<DynamicField> fields = model.buildBankFields(bank);
        setupList(bankList, fields);

        if (shouldRequestFees) {
            viewListener.onRequestFees();
        }
    }

    /**
     * Rebuilds the bank list's adapter from fields already loaded, without touching the presenter
     * or requesting fees.
     */
    private void refreshBankList(ArrayList<DynamicField> fields) {
        setupList(bankList, fields);
    }

    /**
     Creates and sets adapter for pickup list.
     */
    private void showPickupDetails(PickupLocation cashProvider, boolean requestExchangeRate) {
        // Same pattern as showBankDetails: store the pickup location, build and show its fields,
        // and request exchange rates only when asked. updatePaymentMethods asks; change code 1009
        // does not.
        model.setPickupLocation(cashProvider);
        ArrayList<DynamicField> fields = model.buildCashFields(cashProvider);
        setupList(cashList, fields);

        if (requestExchangeRate) {
            viewListener.onRequestExchangeRates();
        }
    }

    /**
     Refreshes pickup list adapter.
     */
    private void refreshPickupList(ArrayList<DynamicField> dynamicFields) {
        setupList(cashList, dynamicFields);
    }

    /**
     Prefills fields from transfer.

     Fields are prefilled only if they are empty.
     */
    private void prefillFromTransfer() {
        // Stays null for the cash tab, or when the selected method's source object is missing; in
        // either case nothing is refreshed at the end.
        RecyclerView list = null;
        int method = model.getReceivingMethod();
        switch (method) {
            case R.id.receiving_method_mobile:
                MobileMoney mobileTransfer = model.getMobileMoney();
                if (mobileTransfer != null) {
                    ArrayList<DynamicField> fields = model.getFields(R.id.receiving_method_mobile);
                    DynamicField field;

                    // Only blank fields are filled, so values the user already typed are kept.
                    // Both phone fields take the same number, and the field named bank gets the
                    // operator name.
                    field = DynamicFieldUtils.findFieldByName("phone", fields);
                    if (field != null && AppUtils.isBlank(field.getValue())) {
                        field.setValue(mobileTransfer.getPhoneNumber());
                    }

                    field = DynamicFieldUtils.findFieldByName("phone2", fields);
                    if (field != null && AppUtils.isBlank(field.getValue())) {
                        field.setValue(mobileTransfer.getPhoneNumber());
                    }

                    field = DynamicFieldUtils.findFieldByName("bank", fields);
                    if (field != null && AppUtils.isBlank(field.getValue())) {
                        field.setValue(mobileTransfer.getName());
                    }

                    list = mobileList;
                }
                break;
            case R.id.receiving_method_bank:
                // For the bank tab, the account type and number come from the transfer, again only
                // into blank fields.
                Transfer bankTransfer = model.getTransfer();
                if (bankTransfer != null) {
                    ArrayList<DynamicField> fields = model.getFields(R.id.receiving_method_bank);
                    DynamicField field;

                    field = DynamicFieldUtils.findFieldByName("accountType", fields);
                    if (field != null && AppUtils.isBlank(field.getValue())) {
                        field.setValue(bankTransfer.getBankAccountType());
                    }

                    field = DynamicFieldUtils.findFieldByName("accountNumber", fields);
                    if (field != null && AppUtils.isBlank(field.getValue())) {
                        field.setValue(bankTransfer.getToAccountNumber());
                    }

                    list = bankList;
                }
                break;
        }

        // Values were written into the field objects returned by getFields, so the existing
        // adapter is refreshed instead of being rebuilt.
        if (list != null) {
            DynamicFormAdapter adapter = (DynamicFormAdapter) list.getAdapter();
            if (adapter != null) {
                adapter.refresh(list);
            }
        }
    }

    /**
     Creates new list of fields and refreshes adapter for mobile fields.
     */
    private void showMobileDetails(MobileMoney mobileMoney, boolean requestTransferLimits) {
        // Stores the operator, builds and shows its fields, and requests transfer limits only when
        // asked. updatePaymentMethods asks; change code 1031 does not.
        model.setMobileMoney(mobileMoney);
        ArrayList<DynamicField> fields = model.buildMobileFields(mobileMoney);
        setupList(mobileList, fields);

        if (requestTransferLimits) {
            viewListener.onRequestTransferLimits();
        }
    }

    /**
     * Rebuilds the mobile list's adapter from fields already loaded, without requesting limits.
     */
    private void refreshMobileList(ArrayList<DynamicField> dynamicFields) {
        setupList(mobileList, dynamicFields);
    }

    /**
     Sets sorted options to a field of the dynamic form.
     @param list RecyclerView.
     @param options New options
     @param option Option name
     */
    private void applyOptions(RecyclerView list, ArrayList<PojoNameValue> options, String option) {
        // Does nothing if the list has no DynamicFormAdapter or no field named by option. For
        // example, change code 1032 on a bank form without a branch field leaves the options
        // unset.
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter instanceof DynamicFormAdapter) {
            @NonNull
            DynamicFormAdapter formAdapter = (DynamicFormAdapter) adapter;
            ArrayList<DynamicField> fields = formAdapter.getFields();
            int index = DynamicFieldUtils.indexOfField(option, fields);
            if (index != -1) {
                // Collections.sort reorders the passed list itself, so the caller's list is sorted
                // by NameComparator as a side effect.
                Collections.sort(options, new NameComparator());
                DynamicField bankField = fields.get(index);

                bankField.setOptions(options);
                // Only the changed row is redrawn.
                formAdapter.notifyItemChanged(index);
            }
        }
    }

    /**
     Selects tab and shows data.
     */
    private void selectTab(View view) {
        // Stores the choice on the presenter, marks only the chosen tab as activated and shows
        // only its list; a view with any other id changes nothing.
        switch (view.getId()) {
            case R.id.receiving_method_bank:
                model.setReceivingMethod(R.id.receiving_method_bank);

                bankTab.setActivated(true);
                cashTab.setActivated(false);
                mobileTab.setActivated(false);

                bankList.setVisibility(VISIBLE);
                cashList.setVisibility(GONE);
                mobileList.setVisibility(GONE);
                break;
            case R.id.receiving_method_cash:
                model.setReceivingMethod(R.id.receiving_method_cash);

                bankTab.setActivated(false);
                cashTab.setActivated(true);
                mobileTab.setActivated(false);

                bankList.setVisibility(GONE);
                cashList.setVisibility(VISIBLE);
                mobileList.setVisibility(GONE);
                break;
            case R.id.receiving_method_mobile:
                model.setReceivingMethod(R.id.receiving_method_mobile);

                bankTab.setActivated(false);
                cashTab.setActivated(false);
                mobileTab.setActivated(true);

                bankList.setVisibility(GONE);
                cashList.setVisibility(GONE);
                mobileList.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Returns true only when the field is named bank and its new option name differs from the
     * value of the field at the same position in the presenter's list for the current method.
     * Example: a stored value "Alpha" and a new selection "Beta" give true. Selecting "Alpha"
     * again, a field named branch, or no field at that position all give false.
     */
    private boolean hasBankChanged(DynamicField field, int position, String newBankName) {
        boolean changed = false;
        if ("bank".equals(field.getName())) {

            DynamicField oldField = DynamicFieldUtils.getFieldAt(position, model.getFields(model.getReceivingMethod()));
            if (oldField != null && !newBankName.equals(oldField.getValue())) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     Gets data from form adapter according to selected tab.
     @return the fields of the selected tab, or null
     */
    @Nullable
    private ArrayList<DynamicField> getAdapterData() {
        // Stays null when no method is selected (-1) or the list has no adapter yet, so the
        // continue action can pass null on to the listener.
        @Nullable
        DynamicFormAdapter adapter = null;

        switch (model.getReceivingMethod()) {
            case R.id.receiving_method_cash:
                adapter = (DynamicFormAdapter) cashList.getAdapter();
                break;
            case R.id.receiving_method_bank:
                adapter = (DynamicFormAdapter) bankList.getAdapter();
                break;
            case R.id.receiving_method_mobile:
                adapter = (DynamicFormAdapter) mobileList.getAdapter();
                break;
        }

        return adapter != null ? adapter.getFields() : null;
    }

    /**
     Sets error text to price box.
     @param res Limits from Transfer3
     @param calculator Calculator view
     @param amountType "toAmount" checks the to amount, any other value the from amount.
     */
    public static void showAmountError(TransactionWithLimits res, BottomCalculator calculator, @NonNull String amountType) {
        // With no limits, the calculator is left untouched and is not even put into the error
        // state.
        Limits limits = res.getLimits();

        if (limits == null) {
            DebugLog.log("Limits are null 1");
            return;
        }

        Context context = calculator.getContext();
        // The error state is set before the message is chosen, so every path past the limits check
        // leaves the calculator in error.
        calculator.setErrorState(true);
        Currency currency = res.getTransfer().getFromAccount().getCurrency();
        String error = null;
        double amount;

        switch (amountType) {
            case "toAmount":
                amount = res.getTransfer().getToAmount();
                break;
            case "fromAmount":
            default:
                amount = res.getTransfer().getFromAmount();
        }

        // Example with min 10 and max 500: an amount of 5 gives the minimum message with 10 and
        // the currency code, 600 gives the maximum message with 500, and 50 falls to the generic
        // invalid-amount text.
        if (amount < limits.getMinAmountFrom()) {
            error = context.getString(R.string.financial_min_sum, limits.getMinAmountFrom(), currency.getIso());
        } else if (amount > limits.getMaxAmountFrom()) {
            error = context.getString(R.string.financial_max_sum, limits.getMaxAmountFrom(), currency.getIso());
        } else {
            error = context.getString(R.string.financial_invalid_amount);
        }

        calculator.setErrorText(error);
    }

    /**
     Updates fee info.
     @see #onChange(int)
     */
    private void updateFeeInfo() {
        // Nothing is updated until the presenter has a transfer.
        Transfer transfer3 = model.getTransfer();
        if (transfer3 == null) {
            return;
        }
        priceBox.setTransfer(transfer3);
        Context context = getContext();
        Currency fromCur = transfer3.getFromAccount().getCurrency();
        Currency toCur = transfer3.getToAccount().getCurrency();
        double fee = transfer3.getFees();
        // The old texts are read back from the price box and the new ones are formatted from the
        // transfer, so a change in fee or rate text can be detected below.
        String oldFee = priceBox.getFee();
        String newFee = context.getString(R.string.financial_fee_1, fee, fromCur.getIso());
        String oldExchangeRate = priceBox.getExchangeRate();
        String newExchangeRate = context.getString(R.string.financial_exchange_rate_1,
                fromCur.getIso(), transfer3.getExchangeRate(), toCur.getIso());

        // Check the limits and build the error text
        if (transfer3.getFailureCount() > 0) {
            // The home page's direction value picks which amount showAmountError checks:
            // "toAmount" checks the to amount, and anything else checks the from amount.
            showAmountError(model.getTransaction(), priceBox, model.getHomePage().getWsDirection());
        } else {
            priceBox.setErrorState(false);
        }

        // consumeTransferUpdated is called first and, because of short-circuiting, the fee
        // comparison runs only when it returns true. The snackbar is shown only if the listener's
        // fragment has a view.
        if (model.consumeTransferUpdated() && PayMethodLayout.hasChangedFee(oldFee, newFee, oldExchangeRate, newExchangeRate)) {
            // Display snackbar
            Fragment fragment = viewListener.createFragment();
            if (fragment != null && fragment.getView() != null) {
                snackbar = SnackbarUtils.showFinancialSnackbar(fragment.getView(), snackbar);
            }
        }
    }

    /**
     Updates and shows all info according to transfer state.
     */
    private void updateHomePage() {
        // Without a home page, no tab is selected and no list is reloaded.
        if (model.getHomePage() == null) {
            DebugLog.log("updateHomePage null");
            return;
        }

        Transfer transfer3 = model.getHomePage().getTransfer();

        // A method already stored on the presenter wins; only when it is -1 is the tab chosen from
        // the transfer's payment method. If that value is null, String.valueOf yields "null",
        // which matches no case, so no tab is selected.
        if (model.getReceivingMethod() != -1) {
            switch (model.getReceivingMethod()) {
                case R.id.receiving_method_bank:
                    selectTab(bankTab);
                    break;
                case R.id.receiving_method_cash:
                    selectTab(cashTab);
                    break;
                case R.id.receiving_method_mobile:
                    selectTab(mobileTab);
                    break;
            }
        } else {
            switch (String.valueOf(transfer3.getPaymentMethod())) {
                case "BANK_TRANSFER":
                    selectTab(bankTab);
                    break;
                case "CASH":
                    selectTab(cashTab);
                    break;
                case "MOBILE_MONEY":
                    selectTab(mobileTab);
                    break;
            }
        }

        // Refresh UI with possible changes of fields
        boolean fieldsEmpty = true;
        if (!model.isFieldsEmpty(R.id.receiving_method_bank)) {
            fieldsEmpty = false;
            refreshBankList(model.loadFields(R.id.receiving_method_bank, true));
        }
        if (!model.isFieldsEmpty(R.id.receiving_method_cash)) {
            fieldsEmpty = false;
            refreshPickupList(model.loadFields(R.id.receiving_method_cash, true));
        }
        if (!model.isFieldsEmpty(R.id.receiving_method_mobile)) {
            fieldsEmpty = false;
            refreshMobileList(model.loadFields(R.id.receiving_method_mobile, true));
        }

        // With no fields anywhere, promotions are requested instead; otherwise the stored states
        // are passed back to the presenter with true.
        if (fieldsEmpty) {
            viewListener.onRequestPromotions();
        } else {
            if (model.getStates() != null) {
                model.setStates(model.getStates(), true);
            }
        }
    }

    /**
     Enables the tabs of the available receiving methods.<br>Possible payment method:
     <li>cash
     <li>bank transfer
     <li>mobile money
     */
    private void updatePaymentMethods() {
        // Both the home page and the list of available method names are needed; if either is
        // missing, the method only logs.
        if (model.getHomePage() == null) {
            DebugLog.log("updatePaymentMethods null");
            return;
        }

        if (model.getStates() == null) {
            DebugLog.log("updatePaymentMethods null");
            return;
        }

        // Computed once before the loop, so when no method had fields, every listed method gets
        // its details built and its request sent, not just the first one.
        boolean hasActiveMethod = hasActiveMethod();
        Transfer transfer = model.getHomePage().getTransfer();

        // Example: states ["CASH", "MOBILE_MONEY"] show the tab strip and enable the cash and
        // mobile tabs. With no fields loaded yet, both forms are built, requesting exchange rates
        // and transfer limits. The bank tab keeps whatever enabled state it had. Name matching
        // ignores case, and unknown names are skipped.
        if (model.getStates().size() > 1) {
            tabsLayout.setVisibility(VISIBLE);
            tabTitle.setVisibility(GONE);

            for (String method : model.getStates()) {
                if ("BANK_TRANSFER".equalsIgnoreCase(method)) {
                    enableTab(bankTab);
                    if (!hasActiveMethod) {
                        showBankDetails(transfer.getToBank(), true);
                    }
                } else if ("CASH".equalsIgnoreCase(method)) {
                    enableTab(cashTab);
                    if (!hasActiveMethod) {
                        showPickupDetails(transfer.getToCashDispenser(), true);
                    }
                } else if ("MOBILE_MONEY".equalsIgnoreCase(method)) {
                    enableTab(mobileTab);
                    if (!hasActiveMethod) {
                        showMobileDetails(transfer.getToMobileOperator(), true);
                    }
                }
            }
        } else if (model.getStates().size() == 1) {
            // With one method, a title replaces the tab strip, that tab is enabled, and the other
            // two are disabled with their lists hidden. An unrecognized single name changes only
            // the strip and title visibility.
            tabsLayout.setVisibility(GONE);
            tabTitle.setVisibility(VISIBLE);

            @Nullable
            String method = model.getStates().get(0);
            if ("BANK_TRANSFER".equalsIgnoreCase(method)) {
                if (!hasActiveMethod) {
                    showBankDetails(transfer.getToBank(), true);
                }
                tabTitle.setText(R.string.financial_bank_transfer);
                enableTab(bankTab);
                disableAndHideTabs(cashTab, mobileTab);
            } else if ("CASH".equalsIgnoreCase(method)) {
                if (!hasActiveMethod) {
                    showPickupDetails(transfer.getToCashDispenser(), true);
                }
                tabTitle.setText(R.string.financial_pick_up);
                enableTab(cashTab);
                disableAndHideTabs(bankTab, mobileTab);
            } else if ("MOBILE_MONEY".equalsIgnoreCase(method)) {
                if (!hasActiveMethod) {
                    showMobileDetails(transfer.getToMobileOperator(), true);
                }
                tabTitle.setText(R.string.financial_mobile_money);
                enableTab(mobileTab);
                disableAndHideTabs(cashTab, bankTab);
            }
        } else {
            // An empty list only logs.
            DebugLog.log("receiving method CRITICAL ERROR HAPPENED");
        }
    }

    /**
     Checks if any of View adapter already has a method
     @return true if any method has fields
     */
    private boolean hasActiveMethod() {
        // True if any of the three methods already has fields on the presenter; callers use it to
        // skip rebuilding forms and re-requesting data.
        boolean hasMethod = !model.isFieldsEmpty(R.id.receiving_method_bank);
        hasMethod = hasMethod || !model.isFieldsEmpty(R.id.receiving_method_cash);
        hasMethod = hasMethod || !model.isFieldsEmpty(R.id.receiving_method_mobile);
        return hasMethod;
    }

    /**
     Dismisses the fee change snackbar.
     */
    public void dismissSnackbar() {
        // The field is still null if no snackbar was ever shown; that case is left to
        // SnackbarUtils.
        SnackbarUtils.dismissSnackbar(snackbar);
    }

    /**
     Used to inform presenter that another Bank or pickup provider was selected.
     */
    public void onOptionSelected(DynamicField selectedField, int position) {
        // Blank option names are ignored. For each method, the change is acted on only when
        // hasBankChanged sees a different name at this position and the presenter finds an entry
        // by that name. The entry is then stored and its id reported through
        // onPaymentMethodSelected.
        String bankName = selectedField.getSelectedOption().getName();
        if (AppUtils.isBlank(bankName)) {
            return;
        }

        switch (model.getReceivingMethod()) {
            case R.id.receiving_method_bank:
                if (hasBankChanged(selectedField, position, bankName)) {

                    // The lookup uses the selected option's name, which change code 1003 filled
                    // from each bank's name.
                    Bank bank = model.findBank(bankName);
                    if (bank != null) {
                        model.setToBankValue(bank);
                        viewListener.onPaymentMethodSelected(R.id.receiving_method_bank, bank.getId());
                    }
                }
                break;
            case R.id.receiving_method_cash:
                if (hasBankChanged(selectedField, position, bankName)) {

                    PickupLocation cashFromValue = model.findPickupLocation(bankName);
                    if (cashFromValue != null) {
                        model.setPickupLocation(cashFromValue);
                        viewListener.onPaymentMethodSelected(R.id.receiving_method_cash, cashFromValue.getId());
                    }
                }
                break;
            case R.id.receiving_method_mobile:
                if (hasBankChanged(selectedField, position, bankName)) {
                    MobileMoney mobileFromValue = model.findMobileMoney(bankName);
                    if (mobileFromValue != null) {
                        // Before the new operator is stored, the number in the phone field is
                        // copied onto it, so the stored operator carries the current number.
                        DynamicField phoneFiled = DynamicFieldUtils.findFieldByName("phone", model.getFields(R.id.receiving_method_mobile));
                        if (phoneFiled != null) {
                            mobileFromValue.setPhoneNumber(phoneFiled.getValue());
                        }
                        model.setMobileMoney(mobileFromValue);
                        viewListener.onPaymentMethodSelected(R.id.receiving_method_mobile, mobileFromValue.getId());
                    }
                }
                break;
        }
    }


    /**
     * Dispatches the presenter's change codes; any code not listed here is ignored.
     */
    @Override
    public void onChange(int option) {
        switch (option) {
            // Tabs for the available methods are set up first, so their forms exist before blank
            // fields are prefilled.
            case 1002:
                updatePaymentMethods();
                prefillFromTransfer();
                break;
            // There is no break here: 1005 reloads the home page and then falls through into 1006,
            // so fee info is refreshed after every home page update.
            case 1005:
                updateHomePage();
            case 1006:
                updateFeeInfo();
                break;
            // 1003 fills the bank picker with bank names, using each name as both name and value,
            // then re-runs 1034 to apply a known branch.
            case 1003:
                ArrayList<Bank> banks = model.getBanks();
                ArrayList<PojoNameValue> bankValues = new ArrayList<>();
                // Each bank is offered under its name, which onOptionSelected later passes to
                // findBank.
                for (Bank bank : banks) {
                    bankValues.add(new PojoNameValue(bank.getName(), bank.getName()));
                }
                applyOptions(bankList, bankValues, "bank");
                onChange(1034);
                break;
            // Pickup locations go into the cash form's field named bank, the same picker name that
            // the bank and mobile forms use.
            case 1004:
                ArrayList<PickupLocation> locations = model.getPickupLocations();
                ArrayList<PojoNameValue> locationValue = new ArrayList<>();
                for (PickupLocation location : locations) {
                    locationValue.add(new PojoNameValue(location.getName(), location.getName()));
                }
                applyOptions(cashList, locationValue, "bank");
                break;
            // 1032 and 1033 supply branch options from two presenter lists; only the bank form's
            // branch field receives them.
            case 1032:
                ArrayList<PojoNameValue> branches = model.getBranches();
                applyOptions(bankList, branches, "branch");
                break;
            case 1033:
                ArrayList<PojoNameValue> defaultBranches = model.getDefaultBranches();
                applyOptions(bankList, defaultBranches, "branch");
                break;
            // Applies only on the bank tab and only with a known branch. A blank branch code
            // removes the branchCode row from the list; otherwise the code is written into it. The
            // bank list is then redrawn.
            case 1034:
                if (model.getReceivingMethod() != R.id.receiving_method_bank) {
                    break;
                }

                BankBranch bankBranch = model.getBankBranch();
                if (bankBranch == null) {
                    break;
                }

                ArrayList<DynamicField> fields = model.getFields(R.id.receiving_method_bank);
                DynamicField field;

                field = DynamicFieldUtils.findFieldByName("branch", fields);
                if (field != null) {
                    field.setValue(bankBranch.getName());
                }

                field = DynamicFieldUtils.findFieldByName("branchCode", fields);
                if (field != null) {
                    String code = bankBranch.getIfsc();
                    if (AppUtils.isBlank(code)) {
                        fields.remove(DynamicFieldUtils.indexOfField("branchCode", fields));
                    } else {
                        field.setValue(code);
                    }
                }

                DynamicFormAdapter adapter = (DynamicFormAdapter) bankList.getAdapter();
                if (adapter != null) {
                    adapter.refresh(bankList);
                }
                break;
            // getCount holds a string resource id; -1 leaves the continue button text unchanged.
            case 1007:
                int continueText = model.getCount();
                if (continueText != -1) {
                    priceBox.setContinueBtnText(getContext().getString(continueText));
                }
                break;
            // Redraws only the row at the presenter's selected field index in the current tab's
            // list; with no tab selected, the adapter stays null and nothing happens.
            case 1028:
                @Nullable
                RecyclerView.Adapter listAdapter = null;
                switch (model.getReceivingMethod()) {
                    case R.id.receiving_method_bank:
                        listAdapter = bankList.getAdapter();
                        break;
                    case R.id.receiving_method_cash:
                        listAdapter = cashList.getAdapter();
                        break;
                    case R.id.receiving_method_mobile:
                        listAdapter = mobileList.getAdapter();
                        break;
                }
                if (listAdapter instanceof DynamicFormAdapter) {
                    if (model != null) {
                        listAdapter.notifyItemChanged(model.getSelectedFieldIndex());
                    }
                }
                break;
            // The mobile list is refreshed only while the mobile tab is selected. adapter is the
            // variable declared under 1034, which is allowed because all cases share one scope,
            // and it is assigned before use.
            case 1021:
                if (model.getReceivingMethod() == R.id.receiving_method_mobile) {
                    adapter = (DynamicFormAdapter) mobileList.getAdapter();
                    if (adapter != null) {
                        adapter.refresh(mobileList);
                    }
                }
                break;
            // 1001 acts only when the presenter holds an invalid field index; the current list is
            // redrawn and the outer scroll view is moved to that list.
            case 1001:
                if (model.getFirstInvalidIndex() == -1) {
                    break;
                }
                switch (model.getReceivingMethod()) {
                    case R.id.receiving_method_bank:
                        adapter = (DynamicFormAdapter) bankList.getAdapter();
                        if (adapter != null) {
                            adapter.refresh(bankList);
                        }
                        PayMethodLayout.scrollToRecycler(rootView, bankList);
                        break;
                    case R.id.receiving_method_cash:
                        adapter = (DynamicFormAdapter) cashList.getAdapter();
                        if (adapter != null) {
                            adapter.refresh(cashList);
                        }
                        PayMethodLayout.scrollToRecycler(rootView, cashList);
                        break;
                    case R.id.receiving_method_mobile:
                        adapter = (DynamicFormAdapter) mobileList.getAdapter();
                        if (adapter != null) {
                            adapter.refresh(mobileList);
                        }
                        PayMethodLayout.scrollToRecycler(rootView, mobileList);
                        break;
                }
                break;
            case 1030:
                ArrayList<MobileMoney> mobileMoneys = model.getMobileMoneys();
                ArrayList<PojoNameValue> mobileMoneysNames = new ArrayList<>();
                // Operator names fill the mobile form's picker, which is also named bank;
                // findMobileMoney later looks them up by that name.
                for (MobileMoney money : mobileMoneys) {
                    mobileMoneysNames.add(new PojoNameValue(money.getName(), money.getName()));
                }
                applyOptions(mobileList, mobileMoneysNames, "bank");
                break;
            // 1031, 1008 and 1009 each rebuild one form from the presenter's current selection
            // without asking for limits, fees or rates again.
            case 1031:
                showMobileDetails(model.getMobileMoney(), false);
                break;
            case 1008:
                showBankDetails(model.getToBank(), false);
                break;
            case 1009:
                showPickupDetails(model.getPickupLocation(), false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        @Nullable
        DynamicField field;
        int now;

        // A tab click acts only when it changes the method: the keyboard is hidden, the tab
        // selected, and fee info refreshed through code 1006. Clicking the current tab does
        // nothing.
        switch (v.getId()) {
            case R.id.receiving_method_bank:
            case R.id.receiving_method_cash:
            case R.id.receiving_method_mobile:
                if (model.getReceivingMethod() != v.getId()) {
                    UiHelper.hideKeyboard(viewListener.getActionMode());
                    selectTab(v);
                    onChange(1006);
                }
                break;
            // Continue passes the current tab's fields, or null when no tab is selected, to the
            // listener.
            case R.id.pricebox_continue:
                ButtonViewHolder.hideKeyboardAndClearFocus(viewListener, bankTab);
                viewListener.onFieldsLoaded(getAdapterData());
                break;
            case R.id.pricebox_edit_amount:
                // Editing the amount is allowed only once the current method has a selection (id
                // not -1). Otherwise, the bank and cash forms mark their field named bank invalid
                // and record its index, while the mobile form has the presenter validate all its
                // fields. Nothing is redrawn here.
                switch (model.getReceivingMethod()) {
                    case R.id.receiving_method_bank:
                        if (model.getSelectedId(R.id.receiving_method_bank) != -1) {
                            viewListener.onEditAmount();
                        } else {
                            ArrayList<DynamicField> fields = model.getFields(R.id.receiving_method_bank);
                            if (fields != null) {
                                field = DynamicFieldUtils.findFieldByName("bank", fields);
                                if (field != null) {
                                    field.setMode(FloatLabelTextView.MODE.INVALID);
                                    now = DynamicFieldUtils.indexOfField("bank", fields);
                                    model.setFirstInvalidIndex(now);
                                }
                            }
                        }
                        break;
                    case R.id.receiving_method_cash:
                        if (model.getSelectedId(R.id.receiving_method_cash) != -1) {
                            viewListener.onEditAmount();
                        } else {
                            ArrayList<DynamicField> fields = model.getFields(R.id.receiving_method_cash);
                            if (fields != null) {
                                field = DynamicFieldUtils.findFieldByName("bank", fields);
                                if (field != null) {
                                    field.setMode(FloatLabelTextView.MODE.INVALID);
                                    now = DynamicFieldUtils.indexOfField("bank", fields);
                                    model.setFirstInvalidIndex(now);
                                }
                            }
                        }
                        break;
                    case R.id.receiving_method_mobile:
                        if (model.getSelectedId(R.id.receiving_method_mobile) != -1) {
                            viewListener.onEditAmount();
                        } else {
                            ArrayList<DynamicField> fields = model.getFields(R.id.receiving_method_mobile);
                            model.validateFields(fields);
                        }
                        break;
                }
                break;
            case R.id.pricebox_fee_title:
            case R.id.pricebox_fee_info_bottom:
                // Both fee views open the same dialog on the listener's fragment.
                BaseActivity.showDialogForFragment(viewListener.createFragment(), R.string.fee_as_low_as, R.string.gen_ok, -1);
                break;
        }
    }

    /**
     * Views are bound only after inflation finishes, since findViewById cannot see the children
     * before this point.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    /**
     * Must be set before the first onChange call or click, since model is dereferenced without a
     * null check.
     */
    public void setModel(ReceivingPresenter model) {
        this.model = model;
    }

    /**
     * Must be set before any list is built, since setupList hands it to each adapter it creates.
     */
    public void setViewListener(ReceivingMethodFragment.ReceivingMethodListener viewListener) {
        this.viewListener = viewListener;
    }
}
