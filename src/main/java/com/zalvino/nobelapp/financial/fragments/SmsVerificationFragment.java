/*
 * Runs the phone-number step of SMS verification and returns the number through the flow callback.
 * The layout reports the number to smsListener, which stores it and calls returnPhoneResult. That
 * result also carries NEW_PIN and RESET_PIN forward from this fragment's arguments. onViewCreated
 * registers a local receiver for region updates and builds a fresh AccountDetailsModel bound to
 * the layout. It then applies the optional title and the verification mode from the arguments.
 * onDestroyView undoes the receiver registration and the listener binding.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.layouts.SmsVerification1Layout;
import com.zalvino.nobelapp.callbacks.AccountDetailsModel;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;

/**
 * Phone number entry step of the SMS verification.
 */
public class SmsVerificationFragment extends FinancialBaseFragment {

	private SmsVerification1Layout smsLayout;
	private AccountDetailsModel smsModel;

	// phone number returned as result
	private String phoneNumber;

	private SmsVerificationListener smsListener = new SmsVerificationListener() {

		@Override
		public void onPhoneNumberEntered(String phoneNumber) {
			SmsVerificationFragment.this.phoneNumber = phoneNumber;
			returnPhoneResult();
		}

	};

	/**
	 * refreshes the model when the region lists are updated
	 */
	private BroadcastReceiver regionsReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either region broadcast refreshes the model, so the layout's region data stays
			// current.
			if("COUNTRY_REGIONS_UPDATED".equals(intent.getAction()) || "REGIONS_UPDATED".equals(intent.getAction())) {
				smsModel.refresh();
			}
		}
	};

	private int getVerificationMode() {
		Bundle b = getArguments();
		// Falls back to 14525 when there are no arguments or no SMS_VERIFICATION_MODE.
		return b != null && b.containsKey("SMS_VERIFICATION_MODE") ? b.getInt("SMS_VERIFICATION_MODE", 14525) : 14525;
	}

	 
	public static SmsVerificationFragment newInstance(Bundle b) {
		SmsVerificationFragment f = new SmsVerificationFragment();
		if(b != null) {
			f.setArguments(b);
		}
		return f;
	}

	private void createModel() {
		smsModel = new AccountDetailsModel();
	}

	/**
	 * Sends nothing when no flow callback is attached.
	 */
	private void returnPhoneResult() {
		// return phone number
		if(getFlowCallback() != null) {
			Bundle result = new Bundle();
			Bundle b = getArguments();
			// RESET_PIN is forwarded only alongside NEW_PIN, and it is true only when that key was
			// present.
			if(b != null && b.containsKey("NEW_PIN")) {
				result.putString("NEW_PIN", b.getString("NEW_PIN"));
				result.putBoolean("RESET_PIN", b.containsKey("RESET_PIN"));
			}
			result.putString("PHONE_NUMBER", phoneNumber);
			getFlowCallback().restoreState(result);
		}
	}

	
	private void registerRegionReceiver() {
		// register broadcasts
		IntentFilter receiver = new IntentFilter();
		receiver.addAction("COUNTRY_REGIONS_UPDATED");
		receiver.addAction("REGIONS_UPDATED");
		BroadcastUtil.registerLocalReceiver(regionsReceiver, receiver);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		registerRegionReceiver();
		
		// A new model is built on every view creation, so no state carries over from an earlier
		// view.
		createModel();

		smsLayout.setModel(smsModel);
		smsModel.addListener(smsLayout);

		smsLayout.setViewListener(smsListener);

		// process arguments: an optional title and the verification mode
		String title = AppUtils.getStringExtra(getArguments(), "EXTRA_SMS_TITLE");
		smsModel.setName(title);
		
		// now set index
		int idx = getVerificationMode();
		// The mode is applied last, after the listener is attached, so the layout receives the
		// index update.
		smsModel.setIndex(idx, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_sms_verif_one);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		smsLayout = (SmsVerification1Layout) inflater.inflate(R.layout.fragment_financial_sms_verification1_layout, container, false);
		return smsLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated, so each view lifetime registers and
		// unregisters the receiver once.
		smsModel.removeListener(smsLayout);
		BroadcastUtil.unregisterLocalReceiver(regionsReceiver);
	}

	@Override
	protected Bundle createStartArguments() {
		return null;
	}

	@Override
	protected int getScreenId() {
		return 1000009;
	}

	public interface SmsVerificationListener {

		public void onPhoneNumberEntered(String phoneNumber);
	}
}
