/*
 * Summary step of the send-money flow, built on FinancialBaseFragment, whose getFlowCallback()
 * host holds the shared TransactionStorage, the loading state and restoreState. onViewCreated
 * builds a TransferSummary from that storage and connects TransferSummaryModel to
 * TransferSummaryLayout. Layout events reach summaryListener, which starts edit screens for a
 * result or, on continue, submits the payment, saves the payment-method draft step, or restores
 * the flow state. onActivityResult puts edited storage back into the host and refreshes only the
 * edited section. A local ACTION_DAY_LIMIT broadcast, received only between onStart and onStop,
 * either shows an error or requests the payment method list. That response adds compliance config
 * to the arguments before the flow continues. onCreate must run first, since it creates the error
 * handler and response listener every request uses.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.financial.layouts.TransferSummaryLayout;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.financial.managers.TransferJsonBuilder;
import com.zalvino.nobelapp.callbacks.TransferSummaryModel;
import com.zalvino.nobelapp.financial.pojos.DayLimit;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.TransferSummary;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.NumberFormatter;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class TransferSummaryFragment extends FinancialBaseFragment {

    private TransferSummaryLayout summaryLayout;
    private ApiErrorHandler requestErrorHandler;
    private TransferSummaryModel summaryPresenter;
    private Response.Listener<ApiResponse> responseListener;

    /**
     * Handle click events
     */
    private TransferSummaryLayout.EventsListener summaryListener = new TransferSummaryLayout.EventsListener() {
        @Override
        public FragmentActivity getActivity() {
            return TransferSummaryFragment.this.getActivity();
        }

        @Override
        public Fragment getFragment() {
            return self;
        }

        @Override
        public TransactionStorage getStorage() {
            // Always reads the host's current storage, so edits applied in onActivityResult are
            // seen here.
            return getFlowCallback().getTransactionStorage();
        }

        @Override
        public void onContinue() {
            // A user who is not signed in is sent to onboarding, when an intent exists, and the
            // flow stops.
            if (!AppState.isSignedIn()) {
                Intent signIn = FinancialFragment.getOnboardingIntent(TransferSummaryFragment.this.getActivity());
                if (signIn != null) startActivity(signIn);
                return;
            }
            // The 9 passed here is the same number onActivityResult handles by posting the order
            // and reloading the limits.
            if (!checkTransferAllowed(summaryPresenter.getTransactionWithLimits(), 9)) return;

            TransactionStorage storage = getFlowCallback().getTransactionStorage();
            Bundle args = getArguments();
            // A repeat whose argument limits already carry a billing profile skips the payment
            // method step and submits at once.
            if (args != null && args.containsKey("KEY_TRANSACTION_WITH_LIMITS")) {
                TransactionWithLimits limits = args.getParcelable("KEY_TRANSACTION_WITH_LIMITS");
                if ((limits != null) && limits.hasBillingProfile()) {
                    JSONObject params = TransferJsonBuilder.buildRequestJsonWithMode(storage, false);
                    submitPayment(getFlowCallback(), TransferSummaryFragment.this.getActivity(), params);
                    return;
                }
            }

            // No billing profile yet: the payment-method draft step is saved first, and the flow
            // continues only on success. The error handler clears the loading state on failure.
            if (isPaymentMethodRequired()) {
                getFlowCallback().setLoading(true);
                JSONObject params = TransferJsonBuilder.buildRequestJsonWithMode(storage, true);
                FinancialApiClient.getInstance().saveDraftStep(TransferSummaryFragment.this.getActivity(), params, "payment-method",
                        response -> onResponse(response), requestErrorHandler);
                return;
            }
            refreshSummary();
        }

        /**
         * Successful response received
         * @param response received response
         */
        private void onResponse(ApiResponse response) {
            refreshSummary();
        }

        /**
         * Hides the progress and continues the flow with the fragment arguments.
         */
        private void refreshSummary() {
            // Clears the loading state and hands the original fragment arguments back to the host
            // to continue the flow.
            getFlowCallback().setLoading(false);
            getFlowCallback().restoreState(getArguments());
        }

        @Override
        public void onEditRecipientInfo() {
            // Edit Recipient Info
            Analytics.getInstance().logEventByResources(R.string.ganalytics_transfer_summary,
                    R.string.ganalytics_edit_recipient_info,
                    R.string.ganalytics_category_transactional,
                    R.string.ganalytics_action_tap);

            // Each edit screen pairs a screen code with a request code that onActivityResult maps
            // to one summary section: recipient is 1000003 with 1002.
            Intent intent = SendMoneyActivityResult.createIntent(TransferSummaryFragment.this.getActivity(), 1000003, getFlowCallback().getTransactionStorage());
            startActivityForResult(intent, 1002);
        }

        @Override
        public void onEditAccountDetails() {
            // Edit Sender Info
            Analytics.getInstance().logEventByResources(R.string.ganalytics_transfer_summary,
                    R.string.ganalytics_edit_sender_info,
                    R.string.ganalytics_category_transactional,
                    R.string.ganalytics_action_tap);

            Intent intent = SendMoneyActivityResult.createIntent(TransferSummaryFragment.this.getActivity(), 1000002,  getFlowCallback().getTransactionStorage());
            // Passed to the edit screen as PARAM_LOCKED_FIELDS; the sender screen is 1000002 with
            // request 1001.
            int[] lockedFields = new int[]{3};
            intent.putExtra("PARAM_LOCKED_FIELDS", lockedFields);

            startActivityForResult(intent, 1001);
        }

        @Override
        public void onEditAmount() {
            // Edit Amount Info
            Bundle b = getArguments();
            // Repeat flows log the edit under the repeat summary screen.
            if (b != null && b.containsKey("KEY_TRANSACTION_WITH_LIMITS")) {
                Analytics.getInstance().logEventByResources(R.string.ganalytics_transfer_summary_repeat,
                        R.string.ganalytics_edit_amount,
                        R.string.ganalytics_category_transactional,
                        R.string.ganalytics_action_tap);
            } else {
                Analytics.getInstance().logEventByResources(R.string.ganalytics_transfer_summary,
                        R.string.ganalytics_edit_amount,
                        R.string.ganalytics_category_transactional,
                        R.string.ganalytics_action_tap);
            }
            // Amount edit is 1000001 with request 1005.
            Intent intent = SendMoneyActivityResult.createIntent(TransferSummaryFragment.this.getActivity(), 1000001, getFlowCallback().getTransactionStorage());

            startActivityForResult(intent, 1005);
        }

        @Override
        public void onEditReceivingMethod() {
            // Edit Receiving Info
            Analytics.getInstance().logEventByResources(R.string.ganalytics_transfer_summary,
                    R.string.ganalytics_edit_receiving_info,
                    R.string.ganalytics_category_transactional,
                    R.string.ganalytics_action_tap);

            // Receiving method edit is 1000004 with request 1003, which refreshes both the amount
            // and the receiving method.
            Intent intent = SendMoneyActivityResult.createIntent(TransferSummaryFragment.this.getActivity(), 1000004, getFlowCallback().getTransactionStorage());

            startActivityForResult(intent, 1003);
        }


    };

    /**
     * The PageHost parameter supplies loading and storage. Null params are built from storage with
     * mode false. The success listener does nothing, so loading is cleared here only by the error
     * handler.
     */
    private void submitPayment(PageHost transactionStorage, FragmentActivity context,
                               JSONObject params) {
        boolean connected = FinancialBaseFragment.checkConnectivity(context);
        if (!connected) return;

        transactionStorage.setLoading(true);

        if (params == null) {
            params = TransferJsonBuilder.buildRequestJsonWithMode(transactionStorage.getTransactionStorage(), false);
        }

        FinancialApiClient.getInstance().submitTransfer(context, params,
                response -> {}, requestErrorHandler);
    }

    /**
     * Unlike submitPayment, null params are built with buildRequestJson. The response goes to
     * responseListener, which runs onComplianceConfigLoaded.
     */
    private void requestPaymentMethod(FragmentActivity context, JSONObject params) {
        boolean connected = FinancialBaseFragment.checkConnectivity(context);
        if (!connected) return;
        getFlowCallback().setLoading(true);
        if (params == null) {
            params = TransferJsonBuilder.buildRequestJson(getFlowCallback().getTransactionStorage());
        }
        FinancialApiClient.getInstance().fetchList(context, params, responseListener,
                requestErrorHandler);
    }

    /**
     * The caller's bundle, when given, is reused and gets "type" added; null gets a new bundle.
     */
    public static TransferSummaryFragment newInstance(int type, Bundle args) {
        Bundle arguments = (args == null) ? new Bundle() : args;
        TransferSummaryFragment fragment = new TransferSummaryFragment();
        arguments.putInt("type", type);
        fragment.setArguments(arguments);
        return fragment;
    }


    /**
     * Fetching limits
     * @param response received response
     */
    private void onTransferLimitsLoaded(ApiResponse response) {
        // Loading is cleared even when the data is not a TransactionWithLimits, and in that case
        // nothing else changes. Otherwise the limits go to the presenter and the home page, and
        // the summary is rebuilt from storage.
        getFlowCallback().setLoading(false);
        if (!(response.getData() instanceof TransactionWithLimits)) return;

        TransactionWithLimits transactionWithLimits = (TransactionWithLimits) response.getData();
        summaryPresenter.setTransactionWithLimits(transactionWithLimits);
        TransactionStorage transaction = getFlowCallback().getTransactionStorage();
        HomePage homePage = transaction.getHomePage();
        if (homePage != null) homePage.setTransaction(transactionWithLimits);
        TransferSummary transferSummary = new TransferSummary(transaction);
        summaryPresenter.setTransferSummary(transferSummary, true);

    }

    /**
     * The response is ignored; the flow continues with the arguments that already hold any
     * compliance config.
     */
    private void onComplianceChecked(Bundle args, ApiResponse response) {
        getFlowCallback().setLoading(false);
        getFlowCallback().restoreState(args);
    }

    /**
     * args is the bundle captured in onCreate, the fragment's own arguments. Removing
     * KEY_TRANSACTION_WITH_LIMITS outside a repeat therefore affects later isRepeatFlow checks on
     * this fragment.
     */
    private void onComplianceConfigLoaded(Bundle args, ApiResponse response) {
        if (args != null) {
            if (!isRepeatFlow()) {
                args.remove("KEY_TRANSACTION_WITH_LIMITS");
            }
        } else {
            args = new Bundle();
        }
        // A response that is not a list skips compliance and continues with the arguments as they
        // are.
        if (!(response.getData() instanceof ArrayList)) {
            getFlowCallback().setLoading(false);
            getFlowCallback().restoreState(args);
            return;
        }

        ArrayList compliance = (ArrayList) response.getData();
        // An empty list is not stored, so COMPLIANCE_CONFIG is present only when the list has
        // entries.
        if (!compliance.isEmpty()) {
            args.putParcelableArrayList("COMPLIANCE_CONFIG", compliance);
        }

        if (isPaymentMethodRequired()) {
            JSONObject params = TransferJsonBuilder.buildRequestJsonWithMode(getFlowCallback().getTransactionStorage(), true);
            // args may have been reassigned above, so an effectively final copy is needed for the
            // lambda.
            Bundle finalArgs = args;
            FinancialApiClient.getInstance().saveDraftStep(getActivity(), params, "payment-method",
                    response1 -> onComplianceChecked(finalArgs, response1),
                    requestErrorHandler);
            return;
        }

        getFlowCallback().setLoading(false);
        getFlowCallback().restoreState(args);
    }

    /**
     * Update in-flow display or relaunch if flow is needed
     * @param dayLimit received day limit object
     * @param context screen context
     * @param country country for error message
     * @param params request params; for immediate relaunch if needed
     */
    private void handleDayLimit(DayLimit dayLimit, FragmentActivity context,
                                String country, JSONObject params) {
        // Three outcomes. A clear limit with FAILED status shows a generic error with code 10, the
        // code onActivityResult answers by finishing the activity. A limit that is not clear with
        // FAILED status shows the maxed-out message. Any other status goes on to the payment
        // method request.
        if (PayMethodFragment.isLimitClear(dayLimit) && dayLimit != null &&
                "FAILED".equalsIgnoreCase(dayLimit.getStatus())) {
            FinancialBaseFragment.showFragmentError(self,
                    R.string.gen_error, context.getString(R.string.try_later), 10);

        } else if (!PayMethodFragment.isLimitClear(dayLimit) &&
                "FAILED".equalsIgnoreCase(dayLimit.getStatus())) {
            // The rule messages fill the day_limit_maxed_out text; the remaining limit is
            // formatted with the shared number format.
            String limitTotal = dayLimit.getRuleMessages().getLimitTotal();
            String currency = dayLimit.getRuleMessages().getLimitCurrency();
            FinancialBaseFragment.showErrorMessage(context,
                    context.getString(R.string.day_limit_maxed_out,
                    country, limitTotal,
                    currency, dayLimit.getRuleMessages().getLimitCooldownAmount(),
                    dayLimit.getRuleMessages().getLimitCooldownUnit(),
                    NumberFormatter.getInstance().getFormat().format(dayLimit.getRuleMessages().getLimitRemain()),
                    currency), -1);
        } else {
            requestPaymentMethod(context, params);
        }
    }

    /**
     * Handling day limit responses, relaunch payment method request in
     * case of success.
     */
    private BroadcastReceiver dayLimitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Loading is cleared as soon as any broadcast arrives, before its action is checked.
            getFlowCallback().setLoading(false);
            String action = intent.getAction();
            if ("ACTION_DAY_LIMIT".equalsIgnoreCase(action)) {
                DayLimit dayLimit = intent.getParcelableExtra("DAY_LIMIT");
                String country = null;

                // Any failure along the summary, recipient, address chain leaves country null for
                // the message.
                try {
                    country = summaryPresenter.getTransferSummary().getRecipientInfo().getAddress().getCountry();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Built with mode true; only used if handleDayLimit continues to the payment
                // method request.
                JSONObject params = TransferJsonBuilder.buildRequestJsonWithMode(getFlowCallback().getTransactionStorage(), true);
                handleDayLimit(dayLimit, getActivity(), country, params);
            }
        }
    };

    private void registerDayLimitReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DAY_LIMIT");
        BroadcastUtil.registerLocalReceiver(dayLimitReceiver, filter);
    }

    @Override
    protected Bundle createStartArguments() {
        return null;
    }

    @Override
    protected int getScreenId() {
        return 1000005;
    }

    /**
     * Repeating an earlier transfer: the arguments carry its transaction with limits.
     */
    private boolean isRepeatFlow() {
        Bundle args = getArguments();
        // True only while the arguments still hold KEY_TRANSACTION_WITH_LIMITS;
        // onComplianceConfigLoaded removes it outside a repeat.
        return args != null && args.containsKey("KEY_TRANSACTION_WITH_LIMITS");
    }

    /**
     * The payment method step is still to come when no billing profile is chosen yet.
     */
    private boolean isPaymentMethodRequired() {
        TransactionStorage storage = getFlowCallback().getTransactionStorage();
        // A null storage counts as not required.
        return storage != null && storage.getBillingProfile() == null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so day-limit broadcasts are handled only while the
        // fragment is started.
        registerDayLimitReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        BroadcastUtil.unregisterLocalReceiver(dayLimitReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Screen type from the arguments
        Bundle args = getArguments();
        // Both missing arguments and a missing key give type 100.
        int type = (args != null && args.containsKey("type")) ?
                args.getInt("type", 100) : 100;


        // summaryLayout is the root view set in onCreateView.
        summaryLayout.setEventsListener(summaryListener);
        summaryLayout.setType(type);

        TransactionStorage transactionStorage = getFlowCallback().getTransactionStorage();
        TransferSummary transferSummary = new TransferSummary(transactionStorage);

        // final adjustments of the screen
        summaryPresenter = new TransferSummaryModel(getFlowCallback());
        summaryPresenter.addListener(summaryLayout);
        summaryLayout.setModel(summaryPresenter);
        summaryPresenter.setTransferSummary(transferSummary, true);
    }

    /**
     * Handling results from the in-flow edit screens.
     * @param requestCode identifier of in-flow screen for specific flow
     * @param resultCode distinguish between different results within same response
     * @param data in-flow providing this fragment with data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes map to sections: 1001 sender, 1002 recipient, 1003 receiving method and
        // amount, 1005 amount.
        switch (requestCode) {
            case 1001:
            case 1002:
            case 1003:
            case 1005: {
                if (resultCode == Activity.RESULT_OK) {
                    // An OK result without data leaves everything unchanged.
                    if (data == null) return;
                    // Loading the TransactionStorage with the updated data.
                    TransactionStorage updatedTransaction = data.getParcelableExtra("PARAM_TRANSACTION_STORAGE");
                    // The host's storage is replaced before the refresh. The recipient case reads
                    // it back from the host, while the others use updatedTransaction directly.
                    getFlowCallback().setTransactionStorage(updatedTransaction);
                    // The existing summary is updated in place, so the sections not edited keep
                    // their current content.
                    TransferSummary transferSummary = summaryPresenter.getTransferSummary();
                    switch (requestCode) {
                        case 1001:
                            // Refreshing SenderInfo section
                            transferSummary.initSenderInfo();
                            summaryPresenter.setTransferSummary(transferSummary, true);
                            break;

                        case 1002:
                            // Refreshing RecipientInfo section
                            transferSummary.initRecipientInfo(getFlowCallback().getTransactionStorage());
                            summaryPresenter.setTransferSummary(transferSummary, true);
                            break;

                        case 1003:
                            // Refreshing ReceivingMethod and AmountInfo section
                            transferSummary.initAmountInfo(updatedTransaction);
                            transferSummary.initReceivingMethod(updatedTransaction);
                            summaryPresenter.setTransferSummary(transferSummary, true);
                            break;

                        case 1005:
                            // Refreshing AmountInfo section
                            transferSummary.initAmountInfo(updatedTransaction);
                            summaryPresenter.setTransferSummary(transferSummary, true);
                            break;
                    }
                } else if (resultCode == Activity.RESULT_FIRST_USER && data != null
                        && data.hasExtra("KEY_HAS_LICENSE")) {
                    // A first-user result carrying KEY_HAS_LICENSE hands all its extras to the
                    // host to restore the flow.
                    getFlowCallback().restoreState(data.getExtras());
                }
                break;
            }
            case 10: {
                // Code 10 is the one handleDayLimit passes with the generic error; it ends the
                // host activity.
                requireActivity().finish();
                break;
            }
            case 9: {
                // Code 9 posts the order and reloads the limits through onTransferLimitsLoaded.
                Response.Listener<ApiResponse> listener = response -> onTransferLimitsLoaded(response);
                JSONObject params = TransferJsonBuilder.buildRequestJson(getFlowCallback().getTransactionStorage());
                FinancialApiClient.getInstance().postOrder(getActivity(), params, listener,
                        requestErrorHandler);
                break;
            }
            default:
                return;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A repeat flow logs the view under the repeat summary screen.
        if (args != null && args.containsKey("KEY_TRANSACTION_WITH_LIMITS")) {
            Analytics.getInstance().logViewItemByResource(R.string.ganalytics_transfer_summary_repeat);
        } else {
            Analytics.getInstance().logViewItemByResource(R.string.ganalytics_transfer_summary);
        }
        // Any handled request error clears the host's loading state.
        requestErrorHandler = new ApiErrorHandler(getActivity()) {
            @Override
            public void onErrorHandled(ApiErrorHandler.ApiError error, boolean analyze) {
                TransferSummaryFragment.this.getFlowCallback().setLoading(false);
            }
        };
        // Captures the arguments bundle once, so onComplianceConfigLoaded works on the fragment's
        // own arguments.
        responseListener = response -> onComplianceConfigLoaded(args, response);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout's root must be a TransferSummaryLayout for this cast to hold.
        summaryLayout = (TransferSummaryLayout) inflater.inflate(R.layout.fragment_financial_transfer_summary,
                container, false);
        return summaryLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // summaryPresenter is set in onViewCreated, which therefore has to have run before this.
        summaryPresenter.removeListener(summaryLayout);
        // Cancels every Volley request tagged with the host activity, so callbacks do not reach a
        // destroyed view.
        RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
    }
}
