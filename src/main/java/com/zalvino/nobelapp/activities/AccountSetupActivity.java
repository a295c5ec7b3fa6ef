/*
 * Registers one app account with the Android AccountManager when this activity opens. The token
 * from CredentialStore serves as both the account password and the auth token, and the outcome
 * goes back to whichever authenticator launched the activity. onCreate tells the waiting caller
 * that the request continues, then addAccount creates the account, enables periodic contacts sync
 * and stores the result bundle. finish later sends that bundle, or a cancellation error, through
 * the saved response. onStart separately runs a one-shot product sync and schedules notifications
 * on every start.
 */
package com.zalvino.nobelapp.activities;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NotificationScheduler;
import com.zalvino.nobelapp.util.PrefsUtil;

import java.util.concurrent.TimeUnit;

public class AccountSetupActivity extends BaseActivity
{
	/**
	 * Response handed in by the AccountManager when an authenticator launches the activity. It is
	 * null when the activity is started any other way, and then finish reports nothing.
	 */
	private AccountAuthenticatorResponse authenticatorResponse = null;
	/**
	 * Set by addAccount once the account is created; whether it is null decides between onResult
	 * and onError in finish.
	 */
	private Bundle resultBundle = null;


	/* (non-Javadoc)
	 * @see com.zalvino.nobelapp.activities.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		authenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

		if(authenticatorResponse != null)
		{
			// Tells the caller the request is still in progress, so it waits for the onResult or
			// onError sent later from finish.
			authenticatorResponse.onRequestContinued();
		}

		addAccount();
	}

	@Override
	public void finish()
	{
		if (authenticatorResponse != null)
		{
			// send the result bundle back if set, otherwise send an error.
			if (resultBundle != null)
			{
				authenticatorResponse.onResult(resultBundle);
			} else
			{
				authenticatorResponse.onError( AccountManager.ERROR_CODE_CANCELED, "canceled");
			}
			// Cleared so that a second finish call cannot answer the same response again.
			authenticatorResponse = null;
		}
		super.finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// One-shot flag: it is reset to false before the sync runs, so later onStart calls skip
		// the sync until something sets the flag again.
		final boolean isMigrated = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(),
			"PREF_HAS_CALLED_WITH_ACCESS_NO", false);

		if (isMigrated)
		{
			PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "PREF_HAS_CALLED_WITH_ACCESS_NO",false);

			ApiRequests.getInstance().syncNobelProduct();
		}

		// Runs on every onStart, whether or not the flag was set.
		NotificationScheduler.getInstance().scheduleAllNotifications();
	}

	// helper function to add a new account to the AccountManager
	private void addAccount()
	{
		final AccountManager mAccountManager = AccountManager.get(NobelAppApplication.getInstance());
		if (mAccountManager != null)
		{
			final Bundle data = new Bundle();

			// The same token is stored as the account password and returned under KEY_AUTHTOKEN.
			final String token = CredentialStore.getInstance().getToken();
			final String accountName = "NobelApp";
			final String accountType = "com.zalvino.nobelapp";
			data.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
			data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
			data.putString(AccountManager.KEY_AUTHTOKEN, token);

			final Intent res = new Intent();
			res.putExtras(data);

			try
			{
				final Account newAccount = new Account(accountName, accountType);
				mAccountManager.addAccountExplicitly(newAccount, token, null);
				ContentResolver.setIsSyncable(newAccount, ContactsContract.AUTHORITY, 1);
				ContentResolver.setSyncAutomatically(newAccount, ContactsContract.AUTHORITY, true);
				Bundle params = new Bundle();
				params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false);
				params.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
				params.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, false);
				// ContentResolver.addPeriodicSync reads this poll period in seconds.
				ContentResolver.addPeriodicSync(newAccount, ContactsContract.AUTHORITY, params, AppConfig.cacheTtl);
				// The authenticator result and the activity result carry the same extras: account
				// name, type and token.
				setResultBundle(res.getExtras());
				setResult(RESULT_OK, res);

				// Requests a forced contacts sync one minute later
				Handler handler = new Handler()
				{
					@Override
					public void handleMessage(Message msg)
					{
						Bundle params = new Bundle();
						params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
						params.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
						ContentResolver.requestSync(null, ContactsContract.AUTHORITY, params);
					}
				};
				// handleMessage never reads the what value; only the one-minute delay matters.
				handler.sendEmptyMessageDelayed(0x1C8, TimeUnit.MINUTES.toMillis(1));
			} catch (Exception e)
			{
				// If an exception is thrown before setResultBundle runs, resultBundle stays null,
				// so finish reports cancellation.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces the bundle that finish sends to the authenticator response.
	 */
	public final void setResultBundle(Bundle result)
	{
		resultBundle = result;
	}

}
