/*
 * Shows the SMS thread list with a credit bar, and switches between a browse mode and a delete
 * mode. Every UI callback goes through the SmsHistoryActions object. It flips deleteMode, opens
 * other activities or the delete dialog, and calls refreshScreen to rebind the adapter and the top
 * bar. SmsViewModel holds the threads and the credit, and its LiveData observers update the credit
 * text, redraw the list when threads change, and handle credit-check results. Local broadcasts and
 * onResume reload data, deleteMode survives recreation through the saved-state bundle, and a
 * confirmed delete comes back through onActivityResult.
 */
package com.zalvino.nobelapp.activities.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProviders;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.SMSEntry;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.viewmodels2.SmsViewModel;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.views.adapters.SmsHistoryAdapter;
import com.zalvino.nobelapp.views.dialogs.DeleteThreadDialog;

/**
 * Activity that shows the current SMS history.
 */
public class SMSHistoryActivity extends BaseActivity {

	public static Intent createIntent(Context from) {
		return new Intent(from, SMSHistoryActivity.class);
	}

	public interface SmsHistoryActions {
		void close();
		void enterDeleteMode();
		void newSms();
		void exitDeleteMode();
		void addCredit();
		void openThread(SMSEntry thread);
		void deleteThread(SMSEntry thread);
	}

	private SmsViewModel viewModel;
	private SmsHistoryAdapter adapter;
	private boolean deleteMode;
	/**
	 * Lets the anonymous action and receiver objects reach the activity without a qualified this.
	 */
	private SMSHistoryActivity self = this;

	private TextView creditTextView;
	private EmptyRecyclerView recyclerView;
	private AppCompatImageView backButton;
	private ImageButton deleteButton;
	private ImageButton addButton;
	private TextView titleTextView;

	/**
	 * The single entry point for user actions, including those raised by list rows, because
	 * refreshScreen hands this object to SmsHistoryAdapter.
	 */
	private SmsHistoryActions actions = new SmsHistoryActions() {

		@Override
		public void close() {
			self.finish();
		}

		@Override
		public void enterDeleteMode() {
			deleteMode = true;
			// refreshScreen hides the add and delete buttons and makes the back icon leave delete
			// mode instead of closing the screen.
			refreshScreen();
		}

		@Override
		public void newSms() {
			// This only starts a credit check; SMSActivity is opened later by onCreditCheck, once
			// the view model posts the result.
			viewModel.checkCredit();
		}

		@Override
		public void exitDeleteMode() {
			deleteMode = false;
			refreshScreen();
		}

		@Override
		public void addCredit() {
			NobelProduct product = NobelAppManager.getInstance().getModel().getNobelProduct();
			// A missing product counts as zero credit, so it takes the no-credit branch. For
			// example, a balance of 0.0 with show_ss5_tutorial unset (default true) opens the
			// tutorial with key 854.
			double userCredit = product != null ? product.getBalanceAsDouble() : 0;
			PreferencesBase pref = PreferenceManager2.getInstance();

			if (userCredit > 0) {
				// Each branch shows its tutorial while its preference is true or absent; otherwise
				// it opens AddCreditActivity directly.
				if (pref.getBooleanWithDefault("show_ss4_tutorial", true)) {
					Intent tuto = TutorialActivity.createIntent(self);
					tuto.putExtra("tutorialkey", 853);
					startActivity(tuto);
				} else {
					Intent acIntent = new Intent(self, AddCreditActivity.class);
					startActivity(acIntent);
				}
			} else {
				if (pref.getBooleanWithDefault("show_ss5_tutorial", true)) {
					Intent tuto = TutorialActivity.createIntent(self);
					tuto.putExtra("tutorialkey", 854);
					startActivity(tuto);
				} else {
					Intent acIntent = new Intent(self, AddCreditActivity.class);
					startActivity(acIntent);
				}
			}
		}

		@Override
		public void openThread(SMSEntry thread) {
			Intent i = new Intent(self, SMSActivity.class);
			i.putExtra("SMS_EXTRA", thread);
			// Marks this screen as the caller, alongside the thread passed under SMS_EXTRA.
			i.putExtra("from", "SMSHistoryActivity");
			startActivity(i);
		}

		@Override
		public void deleteThread(SMSEntry thread) {

			// The dialog gets a digits-only form of the formatted destination as its message id.
			String threadNumberFormatted = PhoneNumbers.formatPhoneNumber(thread.getSms().getDestination());
			String number = PhoneNumbers.digitsOnly(threadNumberFormatted);

			DeleteThreadDialog.DeleteThreadDialogBuilder builder = new DeleteThreadDialog.DeleteThreadDialogBuilder();
			builder.setMsgId(number);
			builder.setDeleteId("destination");
			builder.setPayload(thread);
			builder.setTitleRes(R.string.sms_title);
			builder.setMessageRes(R.string.sms_delete_thread);
			builder.setPositiveButtonRes(R.string.yes);
			builder.setNegativeButtonRes(R.string.gen_cancel);
			// Request code 40 must match the check in onActivityResult, which reads the thread
			// back from KEY_PAYLOAD and deletes it.
			builder.setRequestCode(40);
			builder.show(self);
		}
	};

	private void onCloseClick(View view) {
		actions.close();

	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. Account updates reload only the
	 * credit, and SMS updates reload only the thread list.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACCOUNT_UPDATED".equals(intent.getAction())) {
				viewModel.loadCredit();
			} else if ("SMS_UPDATED".equals(intent.getAction())) {
				viewModel.loadThreads();
			}
		}
	};

	private void initBottomBar() {
		ViewGroup bottomBarLayout = (ViewGroup) findViewById(R.id.sms_history_bottombar_layout);

		TextView addCreditButton = (TextView) bottomBarLayout.findViewById(R.id.bottombar_sms_add_credit_button);
		addCreditButton.setOnClickListener(view -> {
			onAddCreditClick(view);
		});

		// Assigned here, before onCreate registers the credit observer that writes to it.
		creditTextView = (TextView) bottomBarLayout.findViewById(R.id.bottombar_sms_credit_textview);
	}

	private void initTopBar() {
		ViewGroup titleBarLayout = (ViewGroup) findViewById(R.id.sms_history_topbar_layout);
		titleTextView = (TextView) titleBarLayout.findViewById(R.id.topbar_sms_history_title_textview);
		titleTextView.setText(R.string.settings_sms_activity_topbar_title);

		backButton = titleBarLayout.findViewById(R.id.back_icon);
		// refreshScreen replaces this listener each time it runs, according to deleteMode.
		backButton.setOnClickListener(view -> onBackIconClick(view));

		deleteButton = (ImageButton) titleBarLayout.findViewById(R.id.topbar_sms_history_delete_button);
		deleteButton.setOnClickListener(view -> onDeleteClick(view));

		addButton = (ImageButton) titleBarLayout.findViewById(R.id.topbar_sms_history_add_button);
		addButton.setOnClickListener(view -> onAddClick(view));
	}

	private void initList() {
		// This must be set before refreshScreen attaches the adapter to it.
		recyclerView = (EmptyRecyclerView) findViewById(R.id.activity_sms_history_list);
		View emptyView = findViewById(R.id.activity_sms_history_empty_view);
		recyclerView.setEmptyView(emptyView);
		UiHelper.setupLinearLayout(recyclerView);
	}

	private void onAddCreditClick(View view) {
		actions.addCredit();
	}

	private void onBackIconClick(View view) {
		actions.close();
	}

	private void onDeleteClick(View view) {
		actions.enterDeleteMode();
	}

	private void onAddClick(View view) {
		actions.newSms();
	}

	private void showCreditText(String text) {
		creditTextView.setText(text);
	}

	/**
	 * The Boolean value is ignored; any change notification redraws the whole screen.
	 */
	private void onDataChanged(Boolean dummy) {
		refreshScreen();
	}

	private void onCreditCheck(Integer param) {
		// A result of 21 shows the not-enough-credit toast, yet SMSActivity is opened for every
		// result, including 21.
		if (21 == AppUtils.unboxIntOrZero(param)) {
			Toast.makeText(self.getApplicationContext(), getString(R.string.not_enough_credit), Toast.LENGTH_SHORT).show();
		}
		Intent i = new Intent(self, SMSActivity.class);
		i.putExtra("from", "SMSHistoryActivity");
		startActivity(i);
	}

	private void onCancelDeleteClick(View view) {
		actions.exitDeleteMode();
	}

	/**
	 * Creates the adapter once and reuses it, then pushes the current mode and threads, so it can
	 * be called repeatedly from mode switches and thread-change notifications.
	 */
	public void refreshScreen() {
		if (adapter == null) {
			adapter = new SmsHistoryAdapter(this, actions);
			recyclerView.setAdapter(adapter);
		}
		adapter.setDeleteMode(deleteMode);
		adapter.setEntries(viewModel.getThreads());
		adapter.refresh();

		if (deleteMode) {
			deleteButton.setVisibility(View.GONE);
			addButton.setVisibility(View.GONE);
			titleTextView.setText(R.string.settings_sms_activity_topbar_title_delete_mode);
			// In delete mode the back icon cancels delete mode rather than closing the screen.
			backButton.setOnClickListener(view -> onCancelDeleteClick(view));
		} else {
			deleteButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.VISIBLE);
			titleTextView.setText(R.string.settings_sms_activity_topbar_title);
			backButton.setOnClickListener(view -> onCloseClick(view));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only confirmed results from the delete dialog (request 40) are handled; a missing bundle
		// or payload is ignored.
		if (resultCode == RESULT_OK && requestCode == 40) {
			Bundle res = (data != null) ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;
			if (res == null) {
				return;
			}
			SMSEntry entry = res.getParcelable("KEY_PAYLOAD");
			if (entry != null) {
				viewModel.deleteThread(entry);

				// If the delete left no threads, the screen closes instead of showing an empty
				// list.
				if (viewModel.getThreads().isEmpty()) {
					finish();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.activity_sms_history);

		initList();
		initTopBar();
		initBottomBar();

		// The view model must exist before the receiver is registered, because onReceive calls it.
		viewModel = ViewModelProviders.of(this).get(SmsViewModel.class);
		IntentFilter updates = new IntentFilter("ACCOUNT_UPDATED");
		updates.addAction("SMS_UPDATED");
		BroadcastUtil.registerLocalReceiver(updateReceiver, updates);

		if (savedState != null) {
			// The restored mode reaches the screen only when the threads-changed observer calls
			// refreshScreen.
			deleteMode = savedState.getBoolean("KEY_SCREEN_MODE");
		}

		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_sms_threads);
		viewModel.getCreditText().observe(this, text -> {
			showCreditText(text);
		});
		viewModel.getThreadsChanged().observe(this, cacheUpdated -> {
			onDataChanged(cacheUpdated);
		});
		viewModel.getCreditCheckResult().observe(this, checkResult -> {
			onCreditCheck(checkResult);
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterLocalReceiver(updateReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads on every resume, so the list and the credit refresh each time the screen returns
		// to the foreground.
		viewModel.loadThreads();
		viewModel.loadCredit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Read back in onCreate under the same key.
		outState.putBoolean("KEY_SCREEN_MODE", deleteMode);
	}

}
