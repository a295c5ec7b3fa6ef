/*
 * Shows and edits the user's linked accounts. The list is loaded by a LinkedAccountLoader on every
 * resume and whenever a local "ACCOUNT_UPDATED" broadcast arrives. The delete-mode flag lives in
 * the model and survives recreation through KEY_SCREEN_MODE. Unlinking is a chain: a confirmation
 * dialog (request 56) returns the account, disableAutorecharge sends an autorecharge update,
 * deleteAccount then sends the delete, and onAccountDeleted updates the model and database and
 * logs out. The overlay shown at the start of the chain stays up until the delete succeeds or
 * fails.
 */
package com.zalvino.nobelapp.activities.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.WizardSignInActivity;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.background.LinkedAccountLoader;
import com.zalvino.nobelapp.background.CreditUpdateTask;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.pojos.get_account.Autorecharge;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.views.settings.AccountsModel;
import com.zalvino.nobelapp.views.dialogs.UnlinkAccountDialog;
import com.zalvino.nobelapp.views.settings.LinkedAccountsLayout;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class LinkedAccountsActivity extends BaseActivity {

    private LinkedAccountsLayout layout;
    private AccountsModel model;
    /**
     * Shared by reloadLinkedAccounts and onDestroy; holds the most recently started loader.
     */
    private LinkedAccountLoader accountLoader;

    private LinkedAccountsLayout.Listener viewListener = new LinkedAccountsLayout.Listener() {
        @Override
        public void onBack() {
            // on back pressed
            onBackPressed();
        }

        @Override
        public void onRemoveAccountClicked() {
            // on remove account
            model.setInDeleteMode(true, true);
            Analytics.getInstance().logViewItemByResource(R.string.ganalytics_remove_account);
        }

        @Override
        public void onUnlinkAccountClicked(LinkedAccount account) {
            if (!FinancialBaseFragment.checkConnectivity(activity))
                return;

            // An account that arrives as null is only logged and ignored, with no dialog.
            if (account == null) {
                DebugLog.log("onUnlinkAccountClicked something bad");
                return;
            }
            String message;
            // The local database decides the wording: accounts with autorecharge get the
            // autorecharge-specific warning, and all others get the generic message naming the
            // username.
            boolean isAutorecharge = NobelAppManager.getInstance().getAccountRepository().getDatabase()
                    .hasAccountAutorecharge(account.getUniqueKey());
            message = isAutorecharge ? getString(R.string.link_account_unlink_autorecharge) :
                    getString(R.string.remove_account_message, account.getUsername());

            UnlinkAccountDialog.Builder builder = new UnlinkAccountDialog.Builder();
            // The account travels as the dialog payload; the request-56 branch of onActivityResult
            // reads it back from KEY_PAYLOAD.
            builder.setPayload(account);
            builder.setMessage(message);
            builder.setPositiveButtonRes(R.string.yes);
            builder.setNegativeButtonRes(R.string.cancel);
            builder.setRequestCode(56);
            builder.show(activity);
        }

        @Override
        public void onCancelDeleteMode() {
            model.setInDeleteMode(false, true);
        }

        @Override
        public void onAddAccountClicked() {
            // on add account
            Intent in = new Intent(activity, WizardSignInActivity.class);
            startActivity(in);
        }

    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so the list reloads on this broadcast
     * for the whole life of the activity, including while it is paused.
     */
    private BroadcastReceiver accountUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACCOUNT_UPDATED".equals(intent.getAction())) {
                reloadLinkedAccounts();
            }
        }
    };

    private IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACCOUNT_UPDATED");
        return filter;
    }

    private LinkedAccountsLayout.Listener getViewListener() {
        return viewListener;
    }

    private LinkedAccountsLayout inflateLayout() {
        return (LinkedAccountsLayout) View.inflate(activity, R.layout.activity_accounts, null);
    }

    /**
     * The response is not inspected; reaching this callback is enough to go on with the deletion.
     */
    private void onAutorechargeRemoved(LinkedAccount linkedAccount, ApiResponse apiResponse) {
        deleteAccount(linkedAccount);
    }

    private void onAccountDeleted(LinkedAccount account, ApiResponse response) {
        // After a successful delete a credit update is started, the overlay is hidden, and the
        // account is removed from the model and then from the local database. The app manager then
        // logs out, which happens after every successful unlink.
        new CreditUpdateTask().start();

        layout.hideOverlay();
        model.removeAccount(account);
        NobelAppManager.getInstance().getAccountRepository().getDatabase().deleteLinkedAccount(account.getUniqueKey());

        NobelAppManager.getInstance().logout();
    }

    private void showLinkedAccounts(List<LinkedAccount> list) {
        model.setLinkedAccountsList(list, true);
    }

    /**
     * Runs for every confirmed unlink, whether or not the account has autorecharge. It calls
     * clearAutorecharge without an account key. It then sends an Autorecharge built with zeros,
     * false, the account's currency and its unique key.
     */
    private void disableAutorecharge(LinkedAccount account) {
        layout.showOverlay();
        NobelAppManager.getInstance().getAccountRepository().getDatabase().clearAutorecharge();
        String currency = account.getCurrency();
        String accountIdOrKey = account.getUniqueKey();
        Autorecharge autorecharge = new Autorecharge(0, false, currency, 0, accountIdOrKey);
        ApiRequests.getInstance().updateAutorecharge(activity, autorecharge,
                response -> onAutorechargeRemoved(account, response),
                new ApiErrorHandler(activity) {
                    @Override
                    public void onErrorHandled(ApiError error, boolean request) {
                        // A failed autorecharge update still continues to deleteAccount, so this
                        // error does not block the unlink.
                        deleteAccount(account);
                    }
                });
    }

    private void deleteAccount(LinkedAccount account) {
        ApiRequests.getInstance().sendLinkedAccount("delete", activity, account,
                response -> onAccountDeleted(account, response),
                new ApiErrorHandler(activity) {
                    @Override
                    public void onErrorHandled(ApiError error, boolean request) {
                        // On a failed delete only the overlay is hidden; the model and local
                        // database keep the account.
                        layout.hideOverlay();
                    }
                });
    }

    private void reloadLinkedAccounts() {
        // The old loader is interrupted before being replaced, so a reload from the broadcast and
        // one from onResume do not leave an untracked loader behind.
        ThreadUtil.interruptThread(accountLoader);
        accountLoader = new LinkedAccountLoader();
        accountLoader.setListener(this::showLinkedAccounts);
        accountLoader.start();
    }

    protected void createModel() {
        model = new AccountsModel();
        // Starts with an empty list so the layout has a list before the first load completes.
        model.setLinkedAccountsList(new ArrayList<>());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 56: {
                    Bundle result = data != null ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;
                    // Returning here has the same effect as breaking, since nothing follows the
                    // switch.
                    if (result == null)
                        return;
                    LinkedAccount account = (LinkedAccount) result.getParcelable("KEY_PAYLOAD");
                    if (account != null) {
                        // A missing payload ends the flow without any request or overlay.
                        disableAutorecharge(account);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // register broadcast
        BroadcastUtil.registerLocalReceiver(accountUpdatedReceiver, createIntentFilter());
        createModel();
        layout = inflateLayout();
        layout.setViewListener(getViewListener());
        setContentView(layout);
        layout.setModel(model);

        // Restores delete mode after recreation, using the flag written in onSaveInstanceState; on
        // a fresh start the model keeps its initial mode.
        if (savedInstanceState != null) {
            boolean isDeleteMode = savedInstanceState.getBoolean("KEY_SCREEN_MODE");
            model.setInDeleteMode(isDeleteMode, true);
        }

        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_link_account_screen); // Entering a screen
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterLocalReceiver(accountUpdatedReceiver);
        ThreadUtil.interruptThread(accountLoader);
        // Cancels requests in the shared Volley queue whose tag is this activity, so their
        // callbacks do not touch the torn-down layout.
        RequestQueueProvider.getRequestQueue().cancelAll(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume also picks up accounts added in WizardSignInActivity once the
        // user returns.
        reloadLinkedAccounts();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_SCREEN_MODE", model.isInDeleteMode());
    }
}
