/*
 * Collects a PIN on a SetPinLayout and routes it by the model's PinType through the flow callback.
 * The layout reports input to pinListener. For the two set types, the first screen passes the
 * typed PIN back as NEW_PIN with SCREEN_COUNTER set to SECOND_SCREEN. The second screen either
 * returns it or has the server verify it. The enter type goes straight to verifyPin, whose
 * response reaches onVerifyResponse and whose errors reach errorListener. onCreate must build
 * errorListener and onCreateView must inflate pinLayout before onViewCreated wires the model,
 * layout and listener together.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.MyAccountActivity;
import com.zalvino.nobelapp.financial.layouts.SetPinLayout;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.managers.TransferJsonBuilder;
import com.zalvino.nobelapp.callbacks.TransactionFlowModel;
import com.zalvino.nobelapp.callbacks.TransactionFlowModel.PinType;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.ApiErrorHandler.ApiError;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles RESET/CHANGE PIN, SET PIN, ENTER PIN 
 *
 */
public class SetPinFragment extends FinancialBaseFragment {
	
	private SetPinLayout pinLayout;
	private TransactionFlowModel pinModel;
	private ApiErrorHandler errorListener;

	private SetPinListener pinListener = new SetPinListener() {
		
		@Override
		public void onPinEntered(String pin) {
			
			UiHelper.hideKeyboard(getActivity());
			
			// On the second screen the model holds the first PIN, so a differing entry (first
			// 1234, then 1243) shows the mismatch error and stops; the comparison ignores case.
			if(!AppUtils.isBlank(pinModel.getPin()) && !pin.equalsIgnoreCase(pinModel.getPin())) {
				DebugLog.log("error pin mismatch");
				pinLayout.showError(R.string.pin_mismatch, true);
				return;
			}
			
			// A first screen has no SCREEN_COUNTER and goes to the else branch; the screen built
			// from that result sees SECOND_SCREEN and takes the inner branch.
			if(pinModel.getPinType() == PinType.PIN_SET_FINANCIAL || pinModel.getPinType() == PinType.PIN_SET_ACCOUNT) {

				Bundle b = getArguments();
				Bundle r = new Bundle();
				r.putString("NEW_PIN", pin);
				// ensure extra not null
				r.putBoolean("RESET_PIN", b != null && b.containsKey("RESET_PIN"));				
				// PIN_MODE is handed back so the next screen's onViewCreated finds the key it
				// requires.
				r.putSerializable("PIN_MODE", b != null ? b.getSerializable("PIN_MODE") : null);
				
				// if sms mode was passed on we return sms mode as well
				if(b != null && b.containsKey("SMS_VERIFICATION_MODE")) {
					r.putInt("SMS_VERIFICATION_MODE", b.getInt("SMS_VERIFICATION_MODE"));
				}

				if(b != null && b.containsKey("SCREEN_COUNTER") && "SECOND_SCREEN".equalsIgnoreCase(b.getString("SCREEN_COUNTER"))) {
					if(pinModel.getPinType() == PinType.PIN_SET_FINANCIAL) {
						verifyPin(pin);
					} else if(pinModel.getPinType() == PinType.PIN_SET_ACCOUNT) {
						// Account PINs are not sent to the server here; the confirmed PIN is
						// simply returned in r.
						getFlowCallback().restoreState(r);
					}
				} else {
					r.putString("SCREEN_COUNTER", "SECOND_SCREEN");
					getFlowCallback().restoreState(r);
				}

			} else if(pinModel.getPinType() == PinType.PIN_ENTER_FINANCIAL) {
				verifyPin(pin);
			} else {
				DebugLog.log("SetPinFragment unhandled mode");
			}
		}
		
		@Override
		public Fragment getFragment() {
			return self;
		}
		
		@Override
		public void onResetPinRequested() {
			// Logs the tap before leaving for the account screen.
			Analytics.getInstance().logEventByResources(R.string.ganalytics_enter_pin, R.string.ganalytics_reset_pin, R.string.ganalytics_category_transactional, R.string.ganalytics_action_tap);
			Intent i = MyAccountActivity.createIntent(getActivity());
			// Result code 10155 identifies this request in any result delivered back to the
			// fragment.
			startActivityForResult(i, 10155);
		}
		
		@Override
		public FragmentActivity getHostActivity() {
			return getActivity();
		}
	};

	/**
	 * Does nothing without connectivity; otherwise it sets loading and sends the transaction
	 * payload plus the PIN and any SMS code.
	 */
	private void verifyPin(String pin) {

		if(checkConnectivity(getActivity())) {
			getFlowCallback().setLoading(true);
			// The payload starts from the shared transaction storage, so earlier flow steps must
			// have filled it.
			JSONObject jsonPayload = TransferJsonBuilder.buildRequestJsonFull(getFlowCallback().getTransactionStorage(), false, 2026);

			try {
				// validation code present?
				Bundle b = getArguments();
				if(b != null && b.containsKey("SMS_CODE")) {
					jsonPayload.put("validationCode", b.getString("SMS_CODE"));
				}
				jsonPayload.put("authenticationCode", pin);

			} catch (JSONException | NumberFormatException e) {
				// A failed put is only printed, and the request is still sent with whatever fields
				// were added.
				e.printStackTrace();
			}

			// The receiving tab is read at submit time and captured in the lambda, so the response
			// reports the tab as it was when sent.
			int tabMode = getFlowCallback().getTransactionStorage().getReceivingMethodTab();
			FinancialApiClient.getInstance().submitRequest(getActivity(), jsonPayload, response -> {
				onVerifyResponse(tabMode, response);
			}, errorListener);

		}
	}

	/**
	 * A null bundle leaves the arguments unset, which onViewCreated then rejects.
	 */
	public static SetPinFragment newInstance(Bundle b) {
		SetPinFragment f = new SetPinFragment();
		if(b != null) {
			f.setArguments(b);
		}
		return f;
	}
	
	/**
	 * Keeps an existing model, so a recreated view reuses the model and its state.
	 */
	private void ensureModel() {
		if(pinModel == null) {
			pinModel = new TransactionFlowModel(getFlowCallback());
		}
	}
	
	private void onVerifyResponse(int tabMode, ApiResponse response) {
		getFlowCallback().setLoading(false);
		// The response data must be a HashMap; a missing "pin" entry becomes the text "null"
		// through String.valueOf.
		HashMap<String,Object> data = (HashMap<String, Object>) response.getData();
		// check truevo and get pin
		Bundle result = new Bundle();
		// The Truevo data is forwarded only when the response includes it.
		if(data.containsKey("truevo_data")) {
			result.putParcelable("PARAM_TRUEVO_DATA", (Parcelable) data.get("truevo_data"));
		}
		
		result.putInt("TAB_MODE", tabMode);
		result.putString("CUSTOMER_PIN", String.valueOf(data.get("pin")));
		getFlowCallback().restoreState(result);
	}
	
	private void setPinMode(PinType mode) {
		if(mode == null) {
			throw new IllegalArgumentException("bundle must contain PIN_MODE 2");				
		}

		pinModel.setPinType(mode, true);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		Bundle b = getArguments();
		// Missing arguments or PIN_MODE fail fast, so the check on the next lines always finds the
		// key.
		if(b == null || !b.containsKey("PIN_MODE")) {
				throw new IllegalArgumentException("bundle must contain PIN_MODE 1");				
		}
		
		PinType mode = b.containsKey("PIN_MODE") ? (PinType) b.getSerializable("PIN_MODE") : null;
		String tmpPin = b.containsKey("NEW_PIN") ? b.getString("NEW_PIN", null) : null;

		ensureModel();
		
		pinLayout.setModel(pinModel);
		pinModel.addListener(pinLayout);
		pinLayout.setViewListener(pinListener);

		// The carried-over NEW_PIN becomes the reference PIN that onPinEntered compares against;
		// it is null on a first screen.
		pinModel.setPin(tmpPin);
		setPinMode(mode);
		pinModel.setHomePage(null, true);
	}

	public String getScreenCounter() {
		Bundle b = getArguments();
		// Defaults to FIRST_SCREEN when there are no arguments or no counter.
		return b != null && b.containsKey("SCREEN_COUNTER") ? b.getString("SCREEN_COUNTER", "FIRST_SCREEN") : "FIRST_SCREEN";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each error clears loading first; only three error codes show a message in the layout,
		// and any other code shows nothing here.
		errorListener = new ApiErrorHandler(getActivity()) {
			@Override
			public void onErrorHandled(ApiError err, boolean connected) {
				getFlowCallback().setLoading(false);
				if("422.2.001".equalsIgnoreCase(err.getErrorCode())) {
					pinLayout.showError(R.string.financial_auth_err, true);

				} else if ("400.9.014".equalsIgnoreCase(err.getErrorCode())) {
					pinLayout.showError(R.string.phone_number_validation_invalid_passcode, true);

				} else if ("422.2.002".equalsIgnoreCase(err.getErrorCode())) {
					pinLayout.showError(R.string.financial_profile_rejected, true);
					
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pinLayout = (SetPinLayout) inflater.inflate(R.layout.activity_financial_set_pin, container, false);
		return pinLayout;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the layout, since the model can outlive the view, and cancels the queue's
		// requests tagged with the host activity.
		pinModel.removeListener(pinLayout);
		RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
	}
	
	@Override
	protected Bundle createStartArguments() {
		return null;
	}

	@Override
	protected int getScreenId() {
		return 10000011;
	}
	
	/**
	 * Implemented by pinListener and handed to the layout, which calls it for PIN entry and reset
	 * taps.
	 */
	public interface SetPinListener {
		
		public Fragment getFragment();
		public void onPinEntered(String pin);
		public void onResetPinRequested();
		public FragmentActivity getHostActivity();
	}
}
