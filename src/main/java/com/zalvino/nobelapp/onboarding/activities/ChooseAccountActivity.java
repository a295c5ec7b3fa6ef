package com.zalvino.nobelapp.onboarding.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.onboarding.layouts.ChooseAccountLayout;
import com.zalvino.nobelapp.pojos.AbstractAccount;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.UiHelper;

import java.util.ArrayList;

/**
 * Asks the user to choose which account they are using in the merging process.
 */
public class ChooseAccountActivity extends BaseActivity {

	private ArrayList<? extends AbstractAccount> accounts;
	private FragmentActivity context = this;
	/** Listener for events */
	private AccountSelectListener listener = new AccountSelectListener() {
		@Override
		public void onAccountSelected(AbstractAccount account) {
			// When offline, master flags stay as they were and only the dialog is shown.
			if (!AppState.isNetworkConnected()) {
				UiHelper.showNoInternetDialog(context);
				return;
			}
			// Both ids stay 0 for any upgrade status other than 20041 and 20042, and the event is
			// still logged with them.
			int titleAnalyticsId = 0;
			int catAnalyticsId = 0;

			switch (NobelAppApplication.getUpgradeStatus()) {
				case 20041:
					titleAnalyticsId = R.string.ganalytics_case_one_master_account;
					catAnalyticsId = R.string.ganalytics_category_login;
					break;
				case 20042:
					titleAnalyticsId = R.string.ganalytics_case_two_master_account;
					catAnalyticsId = R.string.ganalytics_category_upgrade;
					break;
			}
			// Any company other than "NC", including null, is logged as an EP account tap.
			int companyAnalyticsId = "NC".equals(account.getCompany()) ? R.string.ganalytics_tap_nc_account : R.string.ganalytics_tap_ep_account;
			Analytics.getInstance().logEventByResources(titleAnalyticsId, companyAnalyticsId, catAnalyticsId, R.string.ganalytics_action_tap);
			// Only the selected account becomes the master account
			for (AbstractAccount tempAccount : accounts) {
				// Uses AbstractAccount.equals, so every entry not equal to the selected one gets
				// false.
				tempAccount.setIsMasterAccount(account.equals(tempAccount));
			}
			/*Vérifier si l'option choisie contient un mot de passe*/
			if (TextUtils.isEmpty(account.getPassword())) {
				//Si aucun mot de passe dans l'option -> Prompt password
				Intent intent = EnterPasswordActivity.createIntent(context, accounts);
				// This branch leaves the activity open, so back returns to the choice; the other
				// branch finishes.
				startActivity(intent);

			} else {
				/*Si l'option contient un mot de passe -> Envoyer à preuve de paiement avec la liste des comptes*/
				Intent intent = TransferPaymentDetailsActivity.createLinkIntent(context, accounts);
				// A null intent leaves this screen open.
				if (intent != null) {
					startActivity(intent);
					finish();
				}
			}
		}
	};

	/**
	 * Creates an intent for this screen.
	 *
	 * @param accounts the list of accounts between which the user can choose.
	 *
	 * @return the created intent.
	 */
	public static Intent createIntent(Context context, ArrayList<? extends AbstractAccount> accounts) {
		Intent intent = new Intent(context, ChooseAccountActivity.class);
		intent.putExtra("accounts", accounts);
		return intent;
	}

	/**
	 * Inflates the corresponding view.
	 *
	 * @return The inflated view.
	 */
	private ChooseAccountLayout createLayout() {
		return (ChooseAccountLayout) View.inflate(this, R.layout.activity_choose_account, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChooseAccountLayout layout = createLayout();
		setContentView(layout);
		// Without the extra the list stays null, no accounts are shown and nothing can be
		// selected.
		if (getIntent() != null) {
			accounts = getIntent().getParcelableArrayListExtra("accounts");
			if (accounts != null) {
				layout.showAccounts(accounts, listener);
			}
		}

		// Only upgrade statuses 20041 and 20042 log a screen view.
		switch (NobelAppApplication.getUpgradeStatus()) {
			case 20041:
				Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_one_master_account);
				break;
			case 20042:
				Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_two_master_account);
				break;
		}
	}

	/**
	 * Listener to be informed about events.
	 */
	public interface AccountSelectListener {
		/**
		 * The user has selected one of the accounts.
		 *
		 * @param account the selected account.
		 */
		void onAccountSelected(AbstractAccount account);
	}
}
