/*
 * Moves payment details from previously linked card accounts into the signed-in account and signs
 * in with the chosen master account. createIntent picks the entry screen from the locally stored
 * linked accounts. createLinkIntentWithDialog either opens this screen, when any account has a
 * billing profile, or runs the link flow at once. The flow saves each account that has a password,
 * one request after another, unless linked accounts already exist. It then transfers billing for
 * the master account, stores its credentials, logs in and opens the onboarding send-money screen.
 * Errors pass through one LinkResponseHandler, whose dialog code 16 sends the user back to phone
 * validation.
 */
package com.zalvino.nobelapp.onboarding.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.background.CreditAccountsLoader;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.pojos.AbstractAccount;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;

import java.util.ArrayList;

public class TransferPaymentDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once when the activity is constructed. Only 20041 and 20042 select analytics labels;
     * other values log nothing.
     */
    private final int accountType = NobelAppApplication.getUpgradeStatus();

    private LoadingDialog loadingDialog;
    private ArrayList<? extends AbstractAccount> accounts;

    /**
     * Static, so it keeps only the activity and dialog it is given and holds no outer instance.
     * Every error path dismisses that dialog.
     */
    private static class LinkResponseHandler extends ApiErrorHandler {

        private FragmentActivity activity;
        private LoadingDialog dialog;

        LinkResponseHandler(FragmentActivity activity, LoadingDialog dialog) {
            super(activity);
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onErrorHandled(ApiError error, boolean handled) {
            LoadingDialog.dismissQuietly(dialog);
            if (!handled) {
                String errorMessage = activity.getString(R.string.operation_couldnt_be_completed, error.getFullCode());
                showErrorDialogWithButtons(activity.getString(R.string.gen_error), errorMessage, R.string.gen_ok, -1, -1);
            }
        }

        @Override
        public boolean handleCommonError(ApiError error) {
            LoadingDialog.dismissQuietly(dialog);
            // Error 400.9.017 shows the failure dialog with request code 16. Its OK answer in
            // onActivityResult clears the session and restarts phone validation.
            if ("400.9.017".equals(error.getErrorCode())) {
                String errorMessage = activity.getString(R.string.operation_couldnt_be_completed, error.getFullCode());
                showErrorDialogWithButtons(activity.getString(R.string.gen_error), errorMessage,
                        R.string.gen_ok, -1, 16);
                return true;
            } else {
                return super.handleCommonError(error);
            }
        }
    }

    /**
     * Saves accounts one at a time, and each success recurses with index + 1, so the requests run
     * strictly in order. Accounts with an empty password are skipped. Once index passes the end,
     * the master transfer runs. Example: with three accounts where the second has no password, it
     * saves 0, skips 1, saves 2, then calls linkMasterAccount. A null or empty list returns at
     * once.
     */
    private static void linkNextAccount(FragmentActivity activity, int index, ArrayList<? extends AbstractAccount> accounts, boolean isLink,
                                        LinkResponseHandler errorHandler) {
        if (accounts == null || accounts.isEmpty()) {
            return;
        }
        if (index >= accounts.size()) {
            linkMasterAccount(activity, accounts, isLink, errorHandler);
            return;
        }
        AbstractAccount account = accounts.get(index);
        if (TextUtils.isEmpty(account.getPassword())) {
            linkNextAccount(activity, index + 1, accounts, isLink, errorHandler);
            return;
        }

        PreferenceManager2.getInstance().remove("PREF_LINK_ETAG");

        ApiRequests.getInstance().saveAccount(activity, "create", account.getCompany(), account.getUsername(), account.getPassword(),
                apiResponse -> linkNextAccount(activity, index + 1, accounts, isLink, errorHandler), errorHandler);
    }

    /**
     * A single stored account is marked as master and goes to password entry. Several accounts go
     * to account choice. None goes to sign-up.
     */
    public static Intent createIntent(Context context) {
        ArrayList<LinkedAccount> accounts = CreditAccountsLoader.loadLinkedAccounts();
        if (!accounts.isEmpty()) {
            if (accounts.size() == 1) {
                AbstractAccount account = accounts.get(0);
                account.setIsMasterAccount(true);
                return EnterPasswordActivity.createIntent(context, accounts);
            } else {
                return ChooseAccountActivity.createIntent(context, accounts);
            }
        } else {
            return UserSignupActivity.createIntent(context);
        }
    }

    public static Intent createLinkIntent(FragmentActivity activity, ArrayList<? extends AbstractAccount> accounts) {
        return createLinkIntentWithDialog(activity, accounts, null);
    }

    /**
     * Returns an intent for this screen if any account has a billing profile. Otherwise it starts
     * linking at once with isLink false and returns null, so callers must handle null.
     */
    public static Intent createLinkIntentWithDialog(FragmentActivity activity, ArrayList<? extends AbstractAccount> accounts, LoadingDialog dialog) {
        boolean hasBillingProfile = false;
        for (AbstractAccount account : accounts) {
            hasBillingProfile |= account.hasBillingProfile();
        }
        if (hasBillingProfile) {
            return createAccountsIntent(activity, accounts);
        } else {
            startLinkFlow(activity, false, accounts, dialog);
            return null;
        }
    }

    /**
     * Reuses the dialog passed in or shows a new one. If the database already counts linked
     * accounts, the per-account saves are skipped and only the master transfer runs.
     */
    private static void startLinkFlow(FragmentActivity activity, boolean isLink, ArrayList<? extends AbstractAccount> accounts, LoadingDialog dialog) {
        if (dialog == null) {
            dialog = LoadingDialog.showDefault(activity);
        }
        LinkResponseHandler errorHandler = new LinkResponseHandler(activity, dialog);
        int masterCount = NobelAppManager.getInstance().getAccountRepository().getDatabase().getLinkedAccountsTotalCount();
        if (masterCount > 0) {
            linkMasterAccount(activity, accounts, isLink, errorHandler);
            return;
        }
        linkNextAccount(activity, 0, accounts, isLink, errorHandler);
    }

    /**
     * With several accounts the last one flagged as master is used, since the loop does not stop
     * at the first match. A single account is used whatever its flag says. If no master is found,
     * nothing is sent.
     */
    private static void linkMasterAccount(FragmentActivity activity, ArrayList<? extends AbstractAccount> accounts, boolean isLink, LinkResponseHandler errorHandler) {
        AbstractAccount masterAccount = null;
        if (accounts.size() > 1) {
            for (AbstractAccount account : accounts) {
                if (account.isMasterAccount()) {
                    masterAccount = account;
                }
            }
        } else if (!accounts.isEmpty()) {
            masterAccount = accounts.get(0);
        }
        if (masterAccount == null) {
            return;
        }
        final AbstractAccount finalMasterAccount = masterAccount;
        // On success it logs upgrade analytics and saves the master credentials. It then drops the
        // token and the account ETag so the login that follows starts without them, logs in,
        // dismisses the dialog and opens the onboarding send-money screen.
        ApiRequests.getInstance().transferAccountBilling(activity, masterAccount, isLink, apiResponse -> {
            switch (NobelAppApplication.getUpgradeStatus()) {
                case 20041:
                    Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_napp_account_upgrade_login_success,
                            R.string.ganalytics_category_login, R.string.ganalytics_action_system);
                    break;
                case 20042:
                    Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_napp_account_upgrade_linked_success,
                            R.string.ganalytics_category_upgrade, R.string.ganalytics_action_system);
            }

            SessionManager.getInstance().saveFinancialCredentials(finalMasterAccount.getUsername(), finalMasterAccount.getPassword());
            CredentialStore.getInstance().clearToken();
            PreferenceManager2.getInstance().remove("PREF_ACCOUNT_ETAG");

            SessionManager.getInstance().loginWithListener(activity, apiResponse1 -> {
                LoadingDialog.dismissQuietly(errorHandler.dialog);
                Intent intent = SendMoneyActivity.createOnboardingIntent(activity);
                activity.startActivity(intent);
            }, errorHandler);
        }, new ApiErrorHandler() {
            @Override
            public void onErrorHandled(ApiError error, boolean handled) {
                switch (NobelAppApplication.getUpgradeStatus()) {
                    case 20041:
                        Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_napp_account_upgrade_login_fail,
                                R.string.ganalytics_category_login, R.string.ganalytics_action_system);
                        break;
                    case 20042:
                        Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_napp_account_upgrade_linked_fail,
                                R.string.ganalytics_category_upgrade, R.string.ganalytics_action_system);
                        break;
                }
                errorHandler.onErrorHandled(error, handled);
            }

            @Override
            public boolean handleCommonError(ApiError error) {
                return errorHandler.handleCommonError(error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK answer on the code-16 dialog has an effect: it clears session data, reopens
        // phone validation and finishes this screen.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 16:
                // session could not be created: start again from phone validation
                SessionManager.getInstance().clearSessionData();
                Intent intent = PhoneValidationActivity.createIntent(activity);
                startActivity(intent);
                finish();
                break;
        }

    }

    public static Intent createAccountsIntent(Context context, ArrayList<? extends AbstractAccount> accounts) {
        Intent intent = new Intent(context, TransferPaymentDetailsActivity.class);
        intent.putExtra("accounts", accounts);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transfer_payment_ok:
                onPaymentAnswered(true);
                break;
            case R.id.transfer_payment_dont_allow:
                onPaymentAnswered(false);
                break;
        }
    }

    /**
     * Both buttons run the same link flow. The choice only sets isLink for the billing transfer
     * and picks the analytics label.
     */
    private void onPaymentAnswered(boolean isLink) {
        if (!FinancialBaseFragment.checkConnectivity(activity)) {
            return;
        }
        switch (accountType) {
            case 20041:
                Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_transfer_card,
                        isLink ? R.string.ganalytics_allow_transfer_card_info : R.string.ganalytics_deny_transfer_card_info,
                        R.string.ganalytics_category_login, R.string.ganalytics_action_tap);
                break;
            case 20042:
                Analytics.getInstance().logEventByResources(R.string.ganalytics_case_two_transfer_card,
                        isLink ? R.string.ganalytics_allow_transfer_card_info : R.string.ganalytics_deny_transfer_card_info,
                        R.string.ganalytics_category_upgrade, R.string.ganalytics_action_tap);
                break;
        }

        loadingDialog = LoadingDialog.showDefault(activity);
        startLinkFlow(activity, isLink, accounts, loadingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_payment_details);

        // The list put in by createAccountsIntent under "accounts".
        accounts = getIntent().getParcelableArrayListExtra("accounts");

        switch (accountType) {
            case 20041:
                Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_one_transfer_card);
                break;
            case 20042:
                Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_two_transfer_card);
                break;
        }

        findViewById(R.id.transfer_payment_ok).setOnClickListener(this);
        findViewById(R.id.transfer_payment_dont_allow).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this activity and drops the dialog when the screen is
        // destroyed.
        RequestQueueProvider.getRequestQueue().cancelAll(activity);
        LoadingDialog.dismissQuietly(loadingDialog);
    }
}
