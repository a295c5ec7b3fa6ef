/*
 * Runs the receiving-method step of a money transfer. It inflates a ReceivingMethodLayout and
 * binds it to a ReceivingPresenter held in model3, which it feeds from local broadcasts, network
 * responses and activity results. Choosing a method posts the transfer, and limitsListener stores
 * the returned limits. For a bank that needs a branch, the code then walks bank metadata, states
 * and branches through fetchBankMetadata, fetchBankBranches, handleFieldSelection and the picker
 * or search screens. On continue, onFieldsLoaded validates, writes the transaction into the flow's
 * shared TransactionStorage and hands control back to the flow callback, saving a draft first when
 * isOtherFlow is true.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.callbacks.ReceivingPresenter;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.financial.activities.FinancialDynamicPicker;
import com.zalvino.nobelapp.financial.activities.ReceivingMethodBranchSearchActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult;
import com.zalvino.nobelapp.financial.layouts.ReceivingMethodLayout;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.financial.managers.TransferJsonBuilder;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.BankBranch;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReceivingMethodFragment extends DynamicFieldBaseFragment {
    private ReceivingMethodLayout layout;
    /**
     * Set to true only when the edit-amount screen (request 553) returns data. It is saved and
     * restored across instance state.
     */
    private boolean editAmountReturned = false;
    /**
     * Created lazily by ensureModel in onViewCreated. The receivers, listeners and result handlers
     * dereference it without null checks, so they depend on onViewCreated having run first.
     */
    private ReceivingPresenter model3;
    /**
     * Written by onBankMetadataLoaded when a bank reports too many branches to list, holding the
     * bank id, screen title and branch count. onSearchBranch opens the search screen only while
     * this is non-null, and it survives recreation through onSaveInstanceState.
     */
    private Bundle branchBundle;

    /**
     * With null args the arguments stay unset, so getArguments returns null, which onViewCreated
     * and readPaymentMethods both tolerate.
     */
    public static ReceivingMethodFragment newInstance(Bundle args) {
        ReceivingMethodFragment f = new ReceivingMethodFragment();
        if (args != null) {
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("WAS_ACTIVITY_FOR_RESULT_EDIT_AMOUNT", editAmountReturned);
        if (model3 != null) {
            outState.putStringArrayList("KEY_PAYMENT_METHODS", model3.getStates());
            outState.putParcelableArrayList("KEY_BRANCH_LIST", model3.getBankBranches());
            outState.putParcelableArrayList("KEY_BRANCH_LIST_POJO", model3.getDefaultBranches());
        }
        if (branchBundle != null) {
            outState.putBundle("KEY_BUNDLE_BANK_BRANCH", branchBundle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerPaymentReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        BroadcastUtil.unregisterLocalReceiver(paymentReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerRegionsReceiver();

        // The presenter must exist before setModel and addListener. When the view is recreated on
        // the same fragment instance, the existing presenter is reused rather than replaced.
        ensureModel();

        layout.setModel(model3);
        layout.setViewListener(viewListener);
        model3.addListener(layout);

        Bundle args = getArguments();
        ArrayList<String> methods = null;
        // Arguments supply the initial action-button text, with -1 meaning absent, and the method
        // list stored in the passed TransactionStorage.
        if (args != null && args.containsKey("ACTION_BTN_TEXT")) {
            int paymentButtonText = args.getInt("ACTION_BTN_TEXT", -1);
            if (paymentButtonText != -1) {
                model3.setCount(paymentButtonText, true);
            }
            methods = readPaymentMethods(args);

        }
        // Saved state is applied after the arguments, so on recreation its method list replaces
        // the one read from the arguments.
        if (savedInstanceState != null) {
            branchBundle = savedInstanceState.getBundle("KEY_BUNDLE_BANK_BRANCH");
            editAmountReturned = savedInstanceState.getBoolean("WAS_ACTIVITY_FOR_RESULT_EDIT_AMOUNT", false);
            methods = savedInstanceState.getStringArrayList("KEY_PAYMENT_METHODS");
            ArrayList<BankBranch> banks = savedInstanceState.getParcelableArrayList("KEY_BRANCH_LIST");
            model3.setBankBranches(banks);
            ArrayList<PojoNameValue> defaultBanks = savedInstanceState.getParcelableArrayList("KEY_BRANCH_LIST_POJO");
            model3.setDefaultBranches(defaultBanks);
        }
        if (methods != null) {
            // Passes false as the second flag here, whereas the broadcast handler passes true for
            // freshly received lists.
            model3.setStates(methods, false);
        }
        model3.setHomePage(false, null, true);
    }

    @Override
    protected Bundle createStartArguments() {
        Bundle state = getFlowCallback().getTransactionStorage().getMainBundle();
        if (model3 != null) {
            state.putStringArrayList("PARAM_RECEIVING_PAYMENT_METHODS", model3.getStates());
        }
        return state;
    }

    private void ensureModel() {
        if (model3 == null) {
            model3 = new ReceivingPresenter(getFlowCallback());
        }
    }

    /**
     * Returns null when the arguments, the storage key or the stored object is missing. That makes
     * onViewCreated skip setStates instead of passing an empty list.
     */
    private ArrayList<String> readPaymentMethods(Bundle args) {
        if (args == null) return null;
        if (!args.containsKey("PARAM_TRANSACTION_STORAGE")) return null;
        TransactionStorage storage = args.getParcelable("PARAM_TRANSACTION_STORAGE");
        if (storage == null) return null;
        return storage.getReceivingPaymentMethods();
    }

    /**
     * All four actions are handled by paymentReceiver, and each carries its list in the
     * RESULT_DATA extra.
     */
    private void registerPaymentReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_PAYMENT_METHOD_LIST_REQUEST");
        intentFilter.addAction("ACTION_BANK_LIST_REQUEST");
        intentFilter.addAction("ACTION_CASH_PICKUP_LOCATIONS_REQUEST");
        intentFilter.addAction("ACTION_MOBILE_OPERATORS_REQUEST");
        BroadcastUtil.registerLocalReceiver(paymentReceiver, intentFilter);
    }

    private void registerRegionsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("COUNTRY_REGIONS_UPDATED");
        intentFilter.addAction("REGIONS_UPDATED");
        BroadcastUtil.registerLocalReceiver(regionsReceiver, intentFilter);
    }

    /**
     * Every delivery first calls setButtonsEnabled(false), ending the state that the request paths
     * set with true, even before the null-intent check. Actions are compared case-insensitively.
     */
    private BroadcastReceiver paymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ReceivingMethodFragment.this.getFlowCallback().setButtonsEnabled(false);
            if (null == intent) return;
            if ("ACTION_PAYMENT_METHOD_LIST_REQUEST".equalsIgnoreCase(intent.getAction())) {
                ArrayList<String> data = intent.getStringArrayListExtra("RESULT_DATA");
                if (null != data) {
                    // A missing method list is ignored, while the bank, pickup and mobile lists
                    // are passed on even when null.
                    model3.setStates(data, true);
                }
            } else if ("ACTION_BANK_LIST_REQUEST".equalsIgnoreCase(intent.getAction())) {
                ArrayList<Bank> banks = intent.getParcelableArrayListExtra("RESULT_DATA");
                model3.setBanks(banks, true);
                // A new bank list can change the chosen bank, so if the bank tab is active and
                // that bank needs a branch, its branch metadata is fetched again.
                if (model3.getReceivingMethod() == R.id.receiving_method_bank) {
                    Bank bank = model3.getToBank();
                    if (bank != null && bank.isBranchRequired()) {
                        fetchBankMetadata(bank);
                    }
                }
            } else if ("ACTION_CASH_PICKUP_LOCATIONS_REQUEST".equalsIgnoreCase(intent.getAction())) {
                ArrayList locations = intent.getParcelableArrayListExtra("RESULT_DATA");
                model3.setPickupLocations(locations, true);
            } else if ("ACTION_MOBILE_OPERATORS_REQUEST".equalsIgnoreCase(intent.getAction())) {
                ArrayList data = intent.getParcelableArrayListExtra("RESULT_DATA");
                model3.setMobileMoneys(data, true);
            }
        }
    };

    private BroadcastReceiver regionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compared case-sensitively, unlike paymentReceiver. Region updates only make the
            // presenter recompute validation.
            if ("COUNTRY_REGIONS_UPDATED".equals(intent.getAction())
                    || "REGIONS_UPDATED".equals(intent.getAction())) {
                model3.notifyValidationChanged();
            }
        }
    };

    /**
     * Response data is a Pair of the full BankBranch list and the name/value options shown in the
     * picker. When reopenPicker is true (a state was just picked), the picker is launched at once
     * with request 458. Otherwise the options only go to the presenter. Null data leaves the field
     * untouched but still re-enables buttons.
     */
    private void onBranchesLoaded(DynamicField field, boolean reopenPicker, int fieldPosition, ApiResponse response) {
        ReceivingMethodFragment.this.getFlowCallback().setButtonsEnabled(false);

        Object obj = response.getData();
        if (obj != null) {
            androidx.core.util.Pair data = (androidx.core.util.Pair) obj;
            ArrayList<BankBranch> branches = (ArrayList<BankBranch>) data.first;
            ArrayList<PojoNameValue> defaultBranches = (ArrayList<PojoNameValue>) data.second;
            model3.setBankBranches(branches);
            field.setPlaceholder(getString(R.string.select_branch));
            if (reopenPicker) {
                Intent intent = FinancialDynamicPicker.createIntent(defaultBranches, field, fieldPosition);
                startActivityForResult(intent, 458);
            } else {
                model3.setDefaultBranches(defaultBranches, true);
            }
        }
    }

    /**
     * Interprets the metadata list in one of three ways. A list of named entries (for example
     * states) fills the branch field with a select-state prompt. A single entry with a blank name,
     * for example name "" and value "250", carries only a count of 250. If that count exceeds
     * ReceivingMethodBranchSearchActivity.BRANCH_PICKER_REQUEST_CODE, the field switches to app
     * type -19 for searching and branchBundle is filled. Otherwise every branch of the bank is
     * fetched without a state.
     */
    private void onBankMetadataLoaded(long bankId, Bank bank, ApiResponse response) {
        ReceivingMethodFragment.this.getFlowCallback().setButtonsEnabled(false);

        Object obj = response.getData();
        ArrayList<DynamicField> fields = model3.getFields(R.id.receiving_method_bank);
        DynamicField branches = DynamicFieldUtils.findFieldByName("branch", fields);
        // Nothing happens when the bank tab has no field named "branch", even if the response
        // carried data.
        if (obj != null && branches != null) {
            ArrayList<PojoNameValue> filterForBranches = (ArrayList<PojoNameValue>) obj;

            int branchCount = 0;
            boolean returnedBranches = true;
            // A single entry without a name carries only the total branch count
            if (filterForBranches.size() == 1) {
                PojoNameValue pair = filterForBranches.get(0);
                returnedBranches = !AppUtils.isBlank(pair.getName());
                branchCount = AppUtils.parseIntOrZero(pair.getValue());
            }
            if (returnedBranches) {
                model3.setBranches(filterForBranches, true);
                branches.setPlaceholder(getString(R.string.select_state));
            } else if (branchCount > ReceivingMethodBranchSearchActivity.BRANCH_PICKER_REQUEST_CODE) {
                branches.setAppType(-19);
                model3.setDefaultBranches(filterForBranches, true);
                branchBundle = new Bundle();
                branchBundle.putLong("KEY_BANK_ID", bankId);
                branchBundle.putString("KEY_SCREEN_TITLE", bank.getName());
                branchBundle.putInt("KEY_BRANCH_COUNT", branchCount);
            } else {
                int indexOfBranch = DynamicFieldUtils.indexOfField("branch", fields);
                fetchBankBranches(bankId, null, branches, indexOfBranch, false);
            }

        }
    }

    /**
     * Acts only when the sub-location type is "branch"; String.valueOf turns a null type into
     * "null", so the switch cannot throw. It drops the loaded branches and restores the state
     * prompt. Only when isFieldChange is true, as on a cancelled picker or search, does it also
     * clear branchCode.
     */
    private void resetBranchSelection(boolean isFieldChange) {
        switch (String.valueOf(model3.getSubLocationType())) {
            case "branch":
                model3.setBankBranches(null);
                ArrayList<DynamicField> fields = model3.getFields(R.id.receiving_method_bank);
                DynamicField fieldBranch = DynamicFieldUtils.findFieldByName("branch", fields);
                if (fieldBranch != null) {
                    fieldBranch.setPlaceholder(getString(R.string.select_state));
                }
                if (isFieldChange) {
                    DynamicField fieldBranchCode = DynamicFieldUtils.findFieldByName("branchCode", fields);
                    if (fieldBranchCode != null) {
                        fieldBranchCode.setValue(null);
                    }
                }
                break;
        }
    }

    /**
     * Runs only for a chosen bank that requires a branch, and only for the field named "branch".
     * In "branch" mode the selected option's value is a branch id looked up in the loaded list. In
     * "state" mode the option's name is the state and its value the branch count, so value "40"
     * gives 40.
     */
    private void handleFieldSelection(DynamicField field, int fieldPosition) {
        Bank bank = model3.getToBank();
        if (bank != null && bank.isBranchRequired()) {
            String name = field.getName();
            switch (String.valueOf(name)) {
                case "bank":
                    break;
                case "branch":
                    PojoNameValue option = field.getSelectedOption();
                    switch (String.valueOf(model3.getSubLocationType())) {
                        case "branch":
                            String branchId = option.getValue();
                            ArrayList<BankBranch> branches = model3.getBankBranches();
                            BankBranch branch = DynamicFieldUtils.findBranchById(branches, branchId);
                            if (branch != null) {
                                model3.setBankBranch(branch, true);
                            }
                            break;
                        case "state":
                            // The field is cleared because the picked state is only an
                            // intermediate step and not the final branch.
                            field.setValue(null);
                            long bankId = bank.getId();
                            String stateName = option.getName();
                            int branchCount = AppUtils.parseIntOrZero(option.getValue());
                            // Above the threshold the searchable branch screen opens (request
                            // 459). Otherwise the state's branches are fetched and the picker
                            // reopens with them.
                            if (branchCount > ReceivingMethodBranchSearchActivity.BRANCH_PICKER_REQUEST_CODE) {
                                Intent searchIntent = ReceivingMethodBranchSearchActivity.createIntent(requireActivity(), bankId, stateName, branchCount, field, fieldPosition);
                                startActivityForResult(searchIntent, 459);
                            } else {
                                fetchBankBranches(bankId, stateName, field, fieldPosition, true);
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * When offline it returns before setButtonsEnabled(true), so no matching reset is needed.
     * After a request is sent, both the success and error paths call setButtonsEnabled(false).
     */
    private void fetchBankBranches(long bankId, String stateName, DynamicField field, int fieldPosition, boolean reopenPicker) {
        if (!FinancialBaseFragment.checkConnectivity(requireActivity())) {
            return;
        }
        getFlowCallback().setButtonsEnabled(true);
        FinancialApiClient.getInstance().fetchBranches(requireActivity(), bankId, stateName, null,
                (ApiResponse response) -> onBranchesLoaded(field, reopenPicker, fieldPosition, response),
                new ApiErrorHandler(requireActivity()) {
                    @Override
                    public void onErrorHandled(ApiErrorHandler.ApiError error, boolean handled) {
                        ReceivingMethodFragment.this.getFlowCallback().setButtonsEnabled(false);
                        DebugLog.log("ReceivingMethodFragment getBankBranches ERRROR");
                    }
                });
    }

    /**
     * A null bank is only logged. Like fetchBankBranches, it pairs setButtonsEnabled(true) with a
     * reset in both callbacks.
     */
    private void fetchBankMetadata(Bank bank) {
        if (bank == null) {
            DebugLog.log("getBankMetadata bank is null");
            return;
        }
        if (!FinancialBaseFragment.checkConnectivity(requireActivity())) {
            return;
        }
        long bankId = bank.getId();
        getFlowCallback().setButtonsEnabled(true);
        FinancialApiClient.getInstance().fetchBank(requireActivity(), bankId,
                (ApiResponse response) -> onBankMetadataLoaded(bankId, bank, response),
                new ApiErrorHandler(requireActivity()) {
                    @Override
                    public void onErrorHandled(ApiErrorHandler.ApiError error, boolean handled) {
                        ReceivingMethodFragment.this.getFlowCallback().setButtonsEnabled(false);
                        DebugLog.log("ReceivingMethodFragment getBankMetadata ERRROR");
                    }
                });
    }

    @Override
    public void onDynamicFieldResult(DynamicField field, int fieldPosition) {
        super.onDynamicFieldResult(field, fieldPosition);
        layout.onOptionSelected(field, fieldPosition);
        model3.setFieldAt(field, fieldPosition);
        int current = model3.getReceivingMethod();
        switch (current) {
            case R.id.receiving_method_bank:
                handleFieldSelection(field, fieldPosition);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 459) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The returned extras carry the field, its position and the branch list. The list
                // must be stored before handleFieldSelection looks a branch up in it, and
                // resetBranchSelection runs last because it clears that list.
                case 459:
                    if (data == null) return;

                    Bundle extras = data.getBundleExtra("KEY_BUNDLE_RESULT");
                    DynamicField field = (DynamicField) AppUtils.getParcelableExtra(extras, DynamicFieldBaseFragment.dynamicFieldKey);
                    int fieldPosition = AppUtils.getIntExtra(extras, DynamicFieldBaseFragment.positionKey, -1);
                    ArrayList<BankBranch> banks = extras.getParcelableArrayList("KEY_BANK_LIST");
                    model3.setBankBranches(banks);

                    handleFieldSelection(field, fieldPosition);
                    resetBranchSelection(false);
                    break;
                case 458:
                    resetBranchSelection(false);
                    break;
                // The edit-amount screen returns an updated storage that replaces the flow's. Only
                // when the home page changed is the presenter reloaded and are the other methods'
                // limits re-requested.
                case 553:
                    if (data == null) return;
                    editAmountReturned = true;
                    TransactionStorage storage = data.getParcelableExtra("PARAM_TRANSACTION_STORAGE");
                    getFlowCallback().setTransactionStorage(storage);
                    HomePage homePage = storage.getHomePage();
                    if (!homePage.equals(model3.getHomePage())) {
                        model3.setHomePage(false, homePage, true);
                        restoreMethodValues(data);
                    }
                    break;
                // The returned number is written into the first mobile-money field, and then
                // validation is recomputed.
                case 997:
                    if (data == null) return;
                    String mobileMoneyNumber = AppUtils.getStringExtra(data.getExtras(), "KEY_RESULT");
                    List<DynamicField> mobileFields = model3.getFields(R.id.receiving_method_mobile);
                    if (mobileFields != null && !mobileFields.isEmpty()) {
                        mobileFields.get(0).setValue(mobileMoneyNumber);
                        model3.notifyValidationChanged();
                    }
                    break;
                // 9 is the code onFieldsLoaded passes to checkTransferAllowed. On success it
                // resubmits the current method with its selected id, which refreshes the limits.
                case 9:
                    int secondaryId = model3.getReceivingMethod();
                    long promptCode = model3.getSelectedId(secondaryId);
                    viewListener.onPaymentMethodSelected(secondaryId, promptCode);
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 458:
                case 459:
                    resetBranchSelection(true);
                    break;
            }
        }
    }

    public void resetLayout() {
        layout.dismissSnackbar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_receiving_method);
        errorListener = new ApiErrorHandler(requireActivity()) {
            @Override
            public void onErrorHandled(ApiErrorHandler.ApiError error, boolean handled) {
                ReceivingMethodFragment.this.getFlowCallback().setButtonsEnabled(false);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (ReceivingMethodLayout) inflater.inflate(R.layout.fragment_financial_receiving_method, container, false);
        return layout;
    }

    /**
     * The four quote methods share one pattern: return when offline or without a transfer, call
     * setButtonsEnabled(true), then send the transfer's currency and country ids. They pass only
     * errorListener. The getter chains expect both accounts, their currencies and both countries
     * to be present.
     */
    private void requestFees() {
        if (!FinancialBaseFragment.checkConnectivity(requireActivity())) {
            return;
        }
        if (model3.getHomePage() == null || model3.getHomePage().getTransfer() == null) return;
        getFlowCallback().setButtonsEnabled(true);
        Transfer transfer = model3.getHomePage().getTransfer();
        int fromCurrencyId = transfer.getFromAccount().getCurrency().getId();
        int fromCountryId = transfer.getFromCountry().getId();
        int toCurrencyId = transfer.getToAccount().getCurrency().getId();
        int toCountryId = transfer.getToCountry().getId();
        FinancialApiClient.getInstance().requestBankTransferQuote(requireActivity(), fromCurrencyId, fromCountryId, toCurrencyId, toCountryId, errorListener);
    }

    private void requestTransferLimits() {
        if (!FinancialBaseFragment.checkConnectivity(requireActivity())) {
            return;
        }
        if (model3.getHomePage() == null || model3.getHomePage().getTransfer() == null) return;
        getFlowCallback().setButtonsEnabled(true);
        Transfer transfer = model3.getHomePage().getTransfer();
        int fromCurrencyId = transfer.getFromAccount().getCurrency().getId();
        int fromCountryId = transfer.getFromCountry().getId();
        int toCurrencyId = transfer.getToAccount().getCurrency().getId();
        int toCountryId = transfer.getToCountry().getId();
        FinancialApiClient.getInstance().requestMobileMoneyQuote(requireActivity(), fromCurrencyId, fromCountryId, toCurrencyId, toCountryId, errorListener);
    }

    private void requestPromotions() {
        // Unlike the other three, this checks the home page before connectivity, so without a
        // transfer the connectivity check never runs.
        if (model3.getHomePage() == null || model3.getHomePage().getTransfer() == null) return;
        if (!FinancialBaseFragment.checkConnectivity(requireActivity())) {
            return;
        }
        getFlowCallback().setButtonsEnabled(true);
        Transfer transfer = model3.getHomePage().getTransfer();
        int fromCurrencyId = transfer.getFromAccount().getCurrency().getId();
        int fromCountryId = transfer.getFromCountry().getId();
        int toCurrencyId = transfer.getToAccount().getCurrency().getId();
        int toCountryId = transfer.getToCountry().getId();
        FinancialApiClient.getInstance().requestQuote(requireActivity(), fromCurrencyId, fromCountryId, toCurrencyId, toCountryId, errorListener);
    }

    private void requestExchangeRates() {
        if (!FinancialBaseFragment.checkConnectivity(requireActivity()) || model3.getHomePage() == null || model3.getHomePage().getTransfer() == null)
            return;
        getFlowCallback().setButtonsEnabled(true);
        Transfer transfer = model3.getHomePage().getTransfer();
        int fromCurrencyId = transfer.getFromAccount().getCurrency().getId();
        int fromCountryId = transfer.getFromCountry().getId();
        int toCurrencyId = transfer.getToAccount().getCurrency().getId();
        int toCountryId = transfer.getToCountry().getId();
        FinancialApiClient.getInstance().requestCashQuote(requireActivity(), fromCurrencyId, fromCountryId, toCurrencyId, toCountryId, errorListener);
    }


    private ApiErrorHandler errorListener;

    /**
     * Buttons are reset even when the data is not a TransactionWithLimits, and such data is
     * ignored.
     */
    private Response.Listener<ApiResponse> limitsListener = new Response.Listener<ApiResponse>() {
        @Override
        public void onResponse(ApiResponse response) {
            ReceivingMethodFragment.this.getFlowCallback().setButtonsEnabled(false);
            if (!(response.getData() instanceof TransactionWithLimits)) return;

            TransactionWithLimits limitsResponse = (TransactionWithLimits) response.getData();

            model3.setTransaction(true, limitsResponse, true);
            // the bank's fields are built for the chosen bank now: its states or branches fill them
            Bank bank = model3.getToBank();
            // The bank's fields are rebuilt from the new limits, so its states or branches are
            // fetched again for a chosen bank that needs a branch.
            if (model3.getReceivingMethod() == R.id.receiving_method_bank && bank != null && bank.isBranchRequired()) {
                fetchBankMetadata(bank);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        model3.removeListener(layout);
        BroadcastUtil.unregisterLocalReceiver(regionsReceiver);
        RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
    }

    private ReceivingMethodListener viewListener = new ReceivingMethodListener() {
        @Override
        public Fragment createFragment() {
            return ReceivingMethodFragment.this.self;
        }

        @Override
        public AppCompatActivity getActionMode() {
            return (AppCompatActivity) ReceivingMethodFragment.this.requireActivity();
        }

        @Override
        public void onFieldsLoaded(ArrayList<DynamicField> fields) {
            Analytics.getInstance().logEventByResources(R.string.ganalytics_receiving_method,
                    R.string.ganalytics_continue_tap,
                    R.string.ganalytics_category_transactional,
                    R.string.ganalytics_action_tap);
            ReceivingMethodFragment.this.resetLayout();
            if (!AppState.isNetworkConnected()) {
                UiHelper.showNoInternetDialog(requireActivity());
                return;
            }
            if (model3.validateFields(fields)) return;
            if (!canProceed()) return;
            if (!checkTransferAllowed(model3.getTransaction(), 9)) {
                DebugLog.log("ReceivingMethodFragment onContinueClicked transaction invalid");
                return;
            }

            getFlowCallback().setButtonsEnabled(true);

            TransactionStorage storage = ReceivingMethodFragment.this.getFlowCallback().getTransactionStorage();
            storage.getHomePage().setTransaction(model3.getTransaction());
            storage.buildReceivingMethod();
            // In the other flow, a draft is saved at the "summary" step first. The response's
            // Integer becomes the draft id before state is restored, and createStartArguments is
            // called there only for its write into the main bundle.
            if (isOtherFlow()) {
                JSONObject jsonObject = TransferJsonBuilder.buildRequestJsonWithMode(storage, true);
                FinancialApiClient.getInstance().saveDraftStep(requireActivity(), jsonObject, "summary", (ApiResponse response) -> {
                    createStartArguments();
                    Integer draftId = (Integer) response.getData();
                    storage.setDraftId(draftId);
                    ReceivingMethodFragment.this.getFlowCallback().setButtonsEnabled(false);
                    ReceivingMethodFragment.this.getFlowCallback().restoreState(ReceivingMethodFragment.this.getArguments());
                }, errorListener);
            } else {
                getFlowCallback().setButtonsEnabled(false);
                getFlowCallback().restoreState(ReceivingMethodFragment.this.getArguments());
            }

        }

        @Override
        public boolean canProceed() {
            if (model3 != null) {
                int selectedMethod = model3.getReceivingMethod();
                switch (selectedMethod) {
                    case R.id.receiving_method_mobile:
                        return model3.validateMobileMoney();
                }
            }
            return true;
        }

        @Override
        public void onPaymentMethodSelected(int id, long promptCode) {
            if (!FinancialBaseFragment.checkConnectivity(requireActivity())) {
                return;
            }
            getFlowCallback().setButtonsEnabled(true);
            TransactionStorage storage = ReceivingMethodFragment.this.getFlowCallback().getTransactionStorage().clone();
            storage.setReceivingMethodTab(id);
            switch (id) {
                case R.id.receiving_method_bank:
                    storage.setSelectedBank(model3.getToBank());
                    break;
                case R.id.receiving_method_cash:
                    storage.setSelectedPickupLocation(model3.getPickupLocation());
                    break;
                case R.id.receiving_method_mobile:
                    storage.setSelectedMobileMoney(model3.getMobileMoney());
                    break;
            }
            JSONObject object = TransferJsonBuilder.buildRequestJson(storage);
            FinancialApiClient.getInstance().submitObject(requireActivity(), object, limitsListener, errorListener);
        }

        @Override
        public void onRequestFees() {
            ReceivingMethodFragment.this.requestFees();
        }

        @Override
        public void onRequestTransferLimits() {
            ReceivingMethodFragment.this.requestTransferLimits();
        }

        @Override
        public void onRequestPromotions() {
            ReceivingMethodFragment.this.requestPromotions();
        }

        @Override
        public void onRequestExchangeRates() {
            ReceivingMethodFragment.this.requestExchangeRates();
        }

        @Override
        public void onEditAmount() {
            UiHelper.hideKeyboard(requireActivity());
            Analytics.getInstance().logEventByResources(R.string.ganalytics_receiving_method,
                    R.string.ganalytics_edit_amount,
                    R.string.ganalytics_category_transactional,
                    R.string.ganalytics_action_tap);
            TransactionStorage storage = ReceivingMethodFragment.this.getFlowCallback().getTransactionStorage().clone();
            storage.getHomePage().setTransaction(model3.getTransaction());
            Intent intent = SendMoneyActivityResult.createIntent(requireActivity(), 1000001, storage);
            startActivityForResult(intent, 553);
        }

        @Override
        public void onSearchBranch(DynamicField field, int fieldPosition) {
            if (branchBundle != null) {
                long bankId = AppUtils.getLongExtra(branchBundle, "KEY_BANK_ID", -1);
                String screenTitle = AppUtils.getStringExtra(branchBundle, "KEY_SCREEN_TITLE");
                int branchCount = AppUtils.getIntExtra(branchBundle, "KEY_BRANCH_COUNT", 0);
                Intent intent = ReceivingMethodBranchSearchActivity.createIntentWithTitle(requireActivity(), screenTitle, bankId, null, branchCount, field, fieldPosition);
                startActivityForResult(intent, 459);
            }
        }

    };

    /**
     * Callbacks the layout calls through setViewListener. viewListener is the implementation used
     * in this class.
     */
    public static abstract class ReceivingMethodListener extends BasePage {

        public abstract void onPaymentMethodSelected(int selectedId, long promptCode);

        public abstract void onRequestFees();

        public abstract void onRequestTransferLimits();

        public abstract void onRequestPromotions();

        public abstract void onRequestExchangeRates();

        public abstract void onEditAmount();

        public abstract void onSearchBranch(DynamicField field, int fieldPosition);
    }

    // Re-requests limits for every other receiving method that already has a selection
    private void restoreMethodValues(Intent data) {
        // A selected id of -1 means that method has nothing chosen, so it is skipped. Each
        // remaining method sends its own request, whose result goes through limitsListener.
        if (data == null) return;
        int currentMethod = model3.getReceivingMethod();
        int[] methodIds = new int[]{R.id.receiving_method_bank, R.id.receiving_method_cash, R.id.receiving_method_mobile};
        for (int methodId : methodIds) {
            if (methodId != currentMethod) {
                long selectedId = model3.getSelectedId(methodId);
                if (selectedId != -1) {
                    viewListener.onPaymentMethodSelected(methodId, selectedId);
                }
            }
        }
    }

    @Override
    protected int getScreenId() {
        return 1000004;
    }
}
