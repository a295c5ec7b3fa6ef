/*
 * Chooses the first real screen at launch and then closes itself, so it never stays on the back
 * stack. openNextScreen checks three things in order: a stored phone number still awaiting
 * validation, then whether both the token and the PIN are missing, and then whether the launch
 * intent carries a "tel:" URI. The first match wins.
 */
package com.zalvino.nobelapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.onboarding.activities.PinValidationActivity;
import com.zalvino.nobelapp.pojos.views.PhoneValidationStatus;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.validation.PhoneValidationStorage;

/**
 * Main activity, handles the current session, whether needs to go back to phone validation or not.
 */
public class SplashActivity extends AppCompatActivity
{
	/**
	 * Opens the next activity, depending if the user is already logged in or not.
	 */
	protected void openNextScreen()
	{
		String token = CredentialStore.getInstance().getToken();
		PhoneValidationStatus phoneValidationStatus = PhoneValidationStorage.readPhoneValidationStatus(this, false);
		boolean isMissingPin = CredentialStore.getInstance().isPinMissing();
		Intent intent;

		// A pending validation takes priority over everything else, even when a token exists.
		if (phoneValidationStatus != null && !TextUtils.isEmpty(phoneValidationStatus.getLastNumberUsed()))
		{
			intent = PinValidationActivity.createIntent(this, phoneValidationStatus.getLastNumberUsed());
			intent.putExtra("EXTRA_START_TIMER", false);
			startActivity(intent);
		}
		else if(TextUtils.isEmpty(token) && isMissingPin)
		{
			intent = TutorialActivity.createIntent(this);
			// 856 is the same tutorial id that TutorialListActivity sends for its first row.
			intent.putExtra("tutorialkey", 856);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else
		{
			final Intent intentReceived = getIntent();
			if (intentReceived != null && intentReceived.getDataString() != null && intentReceived.getDataString().startsWith("tel:"))
			{
				// The dialed number is formatted and then passed under the "country_isocode" key,
				// which DialpadActivity reads together with IS_CALL_VIA.
				String number = PhoneNumbers.formatPhoneNumber(PhoneNumberUtils.getNumberFromIntent(intentReceived, this));
				Intent i =DialpadActivity.createIntent(this);
				i.putExtra("country_isocode", number);
				i.putExtra("IS_CALL_VIA", true);
				startActivity(i);
			}
			else
			{
				startActivity(MainActivity.createIntent(this));
			}
		}
		// Runs on every branch, so the splash screen is removed whichever activity was started.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		openNextScreen();
	}
}
