/*
 * Edits the account's auto-recharge setting. onCreate builds the model and layout, covers the
 * screen with an overlay and starts an AutorechargeLoader; its result fills the model and removes
 * the overlay. The layout's listener opens sum pickers (991, 992), an account picker (993) or
 * message dialogs (28, 40, -1). Their answers come back through onActivityResult, which updates
 * the model and enables saving when something changed. Submit sends the setting through
 * ApiRequests. On success it is stored locally and the account is refreshed; on failure the stored
 * state is loaded again, discarding the edits.
 */
package com.zalvino.nobelapp.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.WizardSignInActivity;
import com.zalvino.nobelapp.background.AutorechargeLoader;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.Autorecharge;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.views.settings.AutorechargeModel;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.views.dialogs.AutorechargeAccountDialog;
import com.zalvino.nobelapp.views.dialogs.AutorechargeSumDialog;
import com.zalvino.nobelapp.views.dialogs.UnlinkAccountDialog;
import com.zalvino.nobelapp.views.settings.AutorechargeLayout;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

/**
 * Auto-recharge: on or off, the threshold and the amount (defaults 10 and 20) and the linked account that
 * pays, sent with AutoRechargeRequest. Opened from the drawer, tutorial 855 and the "autorecharge" push message.
 */
public class AutorechargeActivity extends BaseActivity {
	private AutorechargeLayout layout;
	private AutorechargeModel model;
	private AutorechargeLoader loader;

	private final AutorechargeLayout.ViewListener viewListener = new AutorechargeLayout.ViewListener() {
		@Override
		public void onBack() {
			onBackPressed();
		}

		@Override
		public void onActiveCardMismatch() {
			// Only an OK button, and request code -1 hits the default case in onActivityResult, so
			// closing the dialog does nothing more.
			showMessage(getString(R.string.autorecharge_active_card), R.string.gen_ok, -1, -1);
		}

		@Override
		public void onSubmit(Autorecharge autorecharge) {
			// On success the submitted object itself is stored; on error the overlay is hidden and
			// the loader reloads the stored setting, which drops the user's changes.
			ApiRequests.getInstance().updateAutorecharge(activity, autorecharge, response -> onSaved(autorecharge),
					new ApiErrorHandler(activity) {
						@Override
						public void onErrorHandled(ApiError error, boolean handled) {
							layout.hideOverlay();
							loadAutorecharge();
						}
					});
		}

		@Override
		public void onChooseService() {
			// The current selection's unique key is preselected, or null when no account is
			// selected.
			LinkedAccount selected = model.getSelectedAccount();
			AutorechargeAccountDialog.Builder builder = new AutorechargeAccountDialog.Builder();
			builder.setAccounts(model.getAccountsList());
			builder.setCurrentValue(selected != null ? selected.getUniqueKey() : null);
			builder.setRequestCode(993);
			builder.show(activity);
		}

		@Override
		public void onChooseLinkedAccount() {
			// Request 40: a positive answer opens live chat with a prefilled request for help.
			showMessage(getString(R.string.autorecharge_wrong_accounts, model.getNobelAppCreditCurrencySymbol()),
					R.string.get_live_help, R.string.cancel, 40);
		}

		@Override
		public void onNoAccounts() {
			// Request 28: a positive answer opens the sign-in wizard to link an account.
			showMessage(getString(R.string.autorecharge_only_nc), R.string.wizard_sign_in_link_account, R.string.cancel, 28);
		}

		@Override
		public void onChooseThreshold() {
			showSumDialog(model.getThreshold(), 991);
		}

		@Override
		public void onChooseAmount() {
			showSumDialog(model.getAmount(), 992);
		}
	};

	private void showSumDialog(int currentValue, int requestCode) {
		AutorechargeSumDialog.Builder builder = new AutorechargeSumDialog.Builder();
		builder.setSymbol(model.getNobelAppCreditCurrencySymbol());
		builder.setCurrentValue(currentValue);
		builder.setRequestCode(requestCode);
		builder.show(activity);
	}

	private void showMessage(String message, int positiveRes, int negativeRes, int requestCode) {
		layout.setSwitchEnabled(false);
		UnlinkAccountDialog.Builder builder = new UnlinkAccountDialog.Builder();
		builder.setMessage(message);
		builder.setPositiveButtonRes(positiveRes);
		builder.setNegativeButtonRes(negativeRes);
		builder.setRequestCode(requestCode);
		builder.show(activity);
	}

	/** The server took the setting: it is kept here too, and the account is fetched again. */
	private void onSaved(Autorecharge autorecharge) {
		// The stored setting is cleared and then the submitted one is inserted, replacing it.
		NobelAppManager.getInstance().getAccountRepository().getDatabase().clearAutorecharge();
		NobelAppManager.getInstance().getAccountRepository().getDatabase().insertAutorecharge(autorecharge);
		ApiRequests.getInstance().refreshData(activity, true);
		layout.hideOverlay();
		// Save stays disabled until the next edit.
		layout.setSaveBtnEnabled(false);
	}

	private void loadAutorecharge() {
		// Any loader still running is interrupted before a new one starts, so the field always
		// holds the latest loader.
		ThreadUtil.interruptThread(loader);
		loader = new AutorechargeLoader();
		loader.setListener(state -> {
			// Freshly loaded data counts as unedited, so save is disabled.
			model.setData(state, true);
			layout.hideOverlay();
			layout.setSaveBtnEnabled(false);
		});
		loader.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle result = data == null ? null : data.getBundleExtra("KEY_BUNDLE_RESULT");
		// A cancelled dialog or a missing result bundle is ignored; this holds for requests 28 and
		// 40 too, which need RESULT_OK and a bundle to act.
		if (resultCode != RESULT_OK || result == null) return;
		switch (requestCode) {
			case 991:
				model.setThreshold(result.getInt("EXTRA_RATE"), true);
				break;
			case 992:
				model.setAmount(result.getInt("EXTRA_RATE"), true);
				break;
			case 993:
				LinkedAccount account = result.getParcelable("EXTRA_ACCOUNT");
				// The form is marked modified only when a different account is picked: either none
				// was selected or the unique keys differ. Picking the same account leaves the flag
				// as it was.
				if (account != null && (model.getSelectedAccount() == null
						|| !account.getUniqueKey().equals(model.getSelectedAccount().getUniqueKey()))) {
					layout.setModified(true);
				}
				model.setSelectedAccount(account, true);
				break;
			// Requests 28 and 40 leave the screen without changing the model, so they return
			// before the save check.
			case 28:
				startActivity(new Intent(activity, WizardSignInActivity.class));
				return;
			case 40:
				startActivity(LiveChatActivity.createIntent(activity, getString(R.string.please_help_me_buy_calling_credit), null));
				return;
			default:
				return;
		}
		// Only the threshold, amount and account cases reach this check.
		layout.enableSaveIfModified();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		model = new AutorechargeModel();
		layout = (AutorechargeLayout) View.inflate(activity, R.layout.activity_autorecharge, null);
		layout.setViewListener(viewListener);
		setContentView(layout);
		layout.setModel(model);
		// The form starts unmodified and stays covered until the loader delivers.
		layout.setModified(false);
		layout.showOverlay();
		loadAutorecharge();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a load still in progress and detaches the layout from the model.
		ThreadUtil.interruptThread(loader);
		model.removeListener(layout);
	}
}
