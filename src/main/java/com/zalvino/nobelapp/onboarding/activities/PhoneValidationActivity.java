/*
 * Collects a phone number and its country, checks it, and asks the server through the sign-up
 * request to send a code to it. The layout reports picker and next taps through viewListener, and
 * the country picker answers in onActivityResult, which fills the model. Next runs
 * sendPhoneNumber, which shows the loading dialog and sends the request. Success goes to
 * onCodeSent, which stores the number and hands over to PinValidationActivity, and failure goes to
 * errorHandler. The model and loadingDialog are the state these callbacks share.
 */
package com.zalvino.nobelapp.onboarding.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.CountryPickerActivity;
import com.zalvino.nobelapp.activities.WebViewActivity;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.onboarding.layouts.PhoneValidationLayout;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.views.PhoneNumberValidationModel;
import com.zalvino.nobelapp.pojos.views.PhoneValidationStatus;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.validation.PhoneValidationStorage;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;

/**
 * Registers the phone number: the country picked in CountryPickerActivity (654) or read from the number's
 * prefix, then the number, which the sign-up request hands to the server to text a code to. The number is kept as the
 * pending phone validation (the launcher returns to the code screen with it) and PinValidationActivity asks for the code.
 */
public class PhoneValidationActivity extends BaseActivity {
	/**
	 * Request code for the country picker; it is also put in the intent as LOAD_TYPE, and
	 * onActivityResult matches it to read the picked country.
	 */
	private static final int REQUEST_COUNTRY = 654;

	/**
	 * Holds the number and country the layout shows; created in onCreate from the saved state, so
	 * it is null before then and every callback relies on onCreate having run.
	 */
	private PhoneNumberValidationModel model;
	private LoadingDialog loadingDialog;

	private ViewListener viewListener = new ViewListener() {
		@Override
		public void onCountryPickerRequested() {
			Intent intent = CountryPickerActivity.createIntent(activity);
			intent.putExtra("LOAD_TYPE", REQUEST_COUNTRY);
			startActivityForResult(intent, REQUEST_COUNTRY);
		}

		@Override
		public void onNextClicked() {
			sendPhoneNumber();
		}
	};

	/**
	 * Dismisses the loading dialog on every error; only errors the base handler did not deal with
	 * get the sign-up denied dialog.
	 */
	private ApiErrorHandler errorHandler = new ApiErrorHandler(activity) {
		@Override
		public void onErrorHandled(ApiError error, boolean handled) {
			LoadingDialog.dismissQuietly(loadingDialog);
			if (!handled) {
				// Request code 11 is the same code onActivityResult answers by opening the live
				// chat page.
				showErrorDialogWithButtons(getString(R.string.signup_error), getString(R.string.phone_number_validation_denied_signup),
					R.string.chat_with_us, R.string.gen_ok, 11);
			}
		}
	};

	public static Intent createIntent(Context context) {
		return new Intent(context, PhoneValidationActivity.class);
	}

	private void sendPhoneNumber() {
		String digits = PhoneNumbers.digitsOnly(model.getPhoneNumber());
		CountryObject country = model.getCountryObject();
		// An entry with no digits stops here with a prompt, before the validity check or any
		// request.
		if (AppUtils.isBlank(digits)) {
			showMessage(R.string.please_fill_in_this_field);
			return;
		}
		// The number is checked with a leading plus, so the digits must include the country
		// prefix; with no country chosen the region passed is an empty string.
		if (!PhoneNumbers.isValidNumberForRegion("+" + digits, country != null ? country.getIsoCode() : "")) {
			showMessage(R.string.phone_validation_invalid_number);
			return;
		}
		// With no connection nothing is sent and no loading dialog is shown.
		if (!FinancialBaseFragment.checkConnectivity(activity)) {
			return;
		}
		loadingDialog = LoadingDialog.showDefault(activity);
		// The digits, not the typed text, are sent and later stored; the success callback ignores
		// the result and only forwards these digits.
		ApiRequests.getInstance().signUp(activity, digits, false, result -> onCodeSent(digits), errorHandler);
	}

	private void onCodeSent(String digits) {
		// Username and validation status are saved before the code screen starts, so the stored
		// pending validation already points at this number.
		LoadingDialog.dismissQuietly(loadingDialog);
		CredentialStore.getInstance().setUsername(digits);
		PhoneValidationStorage.savePhoneValidationStatus(activity,
			new PhoneValidationStatus(digits, PhoneValidationStatus.PhoneValidationType.SMS, 1));
		startActivity(PinValidationActivity.createIntent(activity, digits));
		// Finishing removes this screen from the back stack, so back from the code screen does not
		// return here.
		finish();
	}

	private void showMessage(int messageRes) {
		BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
		builder.setTitleRes(R.string.phone_number_validation_dialog_title);
		builder.setMessageRes(messageRes);
		builder.setPositiveButtonRes(R.string.gen_ok);
		builder.show(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results of either request code are ignored.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_COUNTRY && data != null) {
			CountryObject country = data.getParcelableExtra("EXTRA_DATA");
			// Picking a country replaces the whole number with a plus and that country's prefix,
			// so digits typed before are dropped.
			model.setCountryObject(country, true);
			model.setPhoneNumber("+" + country.getPrefix(), true);
		} else if (requestCode == 11) {
			// sign-up denied: the support chat
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("EXTRA_URL", AppConfig.liveChatUrl);
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_validation);
		PhoneValidationLayout layout = findViewById(R.id.phone_validation_root);
		model = new PhoneNumberValidationModel(savedInstanceState);
		layout.setModel(model);
		layout.setViewListener(viewListener);

		PhoneValidationStatus status = PhoneValidationStorage.readPhoneValidationStatus(activity, false);
		// The last used number is prefilled only when the screen is opened to edit and a stored
		// status exists; otherwise the model keeps what the saved state gave it.
		if (getIntent().getBooleanExtra("EXTRA_IS_EDIT", false) && status != null) {
			model.setPhoneNumber(status.getLastNumberUsed(), true);
		}

		// the reCAPTCHA site key that a resend on the code screen needs
		ApiRequests.getInstance().fetchMessages(activity, response -> { }, new ApiErrorHandler() {
			// Errors are swallowed, so a failed fetch leaves this screen working as before.
			@Override
			public void onErrorHandled(ApiError error, boolean handled) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoadingDialog.dismissQuietly(loadingDialog);
		// Requests tagged with this activity are cancelled, so a late answer does not reach
		// onCodeSent after the screen is gone.
		RequestQueueProvider.getRequestQueue().cancelAll(activity);
	}

	public interface ViewListener {
		void onCountryPickerRequested();

		void onNextClicked();
	}
}
