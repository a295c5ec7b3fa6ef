/*
 * Drives a phone-code verification step of the financial flow. It shows a code-entry layout and
 * asks the server to send a code by SMS or by callback. The entered code goes either to plain
 * verification or, when the arguments hold a new PIN to reset, to a change of the authentication
 * code. The layout reports user actions through viewListener, and server answers arrive through
 * FinancialApiClient callbacks that update the layout and pass results to the flow callback
 * through restoreState. Attempt counts live in a PhoneValidationStatus shared with an
 * activity-scoped view model and saved in the instance state, so a recreated fragment does not
 * resend a first SMS.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.settings.LiveChatActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult;
import com.zalvino.nobelapp.financial.layouts.SmsVerification2Layout;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.callbacks.AccountDetailsModel;
import com.zalvino.nobelapp.viewmodel.PhoneValidationViewModel;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.pojos.views.PhoneValidationStatus;
import com.zalvino.nobelapp.receivers.SmsCodeReceiver;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class SmsVerification2Fragment extends FinancialBaseFragment {

	/**
	 * Callbacks the layout uses to reach this fragment; the only implementation is viewListener,
	 * which is handed to the layout in onViewCreated.
	 */
	public interface SmsVerificationListener {

		Fragment getFragment();

		void onPinEntered(String pin);

		PhoneValidationStatus getValidationStatus();

		void onHelpRequested();
	}


	private SmsVerification2Layout smsLayout;


	private SmsCodeReceiver smsReceiver;

	private AccountDetailsModel smsModel;

	/**
	 * Comes from the saved state, or else from PhoneValidationViewModel when a phone number is
	 * given; its SMS attempt count decides whether onViewCreated requests a code on its own.
	 */
	private PhoneValidationStatus validationStatus;

	/**
	 * Value returned by changeAuthenticationCode; it is kept across recreation under KEY_NEW_PIN
	 * and forwarded as NEW_PIN once request 26 returns RESULT_OK.
	 */
	private String newPin;

	public static SmsVerification2Fragment newInstance(Bundle args) {
		SmsVerification2Fragment f = new SmsVerification2Fragment();
		if (args != null) {
			f.setArguments(args);
		}
		return f;
	}

	private SmsVerificationListener viewListener = new SmsVerificationListener() {
		@Override
		public Fragment getFragment() {
			return self;
		}

		@Override
		public void onPinEntered(String pin) {
			Bundle bundle = getArguments();
			// Both keys must be present for a reset; with only NEW_PIN, only RESET_PIN, or no
			// arguments, the entered code is verified through checkPin instead.
			if (bundle != null && bundle.containsKey("NEW_PIN") &&
					bundle.containsKey("RESET_PIN")) {

				String userPin = bundle.getString("NEW_PIN", null);
				DebugLog.log("userPin: <hidden>");
				resetPin(userPin, pin);
			}
			else {
				DebugLog.log("didnt reset the pin");
				checkPin(pin);
			}
		}

		@Override
		public PhoneValidationStatus getValidationStatus() {
			return validationStatus;
		}

		@Override
		public void onHelpRequested() {
			// The status picks the next channel: SMS or IVR request another code, while NONE sends
			// the user to live chat with a prefilled help message; any other value does nothing.
			if (PhoneValidationStatus.PhoneValidationType.SMS.equals(validationStatus.getNextRequestType()))
				requestSmsCode();
			else if (PhoneValidationStatus.PhoneValidationType.IVR.equals(validationStatus.getNextRequestType()))
				requestIvrCode();
			else if (PhoneValidationStatus.PhoneValidationType.NONE.equals(validationStatus.getNextRequestType())) {
				// IS_RESET_PIN picks the help text; it is a separate key from RESET_PIN, which
				// onPinEntered checks.
				String someText = isResetPin() ? getString(R.string.help_reset_pin) :
						getString(R.string.help_reset_passcode);
				Intent intent = new Intent(getActivity(), LiveChatActivity.class);
				intent.putExtra("EXTRA_MESSAGE", someText);
				intent.putExtra("SHOULD_GO_BACK", true);
				requireActivity().startActivity(intent);
			}
		}

	};

	/**
	 * On new pin received.
	 */
	private void onNewPinReceived(ApiResponse apiResponse) {
		// Runs when resetPin succeeds; the 26 passed below is the value onActivityResult matches
		// before forwarding newPin to the flow.
		SmsVerification2Fragment.this.getFlowCallback().setButtonsEnabled(false);
		newPin = (String) apiResponse.getData();
		String popupText = getString(R.string.financial_reset_pin_popup_body);
		FinancialBaseFragment.showFragmentError(self, R.string.financial_reset_pin_popup_title,
				popupText, 26);
	}

	/**
	 * Reset pin.
	 *
	 * @param userPin  the user pin
	 * @param enteredCode the entered code
	 */
	private void resetPin(final String userPin, String enteredCode) {
		FragmentActivity c = getActivity();
		if (FinancialBaseFragment.checkConnectivity(c)) {
			// Buttons are set to true while the request runs and back to false on both the success
			// path (onNewPinReceived) and the error path.
			getFlowCallback().setButtonsEnabled(true);
			FinancialApiClient.getInstance()
					.changeAuthenticationCode(c, userPin, enteredCode, apiResponse ->
									onNewPinReceived(apiResponse),
							new ApiErrorHandler(c) {
								@Override
								public void onErrorHandled(ApiErrorHandler.ApiError error,
														   boolean isLogged) {
									// A failed reset clears the typed code so it can be entered
									// again.
									getFlowCallback().setButtonsEnabled(false);
									smsLayout.clearPin();
									//Show error dialog
									BaseActivity.showDialogForFragment(self,
											R.string.phone_number_validation_invalid_passcode,
											R.string.gen_ok, -1);
								}
							});
		}
	}

	/**
	 * Asks for a callback that delivers the code; success (onIvrRequestDone) and failure both
	 * increment the attempt count, so it rises either way.
	 */
	private void requestIvrCode() {
		FragmentActivity c = getActivity();
		if (!FinancialBaseFragment.checkConnectivity(c))
			return;
		FinancialApiClient.getInstance()
				.requestCallbackValidation(requireActivity(), getValidationType(),
						response -> onIvrRequestDone(response),
						new ApiErrorHandler(c) {
							@Override
							public void onErrorHandled(ApiErrorHandler.ApiError error,
													   boolean isLogged) {
								validationStatus.incrementAttempt();
							}
						});
	}

	/**
	 * Checks if is pin ok.
	 *
	 * @param pin the pin to check
	 */
	private void checkPin(final String pin) {
		FragmentActivity c = getActivity();
		if (FinancialBaseFragment.checkConnectivity(c)) {
			getFlowCallback().setButtonsEnabled(true);
			// On success the code goes to onPinValidated; with no connectivity nothing is sent and
			// the buttons are left as they were.
			FinancialApiClient.getInstance().verifySmsCode(c, pin, response ->
							onPinValidated(pin, response), new ApiErrorHandler(c) {
						@Override
						public void onErrorHandled(ApiError error, boolean isLogged) {
							getFlowCallback().setButtonsEnabled(false);
							smsLayout.clearPin();
							// Only this server error code shows the invalid-passcode dialog; any
							// other error just clears the code and is logged.
							if ("400.9.014".equalsIgnoreCase(error.getErrorCode())) {
								String message = getString(R.string.phone_number_validation_invalid_passcode);
								showErrorDialogWithButtons(null, message, R.string.gen_ok, -1, -1);
								return;
							}
							DebugLog.log("checkIfPinIsOk some other error happend");
						}
					}
			);
		}
	}

	private void initValidationStatus(String phoneNumber) {
		// The view model is scoped to the activity, so the status outlives this fragment and is
		// seen by anything else in the activity that reads it.
		PhoneValidationViewModel viewModel =
				androidx.lifecycle.ViewModelProviders.of(requireActivity()).get(PhoneValidationViewModel.class);
		validationStatus = viewModel.getPhoneValidationStatus();

		// With no stored status a fresh one starts on SMS with 0 attempts, the count onViewCreated
		// checks before requesting the first SMS.
		if (validationStatus == null) {
			validationStatus = new PhoneValidationStatus(phoneNumber,
					PhoneValidationStatus.PhoneValidationType.SMS, 0);
		}
		// Writing it back even when it came from the model keeps the model holding this same
		// object.
		viewModel.setPhoneValidationStatus(validationStatus);
	}

	/**
	 * Same pattern as requestIvrCode: the attempt is counted in onSmsRequestDone on success and in
	 * the handler below on error.
	 */
	private void requestSmsCode() {
		FragmentActivity c = getActivity();
		if (!FinancialBaseFragment.checkConnectivity(c))
			return;
		FinancialApiClient.getInstance()
				.requestSmsValidationCode(c, getValidationType(),
						response -> onSmsRequestDone(response),
						new ApiErrorHandler(c) {
							@Override
							public void onErrorHandled(ApiErrorHandler.ApiError error,
													   boolean isLogged) {
								validationStatus.incrementAttempt();
							}
						});
	}

	private String getValidationType() {
		// The type follows the host activity: VALIDATE_TRANSACTION for SendMoneyActivity,
		// CHANGE_PIN for SendMoneyActivityResult, and null for any other host.
		return getActivity() instanceof SendMoneyActivity ? "VALIDATE_TRANSACTION" :
				((getActivity() instanceof SendMoneyActivityResult) ? "CHANGE_PIN" : null);
	}

	private void initModel() {
		smsModel = new AccountDetailsModel();
	}

	private boolean isResetPin() {
		Bundle bundle = getArguments();
		// Missing arguments or a missing key both give false.
		if (bundle != null && bundle.containsKey("IS_RESET_PIN")) {
			return bundle.getBoolean("IS_RESET_PIN", false);
		}
		return false;
	}

	private void onIvrRequestDone(ApiResponse apiResponse) {
		validationStatus.incrementAttempt();
	}

	private void onPinValidated(String pin, ApiResponse apiResponse) {
		getFlowCallback().setButtonsEnabled(false);
		Bundle bundle = new Bundle();
		bundle.putString("SMS_CODE", pin);
		// The verified code goes back to the flow under SMS_CODE; the flow callback decides what
		// comes next.
		getFlowCallback().restoreState(bundle);
	}

	private void onSmsRequestDone(ApiResponse apiResponse) {
		validationStatus.incrementAttempt();
	}

	/**
	 * Fill a verification code
	 */
	private void fillPin(String pin) {
		// Called by the SMS receiver with the code it extracted; it also hides any error shown on
		// the code field.
		smsLayout.setPin(pin);
		smsLayout.showPinError(false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// newPin is read back in onCreate, and the status in onViewCreated.
		outState.putParcelable("KEY_PHONE_VALIDATION_STATUS", validationStatus);
		outState.putString("KEY_NEW_PIN", newPin);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// init model.
		initModel();
		smsModel.addListener(smsLayout);

		smsLayout.setViewListener(viewListener);
		String phoneNumber = AppUtils.getStringExtra(getArguments(), "PHONE_NUMBER");

		PhoneValidationStatus.PhoneValidationType requestType = null;
		// Saved state wins over the view model; without saved state and without a non-blank
		// PHONE_NUMBER argument, validationStatus keeps whatever value it already had.
		if (savedInstanceState != null && savedInstanceState.containsKey("KEY_PHONE_VALIDATION_STATUS"))
			validationStatus = savedInstanceState.getParcelable("KEY_PHONE_VALIDATION_STATUS");
		else {
			if (!AppUtils.isBlank(phoneNumber))
				initValidationStatus(phoneNumber);
		}
		// bindValidationStatus returns the channel the layout shows; only SMS triggers an
		// automatic request, and only while no SMS attempt has been made, so coming back to this
		// screen does not send another code.
		requestType = smsLayout.bindValidationStatus(validationStatus, false);
		switch (requestType) {
			case SMS:
				if (validationStatus.getSmsAttempts() == 0)
					requestSmsCode();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init the otp listener
		String viaSmsMessage = getString(R.string.phone_number_validation_sms_financial_content);
		// The receiver is built with the expected message content and passes each code it extracts
		// to fillPin.
		smsReceiver = new SmsCodeReceiver(viaSmsMessage, code -> fillPin(code));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// RESULT_OK for 26 follows the reset-PIN popup and forwards newPin; 29 only resets the
			// layout's help state.
			if (requestCode == 26) {
				Bundle bundle = new Bundle();
				bundle.putString("NEW_PIN",
						newPin);
				getFlowCallback().restoreState(bundle);
			}
			else if (requestCode == 29) {
				smsLayout.resetHelpState();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Only newPin is restored here; the status is read from the same bundle later, in
			// onViewCreated.
			newPin = savedInstanceState.getString("KEY_NEW_PIN");
		}
		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_sms_verif_two);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState) {
		smsLayout = (SmsVerification2Layout)inflater.inflate(R.layout.fragment_financial_sms_verification2_layout, container, false);
		return smsLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering runs only while the receiver reports itself active, and an
		// IllegalArgumentException from it is logged, not rethrown.
		if ((smsReceiver) != null && smsReceiver.isActive()) {
			try {
				BroadcastUtil.unregisterReceiver2(smsReceiver);
			} catch (IllegalArgumentException e) {
				DebugLog.log("onDestroy. Unregister error: " + e.toString());
			}
		}
		// Cancels every pending Volley request tagged with the host activity, so their responses
		// are not delivered after the fragment is gone.
		RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with addListener in onViewCreated, so the model stops updating a view that no
		// longer exists.
		smsModel.removeListener(smsLayout);
	}

	@Override
	protected Bundle createStartArguments() {
		return null;
	}

	@Override
	protected int getScreenId() {
		return 1000010;
	}
}
