/*
 * Shows the recipient step of a money-transfer flow in one of two modes: a list of stored
 * receivers to pick from, or a form of dynamic fields for adding a new one. setupContent picks the
 * mode from the PARAM_ACTION argument and from whether the local database holds receivers. It then
 * wires either a ReceiverListModel or the inherited dynamic-fields model to the
 * ReceiverInfoLayout, with recipientActions as the event listener. Picking a receiver, or
 * submitting the form and getting a reply, stores a receiver in the flow's TransactionStorage and
 * calls restoreState with this fragment's arguments so the flow can move on. A local broadcast
 * receiver, registered in onViewCreated and unregistered in onDestroyView, brings in new fields,
 * list reloads and region updates.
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
import com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.flow.base.PageController;
import com.zalvino.nobelapp.forms.FieldErrorHandler;
import com.zalvino.nobelapp.financial.layouts.DynamicFieldLayout;
import com.zalvino.nobelapp.financial.layouts.ReceiverInfoLayout;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.callbacks.DynamicFieldsModel;
import com.zalvino.nobelapp.callbacks.ReceiverListModel;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;

/**
 * Fragment to fill out the Recipient's Information.
 * Main param to be taken into consideration will be
 * <code>PARAM_TRANSACTION_STORAGE</code>
 *
 * @see TransactionStorage to know the data it will use
 */
public class RecipientInfoFragment extends DynamicFieldBaseFragment {

    /**
     * Root view inflated in onCreateView; it is set before onViewCreated runs, so setupContent and
     * every callback below can use it.
     */
    private ReceiverInfoLayout receiverInfoLayout;
    /**
     * Set only in list mode; it stays null in form mode, which onRefresh checks before it reads
     * receivers.
     */
    private ReceiverListModel receiverListModel;

    /**
     * Error listener for the field submission and the info request; it is built from the current
     * model in setupContent's form branch and again at the end of onViewCreated.
     */
    private ApiErrorHandler requestErrorListener;

    /**
     * Callbacks for the actions of the layout
     */
    private PageController recipientActions = new PageController() {
        @Override
        public AppCompatActivity getActionMode() {
            return (AppCompatActivity) getActivity();
        }

        @Override
        public Fragment createFragment() {
            return self;
        }

        // Reads the destination country from the transaction's home page; it returns null when
        // either the home page or its selected country is unset.
        public String getCountryIso() {
            TransactionStorage transactionData = getFlowCallback().getTransactionStorage();
            HomePage homePage = transactionData.getHomePage();
            if (homePage != null) {
                Country country = homePage.getSelectedToCountry();
                if (country != null) return country.getIso2();
            }
            return null;
        }

        public void onItemAdded(int screenId) {
            // Keeps a newly added row in view by scrolling the layout's list to its last item.
            DynamicFieldLayout.scrollToLast(receiverInfoLayout.getRecyclerView());
        }

        @Override
        public void onFieldsLoaded(ArrayList<DynamicField> dynamicFields) {
            UiHelper.hideKeyboardFromView(receiverInfoLayout);
            // The form is submitted only when a model exists and validateFields returns false for
            // the given fields; with a null model nothing is sent.
            if (model != null && !model.validateFields(dynamicFields))
                loadDynamicFields();
        }

        @Override
        public void onRefresh() {
            UiHelper.hideKeyboardFromView(receiverInfoLayout);
            // Form mode has no list model, so a refresh there does nothing beyond hiding the
            // keyboard.
            if (receiverListModel == null) {
                return;
            }
            ArrayList<Receiver> receivers = receiverListModel.getReceivers();
            int position = receiverInfoLayout.getSelectedPosition();
            // Any position outside 0..size-1 stops here with the please-select error; with 3
            // receivers, positions 0 to 2 go on, while -1 or 3 stop.
            if (position < 0 || position >= receivers.size()) {
                FinancialBaseFragment.showErrorMessage(getActivity(), getString(R.string.please_select_a_recipient), -1);
                return;
            }
            // The network check comes after the selection check, so a missing pick is reported
            // even when offline.
            if (!checkNetwork()) {
                return;
            }
            Receiver receiver = receivers.get(position);
            TransactionStorage transactionData = getFlowCallback().getTransactionStorage();
            // The chosen receiver has to be in TransactionStorage before restoreState hands
            // control back to the flow with this fragment's arguments.
            transactionData.setSelectedReceiver(receiver);
            getFlowCallback().restoreState(getArguments());
        }

        @Override
        public void onItemSelected(int id) {
            if (!FinancialBaseFragment.checkConnectivity(getActivity())) {
                return;
            }
            Analytics.getInstance().logEventByResources(R.string.ganalytics_recipient_info, R.string.ganalytics_add_recipient, R.string.ganalytics_category_transactional, R.string.ganalytics_action_tap);
            // Opens the add-recipient screen with this screen's id 1000003 and the current
            // transaction; request code 1002 is the value onActivityResult checks for.
            Intent intent = SendMoneyActivityResult.createIntent(getActivity(), 1000003, getFlowCallback().getTransactionStorage());
            intent.setAction("ACTION_ADD_RECIPIENT");
            startActivityForResult(intent, 1002);
        }
    };

    /**
     * Sends the values of the dynamic fields to the server and handles the response.
     */
    private void loadDynamicFields() {
        // When offline, nothing is sent and the buttons keep their state.
        if (!FinancialBaseFragment.checkConnectivity(getActivity())) {
            return;
        }
        Response.Listener<ApiResponse> successListener = response -> onReceiverFetched(response);
        // Buttons are set with true before the request; onReceiverFetched and actionReceiver set
        // them back with false.
        getFlowCallback().setButtonsEnabled(true);
        // Sends the model's current field values; a success goes to onReceiverFetched and a
        // failure goes to requestErrorListener.
        FinancialApiClient.getInstance().submitDynamicFields(getActivity(), model.getFields(), successListener, requestErrorListener);
    }


    /**
     * Handles the three actions registered in registerActionReceiver; each delivery first sets the
     * buttons with false, even when the intent is null.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getFlowCallback().setButtonsEnabled(false);
            if (intent == null) {
                return;
            }

            // String.valueOf turns a null action into the text "null", which matches no case, so
            // the switch cannot throw on it.
            switch (String.valueOf(intent.getAction())) {
                case "ACTION_RECEIVER_INFO_REQUEST":
                    ArrayList<DynamicField> fields = intent.getParcelableArrayListExtra("RESULT_DATA");
                    // A null or empty field list is ignored and leaves the current model
                    // untouched.
                    if (fields != null && !fields.isEmpty()) {
                        model = getUserInfoModel();
                        model.setFields(fields, true);
                        onDynamicFieldsLoaded(fields);
                    }
                    break;
                case "ACTION_GET_RECIPIENTS":
                    // Rebuilds the content as on a fresh start, so no saved selection or saved
                    // field values are applied.
                    setupContent(null);
                    break;
                case "REGIONS_UPDATED":
                    receiverInfoLayout.removeHiddenFields();
                    break;
            }
        }
    };

    /**
     * Method to select the current receiver.
     */
    private void selectCurrentReceiver(ArrayList<Receiver> list) {
        // Compares ids with ==; the first list index whose id equals the stored receiver's id
        // becomes the selection. With no stored receiver, or with no match, the selection is left
        // as it was.
        TransactionStorage transactionData = getFlowCallback().getTransactionStorage();
        Receiver currentReceiver = transactionData.getSelectedReceiver();
        if (currentReceiver != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == currentReceiver.getId()) {
                    receiverListModel.setSelectedId(i);
                    break;
                }
            }
        }
    }

    public static RecipientInfoFragment newInstance(Bundle args) {
        RecipientInfoFragment fragment = new RecipientInfoFragment();
        // Arguments are attached only when they are non-null, so getArguments() can return null
        // and each reader checks for that.
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    /**
     * Method to request the info of the receivers.
     */
    private void refreshReceivers() {
        // When offline, no request is made; only an error listener is passed, so this code handles
        // no direct success result.
        if (FinancialBaseFragment.checkConnectivity(getActivity())) {
            getFlowCallback().setButtonsEnabled(true);
            FinancialApiClient.getInstance().requestInfo(getActivity(), false, true, requestErrorListener);
        }
    }

    /**
     * Prepares freshly loaded receiver fields: the action button label and the fields that depend on others.
     */
    private void onDynamicFieldsLoaded(ArrayList<DynamicField> fields) {
        // Runs for each new set of fields, whether they come from the stored transaction or from a
        // broadcast; it goes through getUserInfoModel, so a model exists before
        // hideDependentFields is called.
        setActionButtonLabel(fields);
        getUserInfoModel().hideDependentFields();
    }

    /**
     * Method to return the dynamic fields model, creating it when missing.
     */
    private DynamicFieldsModel getUserInfoModel() {
        // Lazily creates the inherited model with the flow callback and screen id 1000003; later
        // calls return the same instance.
        if (model == null)
            model = new DynamicFieldsModel(getFlowCallback(), 1000003);
        return model;
    }

    /**
     * @param response The response of the request that was made to the server.
     */
    private void onReceiverFetched(ApiResponse response) {
        // The response data is cast to Receiver and stored only when the database already holds
        // receivers; in every case the buttons are set with false and the flow moves on through
        // restoreState.
        if (FinancialDatabase.getInstance().hasReceivers()) {
            Receiver receiver = (Receiver) response.getData();
            TransactionStorage transactionData = getFlowCallback().getTransactionStorage();
            transactionData.setSelectedReceiver(receiver);
        }
        getFlowCallback().setButtonsEnabled(false);
        getFlowCallback().restoreState(getArguments());

    }

    /**
     * Method to handle a saved instance of the fragment. Or when you add a new receiver.
     */
    private void setupContent(Bundle savedInstanceState) {
        boolean addRecipientAction = false;
        if (getArguments() != null) {
            String action = getArguments().getString("PARAM_ACTION");
            addRecipientAction = "ACTION_ADD_RECIPIENT".equals(action);
        }
        // Form mode wins whenever PARAM_ACTION equals ACTION_ADD_RECIPIENT. For example, no
        // PARAM_ACTION with stored receivers gives list mode, while an empty database gives form
        // mode.
        boolean hasReceivers = !addRecipientAction && FinancialDatabase.getInstance().hasReceivers();
        if (!addRecipientAction && hasReceivers) {
            Analytics.getInstance().logViewItemByResource(R.string.ganalytics_recipient_info);
            receiverListModel = new ReceiverListModel();
            receiverInfoLayout.setListModel(receiverListModel);
            receiverInfoLayout.setEventListener(recipientActions);
            receiverListModel.addListener(receiverInfoLayout);
            ArrayList<Receiver> receivers = FinancialDatabase.getInstance().getReceivers();

            // A restore reapplies the index saved by onSaveInstanceState; a fresh start instead
            // selects the receiver already held in the transaction.
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey("PARAM_SELECTED_RECEIVER")) {
                    int selectedReceiver = savedInstanceState.getInt("PARAM_SELECTED_RECEIVER");
                    receiverListModel.setSelectedId(selectedReceiver);
                }
            } else {
                selectCurrentReceiver(receivers);
            }

            receiverListModel.setReceivers(receivers, true);

            // ACTION_BTN_TEXT is read here as an int position; -1, which is also the default for a
            // missing value, skips setPosition.
            if (getArguments() != null && getArguments().containsKey("ACTION_BTN_TEXT")) {
                int id = getArguments().getInt("ACTION_BTN_TEXT", -1);
                if (id != -1) {
                    receiverListModel.setPosition(id, true);
                }
            }
        } else {
            Analytics.getInstance().logViewItemByResource(R.string.ganalytics_add_recipient);
            model = getUserInfoModel();
            // Built with the same model that the layout shows.
            requestErrorListener = new FieldErrorHandler(getActivity(), model, getFlowCallback());
            receiverInfoLayout.setUserInfoModel(model);
            model.addListener(receiverInfoLayout);
            receiverInfoLayout.setViewListener(recipientActions);

            //Use the fields stored with the transaction, if any
            if (getArguments() != null && getArguments().containsKey("PARAM_TRANSACTION_STORAGE")) {
                // Fields stored with the transaction for screen 1000003 prefill the form; a null
                // result leaves it without fields.
                ArrayList<DynamicField> fields = getFlowCallback().getDynamicFields(1000003, 1000003);
                if (fields != null) {
                    model.setFields(fields, false);
                    onDynamicFieldsLoaded(fields);
                }
            }

            // Saved field values take over on a restore, and only without them is a new info
            // request sent, so a restored form does not request again.
            if (savedInstanceState != null && savedInstanceState.containsKey("DATA_VALUES")) {
                ArrayList<DynamicField> fields = savedInstanceState.getParcelableArrayList("DATA_VALUES");
                model.setFields(fields, true);
            } else {
                refreshReceivers();
            }
        }
    }

    /**
     * The actions added here have to match the cases in actionReceiver's switch.
     */
    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_RECEIVER_INFO_REQUEST");
        intentFilter.addAction("ACTION_GET_RECIPIENTS");
        intentFilter.addAction("REGIONS_UPDATED");
        BroadcastUtil.registerLocalReceiver(actionReceiver, intentFilter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Each value is saved only when its source exists; setupContent reads
        // PARAM_SELECTED_RECEIVER in list mode and DATA_VALUES in form mode.
        if (receiverInfoLayout != null)
            savedInstanceState.putInt("PARAM_SELECTED_RECEIVER", receiverInfoLayout.getSelectedPosition());
        if (model != null)
            savedInstanceState.putParcelableArrayList("DATA_VALUES", model.getFields());
    }

    @Override
    protected int getScreenId() {
        // The same id is used for the fields model, the add-recipient intent and getDynamicFields.
        return 1000003;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered first, so the receiver is in place before setupContent starts any request.
        registerActionReceiver();
        setupContent(savedInstanceState);
        // Built after setupContent, so the handler gets whatever model setupContent left.
        requestErrorListener = new FieldErrorHandler(getActivity(), model, getFlowCallback());
    }

    @Override
    protected Bundle createStartArguments() {
        // Start arguments come from the model's bundle; the result is null when no model exists.
        return model != null ? model.toBundle() : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only a successful result for request 1002 that carries a TransactionStorage is
            // applied. The returned transaction replaces the flow's one, and the list reloads from
            // the database with that transaction's receiver selected if it appears in the list.
            if (requestCode == 1002 && data != null && data.hasExtra("PARAM_TRANSACTION_STORAGE")) {
                TransactionStorage transactionData = data.getParcelableExtra("PARAM_TRANSACTION_STORAGE");
                getFlowCallback().setTransactionStorage(transactionData);
                ArrayList<Receiver> receivers = FinancialDatabase.getInstance().getReceivers();
                selectCurrentReceiver(receivers);
                receiverListModel.setReceivers(receivers, true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root has to be a ReceiverInfoLayout; the same view is kept in
        // receiverInfoLayout.
        return receiverInfoLayout = (ReceiverInfoLayout) inflater.inflate(R.layout.fragment_financial_receiver_info_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the layout from whichever models exist and stops broadcasts, so no callback
        // reaches the destroyed view; it then cancels queued requests tagged with the host
        // activity.
        if (model != null)
            model.removeListener(receiverInfoLayout);
        if (receiverListModel != null)
            receiverListModel.removeListener(receiverInfoLayout);
        BroadcastUtil.unregisterLocalReceiver(actionReceiver);
        RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
    }
}
