/*
 * Lists the account's saved recipients in a RecyclerView with an empty view, and lets each row
 * open the recipient's details, place a call or start a send-money flow. Receivers are read from
 * FinancialDatabase on a new background thread, then handed to a fresh RecipientAdapter on the
 * main thread. Each ACTION_GET_RECIPIENTS local broadcast reloads the list, including the one this
 * fragment sends after a successful details result. When the client code is 400, an
 * activity-scoped RequestViewModel is given an error handler and, if the network is up, asked to
 * load data.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.Manifest;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.activities.RecipientInfoActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.adapters.RecipientAdapter;
import com.zalvino.nobelapp.database2.FinancialDatabase;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.viewmodel.RequestViewModel;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

/**
 * Fragment to show all of the Recipients that were added to the account.
 */
public class RecipientListFragment extends BaseCallFragment {

    /**
     * Also controls the empty view that is set up in onViewCreated.
     */
    private EmptyRecyclerView recipientsList;

    /**
     * Last number tapped; it is kept so onPermissionGranted can start the call again once a
     * permission is granted.
     */
    private String phoneNumber;

    /**
     * Method to show all of the recipients that we have.
     *
     * @param list The list of receivers
     */
    private void showRecipients(ArrayList list) {
        // A new adapter is built on each load, so the whole list is replaced; the click listener
        // is attached to each new adapter.
        RecipientAdapter adapter = new RecipientAdapter(list);
        recipientsList.setAdapter(adapter);
        adapter.setRecipientActionListener(recipientClickListener);
    }

    /**
     * Internal broadcast receiver that will receive an action to refresh the recipient's
     * list.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; the filter registered in onViewCreated has only this one.
            if ("ACTION_GET_RECIPIENTS".equals(intent.getAction())) {
                reloadRecipients();
            }
        }
    };

    /**
     * This method will set the empty view for the case when we are
     * not connected or we don't have receivers added.
     *
     * @param view The view that we will show as empty.
     */
    private void showEmptyView(final View view) {
        // Fills in the empty view's image and texts; all three ids have to exist inside the view
        // that is passed in.
        ImageView image = view.findViewById(com.zalvino.nobelapp.R.id.financial_items_empty_image);
        TextView title = view.findViewById(com.zalvino.nobelapp.R.id.financial_items_empty_title);
        TextView subtitle = view.findViewById(com.zalvino.nobelapp.R.id.financial_items_empty_subtitle);
        image.setImageResource(2131231338);
        title.setText(R.string.financial_recipient_empty_title);
        subtitle.setText(R.string.financial_recipient_empty_subtitle);
    }

    /**
     * This method will load the list of recipients in background and
     * we will send that list to be shown in the UI of the Main thread.
     */
    private void loadRecipientsInBackground() {
        // The database read runs on the calling thread, which is the worker started by
        // reloadRecipients; only the adapter update is posted to the main looper, where views have
        // to be changed.
        final ArrayList<Receiver> receivers = FinancialDatabase.getInstance().getReceivers();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> showRecipients(receivers));
    }

    public static RecipientListFragment newInstance() {
        return new RecipientListFragment();
    }

    @Override
    protected void onPermissionGranted(String permission) {
        // Both the call and the audio permission restart the call with the stored phoneNumber, and
        // other permissions do nothing; String.valueOf keeps a null permission from throwing in
        // the switch.
        switch (String.valueOf(permission)) {
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.RECORD_AUDIO:
                CallManager.startCallFromFragment(self, phoneNumber);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recipientsList = ViewCompat.requireViewById(view, R.id.financial_items_recycler_view);
        View emptyView = ViewCompat.requireViewById(view, R.id.financial_items_empty_view);
        showEmptyView(emptyView);
        UiHelper.setupLinearLayout(recipientsList);
        recipientsList.setHasFixedSize(true);
        recipientsList.setEmptyView(emptyView);
        // Both error callbacks do nothing, and handleCommonError returns false for every error.
        ApiErrorHandler apiErrorHandler = new ApiErrorHandler(requireActivity()) {
            @Override
            public void onErrorHandled(ApiError error, boolean handled) {

            }

            @Override
            public boolean handleCommonError(ApiError error) {
                return false;
            }
        };
        // Scoped to the host activity, so other fragments of that activity share this view model.
        RequestViewModel requestViewModel = ViewModelProviders.of(requireActivity()).get(RequestViewModel.class);
        requestViewModel.setRequest(apiErrorHandler);
        // Recipients load only when the client code is 400; otherwise the empty view shows at
        // once. The local list loads even when offline, while loadData needs a network.
        if (NobelAppApplication.getClientCode() == 400) {
            reloadRecipients();
            if (AppState.isNetworkConnected()) {
                requestViewModel.loadData();
            }
        } else {
            recipientsList.showEmptyView();
        }
        // Registered here and unregistered in onDestroyView, so reloads reach only a fragment that
        // has a view.
        IntentFilter filter = new IntentFilter("ACTION_GET_RECIPIENTS");
        BroadcastUtil.registerLocalReceiver(refreshReceiver, filter);
    }

    /**
     * This method will reload the recipients.
     */
    public void reloadRecipients() {
        // Starts a new thread on every call.
        new Thread(() -> loadRecipientsInBackground()).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used when a row opens the details screen; the broadcast sent on
        // success also reaches this fragment's own refreshReceiver, which reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
            //Something happened with the recipients list, let's refresh.
            BroadcastUtil.sendLocalBroadcast(new Intent("ACTION_GET_RECIPIENTS"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logViewItemByResource(com.zalvino.nobelapp.R.string.ganalytics_all_recipients);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_financial_items_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastUtil.unregisterLocalReceiver(refreshReceiver);
    }


    private RecipientAdapter.RecipientActionListener recipientClickListener = new RecipientAdapter.RecipientActionListener() {
        @Override
        public void onCallClick(Receiver receiver) {
            Analytics.getInstance().logEventByResources(com.zalvino.nobelapp.R.string.ganalytics_all_recipients, com.zalvino.nobelapp.R.string.ganalytics_call, com.zalvino.nobelapp.R.string.ganalytics_category_communication, com.zalvino.nobelapp.R.string.ganalytics_action_tap);
            // Stored before the call starts, so a later permission grant retries with the same
            // number.
            phoneNumber = receiver.getFormattedPhone();
            CallManager.startCallFromFragment(self, phoneNumber);
        }

        @Override
        public void onRowClick(Receiver receiver) {
            FinancialFragment.setSelectedPage(1);
            startActivityForResult(RecipientInfoActivity.createIntent(getActivity(), receiver), 1002);
        }

        @Override
        public void onSendClick(Receiver receiver) {
            // When offline, the send action stops here.
            if (!FinancialBaseFragment.checkConnectivity(getActivity())) {
                return;
            }
            Analytics.getInstance().logEventByResources(com.zalvino.nobelapp.R.string.ganalytics_all_recipients, com.zalvino.nobelapp.R.string.ganalytics_send_money, com.zalvino.nobelapp.R.string.ganalytics_category_transactional, com.zalvino.nobelapp.R.string.ganalytics_action_tap);
            Intent intent = SendMoneyActivity.createRecipientIntent(getActivity(), receiver);
            startActivity(intent);
        }
    };
}
