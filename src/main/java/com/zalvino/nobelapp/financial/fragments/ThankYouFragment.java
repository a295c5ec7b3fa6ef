/*
 * Shows a final screen of the financial flow with actions aimed at the transaction's selected
 * receiver. Choosing bank or mobile starts a phone call to that receiver, choosing cash opens the
 * SMS screen with a prefilled message, and Done finishes the activity. A CardNumberModel, filled
 * from the CUSTOMER_PIN and TAB_MODE arguments, feeds the ThankYouLayout. The flow's loading
 * indicator is turned off when the view appears and back on when the fragment is destroyed.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.DialpadActivity;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.financial.layouts.ThankYouLayout;
import com.zalvino.nobelapp.callbacks.CardNumberModel;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.volley.RequestQueueProvider;

public class ThankYouFragment extends FinancialBaseFragment {

	/**
	 * Typed as BaseCallFragment for CallManager, which starts calls from this fragment both on
	 * selection and after a permission is granted.
	 */
	private BaseCallFragment hostFragment = this;

	public interface ThankYouListener {

		void onDoneClicked();

		void onReceivingMethodSelected(int methodId);
	}

	public static ThankYouFragment newInstance(Bundle args) {
		ThankYouFragment f = new ThankYouFragment();
		if (args != null) {
			f.setArguments(args);
		}
		return f;
	}


	private CardNumberModel thankYouModel;

	private ThankYouLayout thankYouLayout;

	private String phoneNumber;

	private ThankYouListener viewListener = new ThankYouListener() {

		@Override
		public void onDoneClicked() {
			requireActivity().finish();
		}

		@Override
		public void onReceivingMethodSelected(int methodId) {
			// The number comes from the selected receiver in the flow's transaction storage and is
			// formatted before use.
			String phone = SMSActivity.formatPhoneNumber(getFlowCallback()
					.getTransactionStorage().getSelectedReceiver().getPhone());
			switch (methodId) {
				case R.id.receiving_method_bank:
				case R.id.receiving_method_mobile:
					// Kept so that onPermissionGranted can start the same call once the permission
					// arrives.
					phoneNumber = phone;
					CallManager.startCallFromFragment(hostFragment,phone);
					break;
				case R.id.receiving_method_cash:
					// Cash opens the SMS screen with the receiver's number and a prefilled
					// message; any id other than the three handled here does nothing.
					Intent intent2 = new Intent(getActivity(), SMSActivity.class);
					intent2.putExtra("dialpad_phone_no", phone);
					intent2.putExtra("from", DialpadActivity.TAG);
					intent2.putExtra("msg", getString(R.string.thank_you_user_msg));
					startActivity(intent2);
					break;
			}
		}
	};

	/**
	 * Inits the model.
	 */
	private void initModel() {
		thankYouModel = new CardNumberModel();
	}

	private void refreshAccountInfo() {
		ApiRequests.getInstance().requestAccountState(getActivity(), false, null, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loading is turned off here and on again in onDestroy; both calls are skipped when no
		// flow callback is attached.
		if (getFlowCallback() != null)
			getFlowCallback().setLoading(false);
		thankYouLayout.setModel(thankYouModel);
		thankYouModel.addListener(thankYouLayout);
		thankYouLayout.setViewListener(viewListener);
		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("CUSTOMER_PIN")) {
			thankYouModel.setNumber(bundle.getString("CUSTOMER_PIN"));
		}
		// TAB_MODE sets the model's maximum length; how the value maps to a length is left to
		// CardNumberModel.
		if (bundle != null && bundle.containsKey("TAB_MODE")) {
			int tabMode = bundle.getInt("TAB_MODE");
			thankYouModel.setMaxLength(tabMode, true);
		}
	}

	@Override
	protected void onPermissionGranted(String permission) {
		// String.valueOf turns a null permission into "null", which matches no case, so the switch
		// cannot throw on null; either listed permission retries the call to the number last
		// chosen in onReceivingMethodSelected.
		switch (String.valueOf(permission)) {
			case Manifest.permission.CALL_PHONE:
			case Manifest.permission.RECORD_AUDIO:
				CallManager.startCallFromFragment(hostFragment,phoneNumber);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Account state is requested at creation, before the model exists, with null callbacks.
		refreshAccountInfo();
		initModel();
		// TAB_MODE defaults to -1, which matches no case; the mobile method also logs nothing.
		int tabMode = AppUtils.getIntExtra(getArguments(), "TAB_MODE", -1);
		switch (tabMode) {
			case R.id.receiving_method_bank:
				Analytics.getInstance().logViewItemByResource(R.string.ganalytics_ty_bank_deposit);
				break;
			case R.id.receiving_method_cash:
				Analytics.getInstance().logViewItemByResource(R.string.ganalytics_ty_cash_pickup);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
									Bundle savedInstanceState) {
		thankYouLayout = (ThankYouLayout)inflater.inflate(R.layout.fragment_financial_thank_you, container, false);
		return thankYouLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(getFlowCallback() != null)
			getFlowCallback().setLoading(true);

		// Cancels pending Volley requests tagged with the host activity.
		RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with addListener in onViewCreated.
		thankYouModel.removeListener(thankYouLayout);
	}

	@Override
	protected Bundle createStartArguments() {
		return null;
	}

	@Override
	protected int getScreenId() {
		return 10000030;
	}
}
