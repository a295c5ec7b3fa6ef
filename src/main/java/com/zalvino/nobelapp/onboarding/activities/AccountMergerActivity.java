package com.zalvino.nobelapp.onboarding.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.onboarding.layouts.AccountMergerLayout;
import com.zalvino.nobelapp.pojos.Account;

import java.util.ArrayList;

/**
 * Activity containing a layout where the user can decide between merging their account,
 * or skip and keep their account as is.
 */
public class AccountMergerActivity extends BaseActivity {

	/** The list of accounts to link */
	private ArrayList<Account> accounts;
	/**
	 * Listener to be informed about user events.
	 */
	private AccountMergerListener listener = new AccountMergerListener() {
		@Override
		public void onSkip() {
			Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_skip,
				R.string.ganalytics_skip_tap, R.string.ganalytics_category_login, R.string.ganalytics_action_tap);
			// Every account's master flag is reset, so only authenticated accounts end up as
			// master.
			for (Account account : accounts) {
				account.setIsMasterAccount(account.isAuthenticated()); //If authenticated, it will be the master account
			}
			// createLinkIntent may return null; in that case the screen stays open.
			Intent intent = TransferPaymentDetailsActivity.createLinkIntent(activity, accounts);
			if (intent != null) {
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onMerge() {
			Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_skip,
				R.string.ganalytics_merge_tap, R.string.ganalytics_category_login, R.string.ganalytics_action_tap);
			// Merging passes the list on unchanged; master flags are not touched on this path.
			Intent intent = EnterPasswordActivity.createIntent(activity, accounts);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Creates an intent for this screen.
	 *
	 * @param accounts the accounts to link
	 *
	 * @return the created intent.
	 */
	public static Intent createIntent(Context context, ArrayList<Account> accounts) {
		Intent intent = new Intent(context, AccountMergerActivity.class);
		intent.putExtra("accounts", accounts);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial_account_merger);
		AccountMergerLayout mLayout = findViewById(R.id.one_account_root);
		// The listener reads accounts only when tapped, so it can be set before the extra is read
		// below.
		mLayout.setViewListener(listener);

		// Both listener callbacks use this list, so the intent must carry the "accounts" extra.
		accounts = getIntent().getParcelableArrayListExtra("accounts");
		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_one_skip);
	}

	/**
	 * Listener to inform the activity.
	 */
	public interface AccountMergerListener{
		/**
		 * The user tapped on skip.
		 */
		void onSkip();

		/**
		 * The user tapped on merge.
		 */
		void onMerge();
	}
}
