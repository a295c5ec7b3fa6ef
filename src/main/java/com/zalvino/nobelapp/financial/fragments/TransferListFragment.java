/*
 * Lists completed transfers and unsubmitted drafts from FinancialDatabase in a RecyclerView with
 * an empty view. Each reload reads both lists on a worker thread and posts them to the main
 * thread, where one TransferAdapter is created once and updated after that. Taps on a row either
 * open the details screen, or send the draft or transaction JSON to the server and act on the
 * returned validation. The progress overlay is shown by the actions and the view model's loading
 * state, and hidden by the validation callbacks, the error handler and the transactions broadcast.
 * onViewCreated must run before any row action or broadcast, because it creates volleyErrorHandler
 * and registers the receiver; onDestroyView undoes both.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.android.volley.Response;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.financial.activities.TransferDetailsActivity;
import com.zalvino.nobelapp.adapters.TransferAdapter;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.pojos.DraftValidation;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.request.TransactionValidationRequest.ValidationResult;
import com.zalvino.nobelapp.viewmodel.SubmitViewModel;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.views.customwidgets.ProgressLayout;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;

import java.util.List;

import org.json.JSONObject;

public class TransferListFragment extends Fragment {

    private TransferAdapter adapter;
    // UI Components declaration
    private ProgressLayout progressLayout;
    private EmptyRecyclerView recyclerView;

    /**
     * A null value from the loading LiveData leaves the progress overlay as it is.
     */
    private void setLoading(Boolean show) {
        if (show != null) {
            UiHelper.setViewVisible(progressLayout, show);
        }
    }

    /**
     * Must run on the main thread. The first call creates the adapter; later calls reuse it.
     * Because the adapter field outlives a recreated view, the adapter is attached again whenever
     * the current RecyclerView holds a different one. Drafts go in as the first list.
     */
    private void updateAdapter(List<Transfer> transfers, List<Transfer> unsubmittedTransfers) {
        if (adapter == null) {
            adapter = new TransferAdapter(unsubmittedTransfers, transfers);
            adapter.setTransferActionListener(itemActionListener);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateTransfers(unsubmittedTransfers, transfers);
            if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Load transfers and unsubmitted transfers from database stores and refresh UI.
     */
    private void loadItems() {
        // Runs on the worker thread started by fetchTransfers, so these database reads stay off
        // the UI thread.
        List<Transfer> transfers = FinancialDatabase.getInstance().getTransactions();
        List<Transfer> unsubmittedTransfers = FinancialDatabase.getInstance().getDrafts();
        // The RecyclerView may only be touched on the main thread, so the adapter update is posted
        // to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> updateAdapter(transfers, unsubmittedTransfers));
    }

    /**
     * Receives row actions from TransferAdapter. Finishing a draft and repeating a transfer both
     * post JSON through submitTransfer and hide the progress again when the result arrives or the
     * error handler runs.
     */
    private TransferAdapter.TransferActionListener itemActionListener = new TransferAdapter.TransferActionListener() {

        // Validation result of a finished draft; handling it is left entirely to
        // TransferDetailsActivity.
        private void onFinishValidated(ValidationResult result) {
            DraftValidation validation = result.getValidation();
            UiHelper.setViewVisible(progressLayout, false);
            TransferDetailsActivity.handleValidation(validation, getActivity());
        }

        @Override
        public void onCompletedActionClick(Transfer transfer) {
            // Without connectivity nothing is logged and no request is sent.
            boolean connected = FinancialBaseFragment.checkConnectivity(getActivity());
            if (!connected) return;
            Analytics.getInstance().logEventByResources(R.string.ganalytics_all_transfers,
                    R.string.ganalytics_finish_transfer,
                    R.string.ganalytics_category_transactional,
                    R.string.ganalytics_action_tap);

            Response.Listener<ValidationResult> listener = result -> onFinishValidated(result);
            // Drafts are looked up by draft id. When no JSON is found, the method returns before
            // the progress is shown.
            JSONObject params = FinancialDatabase.getInstance().getDraftJson(transfer.getDraftId());
            if (params == null) return;
            UiHelper.setViewVisible(progressLayout, true);
            FinancialApiClient.getInstance().submitTransfer(getActivity(), params, listener,
                    volleyErrorHandler);
        }

        @Override
        public void onTransferClick(Transfer transfer) {
            Intent i = TransferDetailsActivity.createIntent(getContext(), transfer);
            // Drafts open with request code 1000 to get a result back; completed transfers open as
            // a plain activity.
            if (transfer.isDraft()) startActivityForResult(i, 1000);
            else startActivity(i);
        }

        // Picks the next screen from a repeat validation: no license restarts the send-money flow,
        // an invalid calculator shows an error, and otherwise the limits intent opens with a
        // FLOW_KEY.
        private void onRepeatValidated(Transfer transfer, ValidationResult result) {
            DraftValidation validation = result.getValidation();
            UiHelper.setViewVisible(progressLayout, false);

            if (!validation.hasLicense()) {
                TransferDetailsActivity.startSendMoneyFlow(getActivity());
            } else if (!validation.isCalculatorValid()) {
                String message = NobelAppApplication.getInstance().getString(R.string.repeat_can_not_proceed);
                FinancialBaseFragment.showErrorMessage(getActivity(), message, -1);
            } else {
                TransactionWithLimits transactionWithLimits = validation.transactionWithLimits;
                Intent i = SendMoneyActivity.createLimitsIntent(getActivity(), transactionWithLimits);
                if (i == null) {
                    DebugLog.log("onRepeatClicked intent null");
                    return;
                }
                // FLOW_KEY is 104 only for a failed payment that validates, 101 for any other
                // valid transfer, and 102 otherwise. For example, a failed payment whose
                // validation is not valid gets 102.
                if (Transfer.isFailedPayment(transfer) && validation.isValid()) {
                    i.putExtra("FLOW_KEY", 104);
                } else if (validation.isValid()) {
                    i.putExtra("FLOW_KEY", 101);
                } else {
                    // In the 102 case the billing profile is cleared on the transfer before the
                    // intent starts.
                    Transfer t = transactionWithLimits.getTransfer();
                    if (t != null) t.setBillingProfile(null);
                    i.putExtra("FLOW_KEY",
                            102);
                }
                startActivity(i);
            }

        }

        @Override
        public void onTransferAltClick(Transfer transfer) {
            boolean connected = FinancialBaseFragment.checkConnectivity(getActivity());
            if (!connected) return;

            // String.valueOf turns a null status into "null", which falls to the repeat event
            // instead of throwing in the switch.
            switch (String.valueOf(transfer.getOnlineStatus())) {
                case "FAILED_PAYMENT":
                    Analytics.getInstance().logEventByResources(R.string.ganalytics_all_transfers,
                            R.string.ganalytics_retry_transfer,
                            R.string.ganalytics_category_transactional,
                            R.string.ganalytics_action_tap);
                    break;
                default:
                    Analytics.getInstance().logEventByResources(R.string.ganalytics_all_transfers,
                            R.string.ganalytics_repeat_transfer,
                            R.string.ganalytics_category_transactional,
                            R.string.ganalytics_action_tap);
            }

            Response.Listener<ValidationResult> listener = result -> onRepeatValidated(transfer, result);
            // Repeats use the stored transaction JSON by transfer id, not the draft JSON.
            JSONObject params = FinancialDatabase.getInstance().getTransactionJson(transfer.getId());
            if (params == null) {
                DebugLog.log("loadTransferJson json null 1");
                return;
            }
            UiHelper.setViewVisible(progressLayout, true);
            FinancialApiClient.getInstance().submitTransfer(getActivity(), params, listener,
                    volleyErrorHandler);
        }

    };

    public static TransferListFragment newInstance() {
        TransferListFragment fragment = new TransferListFragment();
        return fragment;
    }

    private void fetchTransfers() {
        // Every call starts a new thread for loadItems.
        new Thread(this::loadItems).start();
    }

    /**
     * Handles the local broadcasts that refresh the list
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf keeps a null action from throwing in the switch; unknown actions are
            // ignored.
            String action = String.valueOf(intent.getAction());
            switch (action) {
                case "ACTION_GET_DRAFTS": {
                    // Only starts a network request with null as its second argument. The list is
                    // reloaded from the database when ACTION_GET_TRANSACTIONS arrives.
                    FinancialApiClient.getInstance().requestWithSession(requireActivity(),
                            null, volleyErrorHandler);
                    break;
                }
                case "ACTION_GET_TRANSACTIONS": {
                    fetchTransfers();
                    UiHelper.setViewVisible(progressLayout, false);
                    break;
                }
            }
        }
    };

    //network handler
    private ApiErrorHandler volleyErrorHandler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireViewById throws if the inflated layout lacks any of these ids.
        ProgressLayout progressLayout = (ProgressLayout) ViewCompat.requireViewById(view, R.id.progress_layout_money);
        this.progressLayout = progressLayout;
        this.recyclerView = (EmptyRecyclerView) ViewCompat.requireViewById(view, R.id.financial_items_recycler_view);

        View emptyView = ViewCompat.requireViewById(view, R.id.financial_items_empty_view);

        UiHelper.setupLinearLayout(recyclerView);
        recyclerView.setHasFixedSize(true);

        // bind RecyclerView with a Custom View for viewing if Recycler view is empty
        recyclerView.setEmptyView(emptyView);

        // Shared by the row actions, the broadcast receiver and the view model. Any handled error
        // hides the progress overlay.
        volleyErrorHandler = new ApiErrorHandler(requireActivity()) {
            @Override
            public void onErrorHandled(ApiErrorHandler.ApiError error,  boolean analyze) {
                UiHelper.setViewVisible(TransferListFragment.this.progressLayout, false);
            }
        };

        // Get view model
        SubmitViewModel model = ViewModelProviders.of(requireActivity()).get(SubmitViewModel.class);
        // The view model is scoped to the activity, so it keeps the handler of the view that set
        // it last.
        model.setRequest(volleyErrorHandler);
        // When the client code is not 400, nothing is loaded and only the empty view shows.
        // Otherwise the database is always read, while the progress and the refresh request happen
        // only when signed in.
        if (NobelAppApplication.getClientCode() == 400) {
            boolean signedIn = AppState.isSignedIn();
            if (signedIn) {
                UiHelper.setViewVisible(progressLayout, true);
            }
            fetchTransfers();
            // this will trigger a data refresh
            if (signedIn) model.submitRequest();
        } else {
            recyclerView.showEmptyView();
        }

        // observe when there is a change in data operation.
        model.getLoading().observe(this, show -> setLoading(show));

        // Listen to local broadcast events.
        IntentFilter filter = new IntentFilter("ACTION_GET_DRAFTS");
        filter.addAction("ACTION_GET_TRANSACTIONS");
        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the view.
        BroadcastUtil.registerLocalReceiver(refreshReceiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_all_transfers);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_financial_items_list, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels every Volley request tagged with the host activity, so callbacks do not reach
        // views that are gone.
        RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
        BroadcastUtil.unregisterLocalReceiver(refreshReceiver);
    }
}
