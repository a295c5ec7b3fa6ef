package com.zalvino.nobelapp.onboarding.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.onboarding.layouts.EnterPasswordLayout;
import com.zalvino.nobelapp.pojos.AbstractAccount;
import com.zalvino.nobelapp.pojos.Account;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.views.dialogs.ResetPasswordDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.SignUpRequest;

import java.util.ArrayList;

/**
 * Activity to verify password for given username.
 */
public class EnterPasswordActivity extends BaseActivity {
	private LoadingDialog progressDialog;
	/**
	 * Password of the account flagged as used for login, or the stored credential when none is. It
	 * is sent alongside the entered password during verification.
	 */
	private String password;
	private ArrayList<AbstractAccount> accounts;
	private EnterPasswordLayout passwordLayout;
	/**
	 * The last unauthenticated Account, or the master LinkedAccount, found in the list in
	 * onCreate.
	 */
	private AbstractAccount selectedAccount;
	private PasswordActionListener listener = new PasswordActionListener() {

		@Override
		public void onPasswordSubmitted(String password) {
			// Returns before the loading dialog is shown, so nothing needs dismissing when
			// offline.
			if (!FinancialBaseFragment.checkConnectivity(activity)) {
				return;
			}

			// Failures and onPasswordVerified dismiss this dialog; a successful login leaves it to
			// onDestroy after finish.
			progressDialog = LoadingDialog.showDefault(activity);
			// Status 20043 logs in with username and password; every other status verifies through
			// the account lookup.
			if (NobelAppApplication.getUpgradeStatus() == 20043) {
				//Use login
				loginWithPassword(password);
			} else {
				verifyPassword(password);
			}
		}

		@Override
		public void onSkip() {
			Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_second_password,
				R.string.ganalytics_tap_skip_this, R.string.ganalytics_category_login, R.string.ganalytics_action_tap);
			// Only Account entries get their master flag reset; LinkedAccount entries keep theirs.
			for (AbstractAccount account : accounts) {
				if (account instanceof Account){
					Account accountObj = (Account) account;
					accountObj.setIsMasterAccount(accountObj.isAuthenticated());
				}
			}
			Intent intent = TransferPaymentDetailsActivity.createLinkIntent(activity, accounts);
			if (intent != null) {
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onHelp() {
			// Fallback company when the selected account has a blank one.
			String company = "NAPP";
			switch (NobelAppApplication.getUpgradeStatus()) {
				case 20041:
					Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_second_password,
						R.string.ganalytics_tap_chat_help, R.string.ganalytics_category_login, R.string.ganalytics_action_tap);
					break;
				case 20042:
					Analytics.getInstance().logEventByResources(R.string.ganalytics_case_two_password,
						R.string.ganalytics_tap_chat_help, R.string.ganalytics_category_upgrade, R.string.ganalytics_action_tap);
					break;
				// For 20043 the reset dialog gets the fixed company and no email, and the method
				// returns before the code below.
				case 20043:
					ResetPasswordDialog.show(activity, "NAPP");
					Analytics.getInstance().logEventByResources(R.string.ganalytics_case_three_password,
						R.string.ganalytics_change_password, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
					return;
			}

			// if company is not blank
			if(!(AppUtils.isBlank(selectedAccount.getCompany())))
				company = selectedAccount.getCompany();

			// The selected account's username is passed as the email for the reset dialog.
			String email = selectedAccount.getUsername();
			ResetPasswordDialog.showForCompanyAndEmail(activity, company, email);
		}
	};

	/** Saves the account being linked while taking email problems into consideration */
	private Account pendingAccount;
	/** Error callback for the password verification request */
	private ApiErrorHandler verifyErrorCallback = new ApiErrorHandler(activity) {
		@Override
		public void onErrorHandled(ApiError error, boolean handled) {
			// Dismisses the loading dialog on every verification failure.
			LoadingDialog.dismissQuietly(progressDialog);
		}

		@Override
		public boolean handleCommonError(ApiError error) {
			// Code 400.9.014 shows a generic error dialog quoting the code instead of the default
			// handling.
			if ("400.9.014".equals(error.getFullCode())) {
				showErrorDialogWithButtons(EnterPasswordActivity.this.getString(R.string.gen_error),
					EnterPasswordActivity.this.getString(R.string.operation_couldnt_be_completed, error.getFullCode()),
					R.string.gen_ok, -1, -1);
				return true;
			} else if ("401.1".equals(error.getFullCode())) {
				// 401.1 is reported as handled, so the default handling is skipped.
				return true;
			}
			return super.handleCommonError(error);
		}
	};

	/**
	 * Given the username and password, tries to login to the server. This is for case # 3.
	 *
	 * @param password The password the user has entered.
	 */
	private void loginWithPassword(String password) {
		// Read once and reused for both the login request and the credential save.
		String username = selectedAccount.getUsername();
		SessionManager.getInstance().sendLoginRequest(activity, username, password,
			(ApiResponse response) -> {
				onLoginSuccess(username, password, response);
			},
			new ApiErrorHandler(activity) {
				@Override
				public void onErrorHandled(ApiError error, boolean handled) {
					// Any login failure is shown as a wrong password, whatever the error code.
					LoadingDialog.dismissQuietly(progressDialog);
					passwordLayout.showPasswordError();
					Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_case_three_login_fail,
						R.string.ganalytics_category_login, R.string.ganalytics_action_tap);
				}

				@Override
				public boolean handleCommonError(ApiError error) {
					if ("401.1".equals(error.getFullCode())) {
						return true;
					}
					return super.handleCommonError(error);
				}
			});
	}

	/**
	 * Validates the given password.
	 *
	 * @param password the password to validate.
	 */
	private void verifyPassword(String password) {
		// Sends both the stored password (this.password) and the entered one. The lambda's
		// password is the parameter, so onPasswordVerified receives the entered one.
		ApiRequests.getInstance().fetchAccountForCompany(activity, selectedAccount, this.password, password,
			(SignUpRequest.SignUpResult result) -> {
				onPasswordVerified(password, result);
			}, verifyErrorCallback);
	}

	/**
	 * Creates an intent for this activity.
	 *
	 * @param accounts the accounts merged in the app.
	 *
	 * @return the created intent.
	 */
	public static Intent createIntent(Context context, ArrayList<? extends AbstractAccount> accounts) {
		Intent intent = new Intent(context, EnterPasswordActivity.class);
		intent.putExtra("accounts", accounts);
		return intent;
	}

	/**
	 * Handler for successful login. Finishes the activity and saves the relevant information.
	 *
	 * @param username The username from the field. It may be saved for linking.
	 * @param password The password entered in the field.
	 * @param response The response of the success.
	 */
	private void onLoginSuccess(String username, String password, com.zalvino.nobelapp.volley.request.ApiResponse response) {
		Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_case_three_login_success,
			R.string.ganalytics_category_login, R.string.ganalytics_action_tap);
		saveLoginAndFinish(username, password);
	}

	/**
	 * Save the given credentials and finish the activity returning the RESULT_OK.
	 * @param username The username from the field. It may be saved for linking.
	 * @param password The password entered in the field.
	 */
	private void saveLoginAndFinish(String username, String password) {
		// Saved before finishing, so the caller can read them when it receives RESULT_OK.
		SessionManager.getInstance().saveFinancialCredentials(username, password);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * This method is invoked once server has finished verifying the password.
	 *
	 * @param password the password.
	 * @param result the result from the server.
	 */
	private void onPasswordVerified(String password, SignUpRequest.SignUpResult result) {
		// Dismissed first so it closes on every outcome below, including an empty result.
		LoadingDialog.dismissQuietly(progressDialog);
		ArrayList<Account> matchingAccounts;

		switch (NobelAppApplication.getUpgradeStatus()) {
			case 20041:
				Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_second_password,
					R.string.ganalytics_continue_tap, R.string.ganalytics_category_login, R.string.ganalytics_action_tap);
				break;
			case 20042:
				Analytics.getInstance().logEventByResources(R.string.ganalytics_case_two_password,
					R.string.ganalytics_continue_tap, R.string.ganalytics_category_upgrade, R.string.ganalytics_action_tap);
				break;
		}
		matchingAccounts = result.getMatchingAccounts();
		// An empty match list returns with no message shown.
		if (matchingAccounts.isEmpty()) {
			return;
		}
		for (Account account : matchingAccounts) {
			// Only the match equal to the selected account is acted on.
			if (selectedAccount.equals(account)) {
				if (account.isAuthenticated()) {
					Intent intent = null;
					// Finds the selected entry in the list and replaces it with the server's
					// Account; the loop stops at that entry.
					for (int i = 0, size = accounts.size(); i < size; i++) {
						// Entered password and the selected entry's master flag are copied onto
						// the server account before it replaces that entry.
						account.setPassword(password);
						account.setIsMasterAccount(selectedAccount.isMasterAccount());
						AbstractAccount tempAccount = accounts.get(i);
						if (!selectedAccount.equals(tempAccount)) {
							continue;
						}
						accounts.set(i, account);
						// With a linked account, linking continues only if username@company exists
						// in the local database (user "a" at company "NC" gives key "a@NC").
						// Otherwise the linked-account error is shown.
						if (!TextUtils.isEmpty(account.getLinkedAccount())) {
							// Verify if this package of accounts is already linked
							String linkedUsername = account.getUsername() + "@" + account.getCompany();
							if (NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccountByKey(linkedUsername) == null) {
								// Show the linked account error
								account.setPassword(null);
								// Kept with its password cleared; onActivityResult uses it for the
								// chat redirect and onSaveInstanceState preserves it.
								pendingAccount = account;
								// Request code 22 must match the check in onActivityResult.
								verifyErrorCallback.showErrorDialogWithButtons(null, getString(R.string.error_linked_account),
									R.string.chat_with_us, R.string.choose_email_dialog_close, 22);
								// Leaves intent null, so the screen stays open behind the dialog.
								break;
							} else {
								intent = TransferPaymentDetailsActivity.createLinkIntent(activity, accounts);
							}

						} else {
							// Without a linked account, the updated list goes back to account
							// choice.
							intent = ChooseAccountActivity.createIntent(activity, accounts);
						}
						break;
					}

					if (intent != null) {
						startActivity(intent);
						finish();
						// Stops scanning matches once a screen has been started.
						break;
					}
				} else {
					// The server matched the selected account but did not authenticate it, so the
					// password is shown as wrong.
					passwordLayout.showPasswordError();
				}
			}
		}
	}

	/**
	 * Inflates the corresponding view.
	 *
	 * @return the inflated view.
	 */
	private EnterPasswordLayout createLayout() {
		return (EnterPasswordLayout) View.inflate(this, R.layout.activity_enter_password, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Chat opens only for a confirmed result on request 22 with a pending account.
		if (resultCode == RESULT_OK && requestCode == 22 && pendingAccount != null) {
			//Redirect to Chat
			UserLoginActivity.openLiveChat(activity, pendingAccount.getUsername());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored first, so a result for request 22 after recreation still finds the account.
		if (savedInstanceState != null) {
			pendingAccount = savedInstanceState.getParcelable("KEY_SAVED_ACCOUNT");
		}
		passwordLayout = createLayout();
		setContentView(passwordLayout);
		passwordLayout.setViewListener(listener);

		if (getIntent() != null && getIntent().hasExtra("accounts")) {
			accounts = getIntent().getParcelableArrayListExtra("accounts");
			// Later entries override earlier ones for both the stored password and the selected
			// account.
			for (AbstractAccount account : accounts) {
				if (account instanceof Account) {
					Account accountObj = (Account) account;
					if (accountObj.isUsedForLogin()) {
						this.password = accountObj.getPassword();
					}
					if (!accountObj.isAuthenticated()) {
						selectedAccount = accountObj;
						passwordLayout.setAccount(accountObj);
					}
				} else if (account instanceof LinkedAccount) {
					LinkedAccount accountObj = (LinkedAccount) account;
					if (accountObj.isMasterAccount()) {
						selectedAccount = accountObj;
						passwordLayout.setAccount(accountObj);
					}
				}
			}
		}

		// Falls back to the credential store when no account was flagged as used for login.
		if (this.password == null) {
			password = CredentialStore.getInstance().getPassword();
		}

		switch (NobelAppApplication.getUpgradeStatus()) {
			case 20041:
				Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_one_second_password);
				break;
			case 20042:
				Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_two_password);
				// Skip is hidden for 20042 and 20043, so onSkip is reachable only under other
				// statuses.
				passwordLayout.hideSkip();
				break;
			case 20043:
				Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_three_password);
				passwordLayout.hideSkip();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged with this activity, then closes any open loading dialog.
		RequestQueueProvider.getRequestQueue().cancelAll(activity);
		LoadingDialog.dismissQuietly(progressDialog);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// May store null; onCreate reads back whatever was stored here.
		outState.putParcelable("KEY_SAVED_ACCOUNT", pendingAccount);
	}

	/**
	 * Listener to inform the activity about events.
	 */
	public interface PasswordActionListener {

		/**
		 * The user wants to proceed to validate their password with the server.
		 *
		 * @param password the entered password.
		 */
		void onPasswordSubmitted(String password);

		/**
		 * The user doesn't have a password or doesn't want to verify their account.
		 */
		void onSkip();

		/**
		 * The user would like to reset their password.
		 */
		void onHelp();
	}
}
