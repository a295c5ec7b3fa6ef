/*
 * Drives one SMS thread: picking the destination, sending, and listing the thread. A send passes
 * through a fixed chain: a missing sender name asks the user (request 74), a message of several
 * SMS asks again (request 75), then the credit is checked and the message is sent or queued.
 * Dialog answers come back through onActivityResult, which resumes the chain at the next step. The
 * thread is loaded on a background task, and reloaded on the SMS_UPDATED broadcast, on a new
 * contact, after a send and after a delete.
 */
package com.zalvino.nobelapp.activities.settings;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.background.CallCreditChecker;
import com.zalvino.nobelapp.background.SmsThreadLoadTask;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.OfflineRequestManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.SMSEntry;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.pojos.views.ContactsFragModel;
import com.zalvino.nobelapp.pojos.views.settings.SMSModel;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.views.dialogs.EmptyFromDialog;
import com.zalvino.nobelapp.views.dialogs.MultipleSmsWarningDialog;
import com.zalvino.nobelapp.views.dialogs.SmsLongPressMenuDialog;
import com.zalvino.nobelapp.views.settings.SMSLayout;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Writes and reads an SMS thread. Opened from the SMS history ("SMS_EXTRA": the thread), the dialpad and
 * the money-transfer screens ("dialpad_phone_no", "msg": a text to start with), and the recents, per-number history
 * and contact details ("EXTRA_CONTACT", "EXTRA_CHOSEN_PHONE_NO"); "from" names the opening screen.
 * The thread is read from the database and fetched from the server since the last fetch. A message is sent after
 * the sender name, several-SMS and credit checks; without network it is queued and sent when the app starts again.
 */
public class SMSActivity extends BaseActivity {

	private SMSLayout layout;
	private SMSModel model;
	private SmsThreadLoadTask threadLoader;
	/**
	 * The SMS count from the last onSendMessage, kept here because the dialog results carry only
	 * sender, number and text; the later steps read it from this field.
	 */
	private int pendingSmsCount;

	/**
	 * Same as {@link PhoneNumbers#formatPhoneNumber(String)}.
	 */
	public static String formatPhoneNumber(String phoneNumber) {
		return PhoneNumbers.formatPhoneNumber(phoneNumber);
	}

	/**
	 * Local broadcast receiver, registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadThread();
		}
	};

	private SMSLayout.ViewListener viewListener = new SMSLayout.ViewListener() {
		@Override
		public void onContactSelected(Contact contact) {
			if (contact == null || contact.getPhones().isEmpty()) {
				return;
			}
			// The contact's first number becomes the destination, and the thread is reloaded for
			// it.
			model.setThreadDestinationNumber(contact.getPhones().get(0));
			model.setContact(contact, true, SMSModel.UPDATE_TOP_BAR);
			layout.setToText(contact.getNameToShow());
			loadThread();
		}

		@Override
		public void onSendMessage(String from, String to, String message, int smsCount) {
			pendingSmsCount = smsCount;
			// A missing sender name asks for confirmation first. The dialog's answer, under
			// request code 74, resumes at confirmSmsCount in onActivityResult.
			if (TextUtils.isEmpty(from)) {
				EmptyFromDialog.Builder builder = new EmptyFromDialog.Builder();
				builder.setPhoneNumber(to);
				builder.setMessage(message);
				builder.setFromName(from);
				builder.setTitleRes(R.string.sms_empty_from_title);
				builder.setMessageRes(R.string.sms_empty_from_message);
				builder.setPositiveButtonRes(R.string.dialpad_sms_anyway);
				builder.setNegativeButtonRes(R.string.gen_cancel);
				builder.setRequestCode(74);
				builder.show(activity);
			} else {
				confirmSmsCount(from, to, message);
			}
		}

		@Override
		public void onMessageClicked(SMSMessage message) {
			SmsLongPressMenuDialog.Builder builder = new SmsLongPressMenuDialog.Builder();
			builder.setPayload(message);
			builder.setCancelable(true);
			builder.setDismissOnTouchOutside(true);
			// Request code 76 sends the chosen menu action back through onActivityResult to
			// onMessageAction.
			builder.setRequestCode(76);
			builder.show(activity);
		}

		@Override
		public void onBackClicked() {
			finish();
		}
	};

	/** A message of several SMS is sent once the user agrees, unless they chose to always send. */
	private void confirmSmsCount(String from, String to, String message) {
		// The warning is shown only for more than one SMS. Its answer, under request code 75, goes
		// on to the credit check.
		if (pendingSmsCount > 1 && !PreferenceManager2.getInstance().getBoolean("PREF_ALWAYS_SEND_SMS")) {
			MultipleSmsWarningDialog.MultipleSmsWarningDialogBuilder builder = new MultipleSmsWarningDialog.MultipleSmsWarningDialogBuilder();
			builder.setPhoneNumber(to);
			builder.setMessage2(message);
			builder.setFromName(from);
			builder.setTitleRes(R.string.sms_multiple_warning_title);
			builder.setMessage(getString(R.string.sms_multiple_warning_message, pendingSmsCount));
			builder.setPositiveButtonRes(R.string.dialpad_sms_anyway);
			builder.setNegativeButtonRes(R.string.gen_cancel);
			builder.setRequestCode(75);
			builder.show(activity);
		} else {
			checkCreditAndSend(from, to, message);
		}
	}

	/** The credit must pay for the SMS at the destination's rate. */
	private void checkCreditAndSend(String from, String to, String message) {
		// The checker receives the destination's digits and the number of SMS to pay for.
		CallCreditChecker checker = new CallCreditChecker(PhoneNumbers.digitsOnly(to), pendingSmsCount);
		checker.setListener(resultCode -> {
			// Result 20 lets the send go on. Result 24 shows the invalid-country-code error, and
			// any other result shows the not-enough-credit error. On either error the send button
			// is enabled again so the user can retry.
			if (resultCode == 20) {
				send(from, to, message);
			} else {
				layout.setSendEnabled(true);
				FinancialBaseFragment.showActivityError(activity, R.string.gen_error, getString(resultCode == 24
						? R.string.call_invalid_country_code : R.string.not_enough_credit), -1);
			}
		});
		checker.start();
	}

	private void send(String from, String to, String message) {
		// the sender name is kept for this thread and offered for the next one
		NobelAppManager.getInstance().getAccountRepository().getDatabase().updateOrInsertSmsNameFrom(to, from);
		PreferenceManager2.getInstance().setString("last_name_used", from);
		String destination = PhoneNumbers.plusAndDigits(to);
		// Online, the overlay stays up until the server answers. Offline, the request is stored
		// with request_type sms for the offline manager, and the text is cleared as if it had been
		// sent.
		if (AppState.isNetworkConnected()) {
			layout.showOverlay();
			ApiRequests.getInstance().sendSms(activity, destination, message, response -> onSmsSent(), new ApiErrorHandler(activity) {
				@Override
				public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
					// On any error the overlay is removed and sending is allowed again; the typed
					// text is kept.
					layout.hideOverlay();
					layout.setSendEnabled(true);
				}
			});
		} else {
			HashMap<String, String> params = new HashMap<>();
			params.put("request_type", "sms");
			params.put("to_unformatted", destination);
			params.put("message", message);
			OfflineRequestManager.getInstance().saveRequestParams(params);
			layout.clearMessage();
			Toast.makeText(this, R.string.sms_queued, Toast.LENGTH_LONG).show();
		}
	}

	/** The server's answer holds the sent message, which the thread now shows; the balance is read again. */
	private void onSmsSent() {
		layout.hideOverlay();
		layout.clearMessage();
		ApiRequests.getInstance().syncNobelProduct();
		loadThread();
	}

	private void loadThread() {
		// Any load still running is interrupted before a new one starts for the current
		// destination. A null result is shown as an empty thread with a count of 0.
		ThreadUtil.interruptThread(threadLoader);
		threadLoader = new SmsThreadLoadTask(model.getThreadDestinationNumber());
		threadLoader.setListener(messages -> {
			model.setSmsCountForThisDestination(messages != null ? messages.size() : 0);
			model.setSmsMessageList(messages != null ? messages : new ArrayList<>(), true);
		});
		threadLoader.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every dialog returns its values in the KEY_BUNDLE_RESULT bundle. A cancel or a missing
		// bundle stops the chain and re-enables sending.
		Bundle args = data != null ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;
		if (resultCode != RESULT_OK || args == null) {
			layout.setSendEnabled(true);
			return;
		}
		String from = args.getString("KEY_FROM_NAME");
		String to = args.getString("KEY_PHONE_NUMBER");
		String message = args.getString("KEY_MESSAGE");
		switch (requestCode) {
			case 74:
				confirmSmsCount(from, to, message);
				break;
			case 75:
				checkCreditAndSend(from, to, message);
				break;
			case 76:
				onMessageAction(args.getInt("KEY_RESULT"), args.getParcelable("KEY_PAYLOAD"));
				break;
		}
	}

	/** The long-press menu of a message: 37 delete, 38 copy, 39 send again. */
	private void onMessageAction(int action, SMSMessage message) {
		switch (action) {
			case 37:
				// The message is deleted on the server first. The local row is removed and the
				// thread reloaded only on success; a failed delete leaves the thread as it was.
				ApiRequests.getInstance().deleteSms(activity, "id", message.getId(), response -> {
					NobelAppManager.getInstance().getAccountRepository().getDatabase().deleteSmsMessage(message.getId());
					loadThread();
				}, new ApiErrorHandler(activity) {
					@Override
					public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
					}
				});
				break;
			case 38:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the text as shown in the thread, not the raw message.
				clipboard.setPrimaryClip(ClipData.newPlainText("SMS", message.getMessageToDisplay()));
				break;
			case 39:
				layout.sendMessage(message);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		SMSEntry thread = intent.getParcelableExtra("SMS_EXTRA");
		Contact contact = intent.getParcelableExtra("EXTRA_CONTACT");
		String number = intent.getStringExtra("EXTRA_CHOSEN_PHONE_NO");
		// The destination is taken from EXTRA_CHOSEN_PHONE_NO, then from dialpad_phone_no; a
		// thread passed in overrides both with its own destination.
		if (number == null) {
			number = intent.getStringExtra("dialpad_phone_no");
		}
		if (thread != null && thread.getSms() != null) {
			number = thread.getSms().getDestination();
		}
		if (contact == null && number != null) {
			// Without a contact in the intent, the contacts are searched by the formatted number,
			// so a known number still shows its contact's name.
			contact = NobelAppManager.getInstance().getAccountManager().findContactByPhone(PhoneNumbers.formatPhoneNumber(number));
		}

		model = new SMSModel(thread);
		model.setFromScreen(intent.getStringExtra("from"));
		model.setThreadDestinationNumber(number);

		ContactsFragModel contactsModel = new ContactsFragModel();
		contactsModel.setContactList(NobelAppManager.getInstance().getAccountManager().getContacts());
		layout = (SMSLayout) getLayoutInflater().inflate(R.layout.activity_settings_sms, null);
		setContentView(layout);
		layout.setViewListener(viewListener);
		layout.setContactsModel(contactsModel);
		layout.setModel(model);
		// The contact is set when one exists or when a thread was passed. In the thread case the
		// contact may be null.
		if (contact != null || thread != null) {
			model.setContact(contact, true, SMSModel.UPDATE_TOP_BAR);
		}
		// Prefills the text box from msg; the extra is null unless the opening screen sent a text.
		model.setMessage(intent.getStringExtra("msg"), true);

		// Registered before the first load, so an update broadcast during that load is not missed.
		BroadcastUtil.registerLocalReceiver(smsReceiver, new IntentFilter("SMS_UPDATED"));
		loadThread();
		// the messages sent since the last fetch (also from other devices)
		ApiRequests.getInstance().fetchSmsMessages(activity, response -> { }, new ApiErrorHandler() {
			@Override
			public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a running load and the broadcast reloads once the screen is gone.
		ThreadUtil.interruptThread(threadLoader);
		BroadcastUtil.unregisterLocalReceiver(smsReceiver);
	}
}
