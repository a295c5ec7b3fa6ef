/*
 * Shows one saved recipient's details and acts on the layout's buttons. createIntent passes the
 * Receiver as a parcelable extra, and onCreate hands it to RecipientInfoLayout. The layout
 * listener logs an analytics event for each action, then places a call, opens the SMS screen,
 * starts a top-up or asks to delete the recipient. The number from the last call attempt is kept
 * so the call can be started again once a needed permission is granted.
 */
package com.zalvino.nobelapp.financial.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.TopUpActivity;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.financial.layouts.RecipientInfoLayout;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.dialogs.DeleteRecipientDialog;

public class RecipientInfoActivity extends BaseActivity implements FinancialActivity{


	//Constants
	private static final String PARAM_RECEIVER = "PARAM_RECEIVER";

	/**
	 * Set on each call tap and reused by onPermissionGranted.
	 */
	private String selectedPhone;
	private RecipientInfoLayout.ViewListener layoutListener = new RecipientInfoLayout.ViewListener() {
		@Override
		public void onClose() {
			finish();
		}

		@Override
		public void onCallClicked(Receiver receiver) {
			// Each action logs its event before doing anything else.
			Analytics.getInstance().logEventByResources(R.string.ganalytics_recipient_details, R.string.ganalytics_call, R.string.ganalytics_category_communication, R.string.ganalytics_action_tap);
			selectedPhone = receiver.getFormattedPhone();
			CallManager.startCallFromActivity(activity, selectedPhone);
		}

		@Override
		public void onSendSmsClicked(Receiver receiver) {
			Analytics.getInstance().logEventByResources(R.string.ganalytics_recipient_details, R.string.ganalytics_send_sms, R.string.ganalytics_category_communication, R.string.ganalytics_action_tap);
			Intent sendMessage = new Intent(RecipientInfoActivity.this, SMSActivity.class);
			// Passes the formatted phone so the SMS screen starts addressed to this recipient.
			sendMessage.putExtra("dialpad_phone_no", receiver.getFormattedPhone());
			startActivity(sendMessage);
		}

		@Override
		public void onTopUpClicked(Receiver receiver) {
			Analytics.getInstance().logEventByResources(R.string.ganalytics_recipient_details, R.string.ganalytics_topup_number, R.string.ganalytics_category_communication, R.string.ganalytics_action_tap);
			Intent intent = TopUpActivity.createIntent();
			// With a phone number the top-up starts from that number; without one it starts from
			// the recipient's country, looked up by its ISO-2 code.
			if(!TextUtils.isEmpty(receiver.getFormattedPhone())) {
				intent.putExtra("COMES_FROM_RECENTS_LONG_CLICK", receiver.getFormattedPhone());
			} else {
				intent.putExtra("PARAM_COUNTRY", NobelAppManager.getInstance().getChatManager().findCountry(receiver.getCountry().getIso2()));
			}
			startActivity(intent);
		}

		@Override
		public void onDeleteClicked(Receiver receiver) {
			// Deletion goes only through the confirmation dialog, and this screen is not closed
			// here.
			DeleteRecipientDialog.showDeleteConfirmation(activity, receiver);
		}
	};

	public static Intent createIntent(Context context, Receiver receiver) {
		Intent intent = new Intent(context, RecipientInfoActivity.class);
		intent.putExtra(PARAM_RECEIVER, receiver);
		return intent;
	}

	private RecipientInfoLayout inflateLayout() {
		RecipientInfoLayout layout = (RecipientInfoLayout) RecipientInfoLayout.inflate(this, R.layout.activity_financial_recipient_info, null);
		return layout;
	}


	@Override
	protected void onPermissionGranted(String permission) {
		// String.valueOf turns a null permission into "null", so the switch does not throw and
		// matches no case.
		switch (String.valueOf(permission)){
			case Manifest.permission.RECORD_AUDIO:
			// Either permission retries the call to the last number tapped; other grants are
			// ignored.
			case Manifest.permission.CALL_PHONE:
				CallManager.startCallFromActivity(activity, selectedPhone);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_recipient_details);
		RecipientInfoLayout layout = inflateLayout();
		setContentView(layout);
		layout.setViewListener(layoutListener);
		// Reads the Receiver that createIntent stored under PARAM_RECEIVER.
		layout.setReceiver((Receiver) getIntent().getParcelableExtra(PARAM_RECEIVER));
	}
}
