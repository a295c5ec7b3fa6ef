/*
 * Records the user's GDPR consent choice and either posts it to the server or moves on to phone
 * validation. The layout reports the agree tap and the checkbox state to saveConsent, which stores
 * both in preferences. When the launching intent set FLAG_MAKE_REQUEST, it posts the privacy
 * policy consent and, on success, the marketing consent. A failure in either request, or no
 * network, sends both consents again with null context and callbacks. Back presses are ignored, so
 * the screen closes only through saveConsent.
 */
package com.zalvino.nobelapp.onboarding.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.onboarding.layouts.GdprLayout;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class GdprActivity extends AppCompatActivity {
	private AppCompatActivity context = this;
	/**
	 * Shared by both chained requests, so an error from either one falls back to
	 * acceptConsentInBackground.
	 */
	private ApiErrorHandler callback = new ApiErrorHandler() {
		@Override
		public void onErrorHandled(ApiError error, boolean handled) {
			acceptConsentInBackground();
		}
	};

	private void acceptConsentInBackground() {
		new Thread(() -> {
			ApiRequests requests = ApiRequests.getInstance();
			requests.postPrivacyPolicyConsent(null, null, null, true);
			requests.postMarketingConsent(null, null, null, true);
		}).run();
	}

	public static Intent createIntent(Context context, boolean makeNetworkRequests) {
		Intent intent = new Intent(context, GdprActivity.class);
		intent.putExtra("FLAG_MAKE_REQUEST", makeNetworkRequests);
		return intent;
	}

	/**
	 * Second step of the chain, reached only after the privacy policy post succeeds; the response
	 * is not read.
	 */
	private void requestConsentRefresh(ApiRequests requests, NobelAppApplication application, ApiResponse response) {
		requests.postMarketingConsent(application, null, callback, false);
	}

	/**
	 * Preferences are written before any branch, so the shown flag is set even if the requests
	 * later fail. Example: with FLAG_MAKE_REQUEST absent, PhoneValidationActivity opens. finish
	 * runs in every branch.
	 */
	private void saveConsent(boolean isChecked) {
		PreferencesBase cache = PreferenceManager2.getInstance();
		cache.setBoolean("PREF_GDPR_SCREEN_SHOWN", true);
		cache.setBoolean("PREF_GDPR_MARKETING_CHECKED", isChecked);
		if (getIntent() != null && getIntent().getBooleanExtra("FLAG_MAKE_REQUEST", false)) {
			if (AppState.isNetworkConnected()) {
				// Post the privacy policy consent, then the marketing consent
				ApiRequests requests = ApiRequests.getInstance();
				NobelAppApplication application = NobelAppApplication.getInstance();
				requests.postPrivacyPolicyConsent(application, (ApiResponse result) -> {
					requestConsentRefresh(requests, application, result);
				}, callback, false);
			} else {
				acceptConsentInBackground();
			}
		} else {
			startActivity(PhoneValidationActivity.createIntent(context));
		}
		finish();
	}

	/**
	 * Only the EULA and privacy resource ids open a dialog; any other id does nothing.
	 */
	private void openLegalDocument(int wordResId) {
		switch (wordResId) {
			case R.string.settings_help_eula:
				UiHelper.showDialogTypeTwo(context);
				break;
			case R.string.settings_help_privacy:
				UiHelper.showDialogTypeThree(context);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gdpr);
		GdprLayout mLayout = findViewById(R.id.gdpr_root);
		mLayout.setAgreeClickedListener(isChecked -> saveConsent(isChecked));
		mLayout.setOnWordClickListener((word) -> openLegalDocument(word));
	}
}
