/*
 * Drives a money-transfer calculator screen: it builds a TransferModel from the hosting flow,
 * binds it to the inflated CalculatorLayout, and answers the layout's callbacks, picker activity
 * results and local broadcasts by issuing FinancialApiClient requests. Choices cascade: a new 901
 * country fetches its country data, a new 901 currency fetches the 902 country list, which then
 * fetches fees for the chosen pair, and amount edits post the transaction so limits come back
 * through limitsListener. Before each request the code passes checkNetwork and sets the flow
 * callback's buttons flag to true; response listeners, the error handler and the broadcast
 * receiver set it back to false. The model, selectedCountry, requestType, billingProfileId and
 * previousTransfer are shared by all these callbacks, and initModel must run in onViewCreated
 * before anything touches model.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.CountryPickerActivity;
import com.zalvino.nobelapp.financial.activities.PromoActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult;
import com.zalvino.nobelapp.financial.layouts.CalculatorLayout;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.financial.managers.TransferJsonBuilder;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.Currency;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.PromoBanner;
import com.zalvino.nobelapp.financial.pojos.Region;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.callbacks.PaymentMethodModel;
import com.zalvino.nobelapp.callbacks.TransferModel;
import com.zalvino.nobelapp.formatting.RegionUtils;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CalculatorFragment extends FinancialBaseFragment {

    /**
     * Created in initModel from onViewCreated, and every callback below dereferences it. Model ids
     * 901 and 902 pick the two sides of the transfer throughout: 901 pairs with from amounts and
     * from broadcasts, 902 with to amounts and to broadcasts.
     */
    private TransferModel model;

    private CalculatorLayout calculatorLayout;
    /**
     * Scratch copy of a selected country. onActivityResult overwrites it before comparing a picked
     * country, and limitsListener compares it with the transfer's destination; it is not otherwise
     * kept in step with the model.
     */
    private Country selectedCountry;

    /**
     * Both stay -1 unless restoreState finds a receiving method or a billing profile in the
     * transaction storage. refreshAmounts takes the id-specific paths only when both are set.
     */
    private int requestType = -1;
    private long billingProfileId = -1;

    /**
     * Error handler shared by every API call and created in onCreate. Its only extra work is to
     * set the buttons flag back to false.
     */
    private ApiErrorHandler apiRequest;
    /**
     * Clone of the model transfer taken just before each transaction-limits request, so that a
     * result for request code 27 can put the model back to it.
     */
    private Transfer previousTransfer = null;

    /**
     * Callbacks from the calculator layout.
     */
    public interface CalculatorListener {

        Fragment getHostFragment();

        FragmentActivity getHostActivity();

        void onContinueClicked();

        /**
         * modelId is expected to be 901 or 902; the fragment's implementation ignores any other id
         * after the same-currency check.
         */
        void onCurrencySelected(int modelId, Currency value);

        void onRefreshRequested();

        /**
         * The request code goes through startActivityForResult and comes back in onActivityResult,
         * where its case decides how the picked item is applied.
         */
        void onRegionPickRequested(int requestCode);

        void onCountryPickRequested(int requestCode);
    }

    /**
     * Handles the limits response for both loadTransactionLimits and loadBillingLimits. It lowers
     * the buttons flag and ignores payloads that are not TransactionWithLimits. It then stores the
     * returned transfer and limits in the model; a null transfer or null limits skips only that
     * part.
     */
    private Response.Listener<ApiResponse> limitsListener = new Response.Listener<ApiResponse>() {
        @Override
        public void onResponse(ApiResponse response) {
            getFlowCallback().setButtonsEnabled(false);

            if (!(response.getData() instanceof TransactionWithLimits)) {
                return;
            }
            TransactionWithLimits limits = (TransactionWithLimits) response.getData();
            if ((limits != null) && (limits.getTransfer() != null)) {
                Transfer transfer = limits.getTransfer();
                // A promo screen opens only when the server applied a discount, sent a banner, and
                // reports a destination country that differs from selectedCountry. Example:
                // discount 5, a banner, selectedCountry A and toCountry B opens PromoActivity,
                // while a discount of 0 never does.
                if (transfer.getDiscount() > 0 && transfer.getPromoBanner() != null &&
                        selectedCountry != null && transfer.getToCountry() != null &&
                        !transfer.getToCountry().equals(selectedCountry)) {
                    // selectedCountry is refreshed from the model's 902 country before the promo
                    // activity starts, so the next response compares against that country.
                    selectedCountry = model.getSelectedCountry(902);
                    Fragment fragment = CalculatorFragment.this;
                    PromoBanner banner = transfer.getPromoBanner();
                    fragment.startActivity(PromoActivity.createIntent(fragment.requireContext(), banner));
                }
                // The automatic-submit path needs save-button mode, a failure count of 0, and
                // arguments that mark the request as coming from 1000006, the same value
                // restoreState uses for billing profiles. The transfer is then stored with false
                // instead of true as the second argument, and submitTransaction posts the storage
                // at once.
                if (model.isSaveButton() && transfer.getFailureCount() == 0 &&
                        SendMoneyActivityResult.isFromFragment(getArguments(), 1000006)) {
                    model.setTransfer2(transfer, false);
                    submitTransaction();
                } else {
                    model.setTransfer2(transfer, true);
                }
            }

            // Limits are applied separately from the transfer, so a response that carries limits
            // but no transfer still updates them.
            if ((limits != null) && (limits.getLimits() != null)) {
                model.setLimits2(limits.getLimits(), true);
            }
        }
    };

    /**
     * Implements the layout's callbacks. onViewCreated sets it on calculatorLayout after the model
     * exists, so it fires only while both the view and the model are present.
     */
    private CalculatorListener viewListener = new CalculatorListener() {
        @Override
        public Fragment getHostFragment() {
            return self;
        }

        @Override
        public FragmentActivity getHostActivity() {
            return requireActivity();
        }

        @Override
        public void onContinueClicked() {
            // The validation and network checks run before anything is saved, so an invalid field
            // or a device without a network leaves the storage and the activity untouched.
            UiHelper.hideKeyboard(getActivity());
            if (!calculatorLayout.isValid()) {
                DebugLog.log("CalculatorFragment onContinueClicked invalidField");
                return;
            }
            if (!checkNetwork()) return;

            // save anything interesting.
            getFlowCallback().getTransactionStorage().setHomePage(model.getHomePage());

            // In save-button mode the screen returns its storage and the collection name-value
            // lists to the caller as RESULT_OK and finishes. Otherwise the flow continues in place
            // through restoreState on the flow callback.
            if (model.isSaveButton()) {
                Intent result = new Intent();
                result.putExtra("PARAM_TRANSACTION_STORAGE",
                        getFlowCallback().getTransactionStorage());
                result.putExtra("COLLECTION_DATA",
                        model.getNameValueLists());
                requireActivity().setResult(Activity.RESULT_OK, result);
                requireActivity().finish();
            } else {
                String newPartition = RegionUtils.getSelectedPartition();
                String oldPartition = RegionUtils.getSavedPartition();
                // A chosen partition is saved only when nothing is saved yet; this step never
                // overwrites a partition that is already saved.
                if (TextUtils.isEmpty(oldPartition) && !TextUtils.isEmpty(newPartition)) {
                    RegionUtils.saveSelectedPartition(newPartition);
                }
                getFlowCallback().restoreState(getArguments());
            }
        }

        @Override
        public void onCurrencySelected(int modelId, Currency value) {
            // Picking the currency that is already selected, compared by ISO code ignoring case,
            // does nothing, which avoids a redundant request. When a currency is stored, value
            // must be non-null because its getIso is called.
            Currency currencyStored = model.getSelectedCurrency(modelId);
            if ((currencyStored != null) &&
                    currencyStored.getIso().equalsIgnoreCase(value.getIso())) {
                DebugLog.log("onChangeCurrency, we have same currency (" +
                        currencyStored.getIso() + ")");
                return;
            }
            switch (modelId) {
                // A new 901 currency reloads the 902 country list through loadFromCurrencyList,
                // which then fetches fees for the resulting pair. -1 stands for a missing country
                // or currency.
                case 901:
                    model.setCurrency(901, value, true);

                    Country countryOfFrom = model.getSelectedCountry(901);
                    int countryIdFrom = (countryOfFrom != null) ? countryOfFrom.getId() : -1;
                    int currencyIdFrom = (value != null) ? value.getId() : -1;
                    loadFromCurrencyList(countryIdFrom, currencyIdFrom);

                    break;
                case 902:
                    model.setCurrency(902, value, true);
                    // A new 902 currency recomputes the amounts from the 901 amount, so the
                    // direction is forced to fromAmount before refreshAmounts(true).
                    model.setDirection("fromAmount");
                    refreshAmounts(true);

                    break;
            }

        }

        @Override
        public void onRefreshRequested() {
            // Passing false lets the model's current direction decide which amount is read.
            refreshAmounts(false);
        }

        @Override
        public void onRegionPickRequested(int requestCode) {
            // Only request code 9005 maps to a model; any other code returns without starting the
            // picker.
            int modelId = requestCode == 9005 ? 901 : -1;
            if (modelId == -1) return;
            if (!checkNetwork()) return;

            Intent intent = CountryPickerActivity.createIntentWithTitle(requireContext(),
                    R.string.select_region);
            // The picker receives the model's 901 regions as EXTRA_DATA. Case 9005 of
            // onActivityResult reads the chosen Region back from the same key.
            intent.putExtra("LOAD_TYPE", 655);
            intent.putParcelableArrayListExtra("EXTRA_DATA",
                    model.getRegions(modelId));
            startActivityForResult(intent, requestCode);
        }

        @Override
        public void onCountryPickRequested(int requestCode) {
            int modelId = -1;
            // 9004 maps to 902 and 9003 maps to 901; any other code leaves -1 and returns. The 902
            // picker does not open while that side has no countries, for example before a country
            // list has been stored for it.
            modelId = requestCode == 9004 ? 902 : modelId;
            modelId = requestCode == 9003 ? 901 : modelId;
            if (modelId == -1) return;
            if ((modelId == 902) && (model.getCountryCount(modelId) == 0)) return;
            if (!checkNetwork()) return;

            Intent intent = CountryPickerActivity.createIntent(requireContext());
            intent.putExtra("LOAD_TYPE", 652);
            intent.putParcelableArrayListExtra("EXTRA_DATA",
                    model.getCountries(modelId));
            startActivityForResult(intent, requestCode);
        }
    };

    /**
     * Receives the local broadcasts registered in registerCurrencyReceiver. It lowers the buttons
     * flag on every broadcast, even one with a null intent, and then branches on the action name
     * compared ignoring case.
     */
    private BroadcastReceiver currencyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getFlowCallback().setButtonsEnabled(false);
            if (intent == null) return;

            if ("ACTION_FROM_CURRENCIES_REQUEST"
                    .equalsIgnoreCase(intent.getAction())) {
                boolean fromChanged =
                        intent.getBooleanExtra("USER_HAS_CHANGED_FROM_COUNTRY", false);
                ArrayList<Currency> list =
                        intent.getParcelableArrayListExtra("RESULT_DATA");

                Currency selectedCurrency = model.getSelectedCurrency(901);
                // A list needs at least two entries to count as valid. A null, empty or
                // single-entry list falls to the last branch and is stored with true. Example: a
                // one-currency list gives validList false, so setCurrencies(901, list, true) runs
                // and loading continues with whatever currency the model then holds.
                boolean validList = (list != null) && (list.size() > 1);
                boolean containsSelected = validList && list.contains(selectedCurrency);
                if (validList && containsSelected) {
                    model.setCurrencies(901, list, false);

                    // After the user changes the from country, the old selection is cleared even
                    // though the new list still offers it, so the picker shown below asks for a
                    // fresh choice. Otherwise the same selection is set again with true.
                    if (fromChanged) {
                        model.setCurrency(901, null, false);
                    } else {
                        model.setCurrency(901, selectedCurrency, true);
                    }
                } else if (validList) {
                    model.setCurrencies(901, list, false);
                } else {
                    model.setCurrencies(901, list, true);
                }

                // With a valid list after a from-country change, the currency picker is shown and
                // the selector disabled, and loading waits for onCurrencySelected. Otherwise the
                // cascade goes straight to loadFromCurrencyList, with -1 for any unknown id.
                if (validList && fromChanged) {
                    calculatorLayout.showCurrencyPicker(901);
                    calculatorLayout.setSelectorEnabled(false);
                } else {
                    Currency currency = model.getSelectedCurrency(901);
                    Country country = model.getSelectedCountry(901);
                    int countryId = (country != null) ? country.getId() : -1;
                    int currencyId = (currency != null) ? currency.getId() : -1;
                    loadFromCurrencyList(countryId, currencyId);
                }
            } else if ("ACTION_TO_CURRENCIES_REQUEST"
                    .equalsIgnoreCase(intent.getAction())) {
                // Mirrors the from branch for model 902. When no picker is needed, the amounts are
                // recomputed from the 901 amount.
                boolean toChanged =
                        intent.getBooleanExtra("USER_HAS_CHANGED_TO_COUNTRY", false);
                ArrayList<Currency> list =
                        intent.getParcelableArrayListExtra("RESULT_DATA");

                Currency selectedCurrency = model.getSelectedCurrency(902);
                boolean validList = (list != null) && (list.size() > 1);
                boolean containsSelected = validList && list.contains(selectedCurrency);
                if (validList && containsSelected) {
                    model.setCurrencies(902, list, false);

                    if (toChanged) {
                        model.setCurrency(902, null, false);
                    } else {
                        model.setCurrency(902, selectedCurrency, true);
                    }
                } else if (validList) {
                    model.setCurrencies(902, list, false);
                } else {
                    model.setCurrencies(902, list, true);
                }

                if (validList && toChanged) {
                    calculatorLayout.showCurrencyPicker(902);
                    calculatorLayout.setSelectorEnabled(false);
                } else {
                    model.setDirection("fromAmount");
                    refreshAmounts(true);
                }

            } else if ("ACTION_COLLECTION_FEES_REQUEST"
                    .equalsIgnoreCase(intent.getAction())) {
                @SuppressWarnings("unchecked")
                HashMap<String, ArrayList<PojoNameValue>> list =
                        (HashMap<String, ArrayList<PojoNameValue>>)
                                intent.getSerializableExtra("RESULT_DATA");
                // A null map is ignored completely.
                if (list != null) {
                    // The payment type chosen earlier, read from the fragment arguments, must
                    // appear as a name in one of the lists. If it does not, an error is shown with
                    // 27, the value that onActivityResult answers by restoring previousTransfer. A
                    // blank type also fails containsPaymentType and takes the error branch. A
                    // matching type updates the fee and its discount entry on the current
                    // transfer.
                    Transfer transfer = model.getTransfer2();
                    String payType = AppUtils.getStringExtra(getArguments(), "KEY_SELECTED_PAYMENT_TYPE");
                    if (!containsPaymentType(list, payType)) {
                        FinancialBaseFragment.showActivityError(getActivity(),
                                -1,
                                getString(R.string.pay_method_config_changed),
                                27);
                    } else if (!AppUtils.isBlank(payType)) {
                        double fee = PaymentMethodModel.lookupFeeValue(list, payType);
                        double discount = PaymentMethodModel.lookupFeeValue(
                                list, PaymentMethodModel.discountKey(payType));

                        transfer.setFees(fee);
                        transfer.setDiscount(discount);
                        model.setTransfer2(transfer, true);
                    }
                    // The lists are stored even when the payment type is missing, so a later
                    // save-button result still carries them.
                    model.setNameValueLists(list);
                }

            } else if ("ACCOUNT_UPDATED"
                    .equalsIgnoreCase(intent.getAction())) {
                // The home page is reloaded only when the model already holds one and the saved
                // partition is non-blank and equal to the selected partition.
                if (model.getHomePage() == null) return;
                String oldPartition = RegionUtils.getSavedPartition();
                String newPartition = RegionUtils.getSelectedPartition();
                if (!AppUtils.isBlank(oldPartition) && oldPartition.equals(newPartition)) {
                    model.getHomePage().setPartition(RegionUtils.getSavedPartition());
                    loadHomePage();
                }
            }
        }
    };

    public CalculatorFragment() {
        // required empty constructor
    }

    /**
     * The bundle becomes the fragment's arguments, which restoreState, limitsListener and the
     * continue path read. A null bundle leaves the arguments unset.
     */
    public static CalculatorFragment newInstance(Bundle bundle) {
        CalculatorFragment fragment = new CalculatorFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    /**
     * Order matters here. The model must exist before it is handed to the layout. restoreState
     * must fill requestType and billingProfileId before updateContinueButton reads them. The
     * receiver is registered before loadHomePage sends its request.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initModel();

        calculatorLayout.setViewListener(viewListener);
        calculatorLayout.setModel(model);

        restoreState();
        registerCurrencyReceiver();

        // If the model built from the flow callback already holds a home page, that page is set
        // again with true and the continue button is updated without a network call.
        if (model.getHomePage() != null) {
            model.setHomePage(model.getHomePage(), true);
            updateContinueButton();
        } else {
            // reset any previous partition choice
            RegionUtils.saveSelectedPartition(null);
            loadHomePage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled pickers are ignored. Results without extras, or
        // results that arrive while there is no network, are dropped as well.
        if (resultCode != -1) return;
        Bundle extras = data != null ? data.getExtras() : null;
        if (extras == null) return;
        if (!checkNetwork()) return;

        switch (requestCode) {
            case 9003:
                boolean containsFromData = extras.containsKey("EXTRA_DATA");
                if (!containsFromData) return;

                // With no current 901 country, any pick is taken. Otherwise a pick whose name
                // matches ignoring case is skipped. A missing parcel while a country is selected
                // throws inside the try, and that exception is only printed.
                selectedCountry = model.getSelectedCountry(901);
                Country fromCountry = extras.getParcelable("EXTRA_DATA");

                try {
                    if ((selectedCountry == null) ||
                            (!selectedCountry.getName().equalsIgnoreCase(fromCountry.getName()))) {
                        model.setCountry(901, fromCountry, true);

                        loadFromCurrencies(fromCountry);
                        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_sending_country);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 9004:
                boolean containsToData = extras.containsKey("EXTRA_DATA");
                if (!containsToData) return;

                selectedCountry = model.getSelectedCountry(902);
                Country toCountry = extras.getParcelable("EXTRA_DATA");
                // Any failure while comparing names counts as the same country, so nothing
                // changes.
                boolean selectedSameCountry = false;

                try {
                    selectedSameCountry =
                            (selectedCountry != null) &&
                                    (selectedCountry.getName().equalsIgnoreCase(toCountry.getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                    selectedSameCountry = true;
                }

                if (!selectedSameCountry) {
                    model.setCountry(902, toCountry, true);

                    // Fees for the new destination are fetched only when the 901 country, the 901
                    // currency and the new country are all known, and true is passed as
                    // countryChanged.
                    Country currentCountry = model.getSelectedCountry(901);
                    Currency currency = model.getSelectedCurrency(901);
                    if ((currentCountry != null) && (currency != null) && (toCountry != null)) {
                        loadToCurrency(currentCountry.getId(), currency.getId(), toCountry.getId(), true);
                    }
                    Analytics.getInstance().logViewItemByResource(R.string.ganalytics_receiving_country);
                } else {
                    String name = (toCountry != null) ? toCountry.getName() : "null";
                    DebugLog.log("TO " + name + " was already selected");
                }

                break;

            case 9005:
                boolean containsRegionData = extras.containsKey("EXTRA_DATA");
                if (!containsRegionData) return;

                // The region's partition is compared, ignoring case, with RegionUtils' selected
                // partition rather than with the model. A new partition is stored on the model and
                // triggers a home-page reload.
                String selectedPartition = RegionUtils.getSelectedPartition();
                Region selectedRegion = extras.getParcelable("EXTRA_DATA");

                try {
                    String newPartition = selectedRegion.getPartition();
                    if ((selectedPartition == null) ||
                            (!selectedPartition.equalsIgnoreCase(newPartition))) {
                        model.setPartition2(901, newPartition, true);

                        loadHomePage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Like the other cases, this runs only for RESULT_OK results with extras. It rolls
            // back to the transfer cloned before the last transaction-limits request, if there is
            // one.
            case 27:
                if (previousTransfer != null) {
                    // restore the transfer as it was before the last limits request
                    model.setTransfer2(previousTransfer, true);
                }
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_calculator);

        // The error handler is built with the activity available at onCreate and is reused by
        // every request.
        apiRequest = new ApiErrorHandler(getActivity(), true) {
            @Override
            public void onErrorHandled(ApiErrorHandler.ApiError error, boolean isHandled) {
                getFlowCallback().setButtonsEnabled(false);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // adjust pan, keyboard always hidden
        requireActivity().getWindow().setSoftInputMode(35);
        // The inflated root must be a CalculatorLayout, because it is cast directly and returned
        // as the fragment's view.
        calculatorLayout =
                (CalculatorLayout) inflater.inflate(R.layout.fragment_financial_calculator_layout, container, false);
        return calculatorLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes what onViewCreated set up: the layout stops listening to the model, and the local
        // receiver is unregistered. cancelAll uses the activity as the Volley tag, so it cancels
        // every request tagged with that activity, not only this fragment's requests.
        model.removeListener(calculatorLayout);

        RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());

        BroadcastUtil.unregisterLocalReceiver(currencyReceiver);
    }

    /**
     * Reports whether the layout's picker is showing; it does no field validation.
     */
    public boolean hasValidInput() {
        return calculatorLayout.isPickerShowing();
    }

    /**
     * When fromChanged is true, the 901 amount is always read. Otherwise the model direction reads
     * 901 for fromAmount or any unknown value, and 902 for toAmount, leaving the other value at
     * -1. Example: direction toAmount with 250 typed on 902 gives fromValue -1 and toValue 250. A
     * null direction throws, because switch on a String dereferences it.
     */
    private void refreshAmounts(boolean fromChanged) {
        double fromValue = -1, toValue = -1;
        // when to changes, we want the from value to do some math with
        if (fromChanged) {
            fromValue = calculatorLayout.getAmount(901);
        } else {
            String directionDown = model.getDirection();
            // direction determines the value edited by the user
            switch (directionDown) {
                case "fromAmount":
                default:
                    fromValue = calculatorLayout.getAmount(901);
                    break;
                case "toAmount":
                    toValue = calculatorLayout.getAmount(902);
                    break;
            }
        }
        // When a receiving method or billing profile is known, type 1000006 copies both layout
        // amounts onto the home page transfer and asks for billing limits. Any other type asks for
        // transaction limits with billingProfileId. With neither known, -1 is passed. The 1000006
        // path needs a non-null home page.
        if ((requestType != -1) && (billingProfileId != -1)) {
            if (requestType == 1000006) {
                model.getHomePage().getTransfer().setFromAmount(calculatorLayout.getAmount(901));
                model.getHomePage().getTransfer().setToAmount(calculatorLayout.getAmount(902));
                if (checkNetwork()) {
                    getFlowCallback().setButtonsEnabled(true);
                    loadBillingLimits(getFlowCallback(), getActivity(), billingProfileId);
                }
            } else {
                loadTransactionLimits(billingProfileId, fromValue, toValue);
            }
        } else {
            loadTransactionLimits(-1, fromValue, toValue);
        }
    }

    /**
     * Posts the whole transaction storage through fetchObject. Only the shared error handler is
     * passed, with no success listener.
     */
    private void submitTransaction() {
        if (checkConnectivity(getActivity())) {
            getFlowCallback().setButtonsEnabled(true);
            JSONObject request = TransferJsonBuilder.buildRequestJson(getFlowCallback().getTransactionStorage());
            FinancialApiClient.getInstance().fetchObject(getActivity(), request, apiRequest);
        }
    }

    private void loadTransactionLimits(long idReceivingMethod, double fromValue, double toValue) {
        if (checkNetwork()) {
            getFlowCallback().setButtonsEnabled(true);
            HomePage home = model.getHomePage();
            // The transfer is cloned before the request so that case 27 of onActivityResult can
            // restore it. The request is built from a storage copy carrying the new amounts and
            // the home page's direction, so the model must already hold a home page.
            previousTransfer = model.getTransfer2().clone();
            JSONObject request =
                    TransferJsonBuilder.buildRequestJson(getFlowCallback()
                            .getTransactionStorage()
                            .copyWithAmounts(fromValue, toValue, home.getWsDirection()));
            FinancialApiClient.getInstance().submitObject(getActivity(), request, limitsListener, apiRequest);
        }
    }

    private void loadFromCurrencies(Country country) {
        // A missing country or ISO2 code logs and stops before any request. Otherwise the country
        // id is sent with true.
        if ((country == null) || (country.getIso2() == null)) {
            DebugLog.log("onErrorResponse getFromCurrency");
            return;
        }
        if (checkNetwork()) {
            getFlowCallback().setButtonsEnabled(true);
            FinancialApiClient.getInstance().fetchCountryData(getActivity(), country.getId(), true, apiRequest);
        }
    }

    private void loadHomePage() {
        if (checkNetwork()) {
            getFlowCallback().setButtonsEnabled(true);
            FinancialApiClient.getInstance().requestGroup(requireActivity(),
                    response -> {
                        getFlowCallback().setButtonsEnabled(false);
                        if (!(response.getData() instanceof HomePage)) {
                            return;
                        }
                        HomePage home = (HomePage) response.getData();
                        model.setHomePage(home, true);
                        updateContinueButton();
                    }, apiRequest);
        }
    }

    /**
     * Builds the request from the storage and adds billingProfileId when it is not -1. A
     * JSONException there is printed, and the request still goes out. The answer goes to
     * limitsListener. This method does not check the network or raise the buttons flag;
     * refreshAmounts does both before calling it.
     */
    private void loadBillingLimits(PageHost activityCallback, Activity activity, long billingId) {
        JSONObject request = TransferJsonBuilder.buildRequestJson(activityCallback.getTransactionStorage());
        if (billingId != -1) {
            try {
                request.put("billingProfileId", billingId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        FinancialApiClient.getInstance().submitObject(activity, request, limitsListener, apiRequest);
    }

    private void loadFromCurrencyList(int idCountry, int result) {
        // A request is sent when either id is known, so a -1 country with a valid currency still
        // sends one. When both are -1, nothing happens.
        if ((idCountry != -1) || (result != -1)) {
            boolean networkOk = checkNetwork();
            if (networkOk) {
                getFlowCallback().setButtonsEnabled(true);
                FinancialApiClient.getInstance().fetchExchangeRate(getActivity(), idCountry, result, response -> {
                            getFlowCallback().setButtonsEnabled(false);
                            if (!(response.getData() instanceof ArrayList)) {
                                return;
                            }
                            // The response list replaces the 902 countries. If the list still
                            // contains the current 902 country, that country is stored again with
                            // true; otherwise the list itself is stored with true. Fees are then
                            // fetched for the 901 country and currency against whatever 902
                            // country results, with countryChanged false.
                            ArrayList<Country> list = (ArrayList<Country>) response.getData();
                            Country to = model.getSelectedCountry(902);
                            if (list.contains(to)) {
                                model.setCountries(902, list, false);
                                model.setCountry(902, to, true);
                            } else {
                                model.setCountries(902, list, true);
                            }

                            Country countryOfTo = model.getSelectedCountry(902);
                            Country countryOfFrom = model.getSelectedCountry(901);
                            Currency currencyFrom = model.getSelectedCurrency(901);
                            if ((countryOfFrom != null) && (currencyFrom != null) && (countryOfTo != null)) {
                                loadToCurrency(countryOfFrom.getId(), currencyFrom.getId(), countryOfTo.getId(), false);
                            }
                        },
                        apiRequest);
            }
        }
    }

    private void loadToCurrency(int countryId, int currencyId, int idReceivingCountry, boolean countryChanged) {
        // Any id equal to -1 logs and returns without a request, so callers can pass -1 for
        // unknown values.
        if ((countryId == -1) || (currencyId == -1) || (idReceivingCountry == -1)) {
            DebugLog.log("onErrorResponse getToCurrency");
            return;
        }
        if (checkNetwork()) {
            getFlowCallback().setButtonsEnabled(true);
            FinancialApiClient.getInstance().fetchFees(getActivity(), countryId, currencyId, idReceivingCountry,
                    countryChanged, apiRequest);
        }
    }

    private void restoreState() {
        // An ACTION_BTN_TEXT argument overrides the button label. A receiving method id takes
        // precedence over a billing profile id. Example: receiving method 12 on tab 3 sets
        // requestType 3 and billingProfileId 12, while only billing profile 40 sets requestType
        // 1000006 and billingProfileId 40.
        int btnTextRes = AppUtils.getIntExtra(getArguments(), "ACTION_BTN_TEXT", -1);
        if (btnTextRes != -1) {
            model.setButtonLabel(btnTextRes, true);
        }

        TransactionStorage storage = getFlowCallback().getTransactionStorage();
        if (storage.getReceivingMethodId() != -1) {
            requestType = storage.getReceivingMethodTab();
            billingProfileId = storage.getReceivingMethodId();
        } else if (storage.getBillingProfileId() != -1) {
            requestType = 1000006;
            billingProfileId = storage.getBillingProfileId();
        }
    }

    private void updateContinueButton() {
        // When a receiving method or profile id was restored, or the storage holds a billing
        // profile, the model is set to not enabled with true. Otherwise the enabled state is left
        // as it is.
        boolean hasBillingProfile =
                getFlowCallback().getTransactionStorage().getBillingProfileId() != -1;
        if ((billingProfileId != -1) || hasBillingProfile) {
            boolean isCalculator = false;
            model.setEnabled(isCalculator, true);
        }
    }

    /**
     * Must run before the layout or any callback uses model, which is why onViewCreated calls it
     * first.
     */
    private void initModel() {
        model = new TransferModel(getFlowCallback());
    }

    private boolean containsPaymentType(HashMap<String, ArrayList<PojoNameValue>> addressList, String selected) {
        // Searches for the payment-type name across all lists, ignoring case, and returns on the
        // first match. A null map or a blank name returns false. Example: a map with one list
        // holding VISA and selected visa returns true.
        if ((addressList == null) || AppUtils.isBlank(selected)) return false;

        for (ArrayList<PojoNameValue> pairs : addressList.values()) {
            for (PojoNameValue each : pairs) {
                if (selected.equalsIgnoreCase(each.getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    private void registerCurrencyReceiver() {
        // These four actions are exactly the ones currencyReceiver branches on, and onDestroyView
        // unregisters the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_FROM_CURRENCIES_REQUEST");
        filter.addAction("ACTION_TO_CURRENCIES_REQUEST");
        filter.addAction("ACTION_COLLECTION_FEES_REQUEST");
        filter.addAction("ACCOUNT_UPDATED");

        BroadcastUtil.registerLocalReceiver(currencyReceiver, filter);
    }

    @Override
    protected int getScreenId() {
        return -1;
    }

    @Override
    protected Bundle createStartArguments() {
        return null;
    }

    /**
     * Toggles the visibility of the layout panel. calculatorLayout exists only after onCreateView,
     * so calling this earlier throws a NullPointerException.
     */
    public void setCalculatorEnabled(boolean enabled) {
        calculatorLayout.setPanelVisible(enabled);
    }

}
