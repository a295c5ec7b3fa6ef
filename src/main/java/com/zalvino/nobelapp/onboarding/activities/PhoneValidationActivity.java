package com.zalvino.nobelapp.onboarding.activities;

import android.content.Context;
import android.content.Intent;

import com.zalvino.nobelapp.activities.BaseActivity;

/**
 * Registers the phone number (job J6). Only what BaseActivity, ApiErrorHandler and PhoneValidationLayout
 * reference is here so far; its screen comes with the issue that brings in J6.
 */
public class PhoneValidationActivity extends BaseActivity
{
	public static Intent createIntent(Context context)
	{
		return new Intent(context, PhoneValidationActivity.class);
	}

	public interface ViewListener
	{
		void onCountryPickerRequested();

		void onNextClicked();
	}
}
