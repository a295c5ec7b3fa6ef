/*
 * Sign-in screen that links an external account to the user's profile. The layout reports taps to
 * viewListener, which does one of three things: switches the model's company, sends the link
 * request after a connectivity check, or validates an email before offering a password reset.
 * linkAccount sends a "create" save through ApiRequests. On success it opens
 * LinkedAccountsActivity and closes this screen. On failure it shows either the server's message
 * or a dialog with request code 46, whose OK result reruns the forgot-password flow. The chosen
 * company survives recreation through KEY_COMPANY.
 */
package com.zalvino.nobelapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.settings.LinkedAccountsActivity;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.pojos.views.wizard.WizardSignInModel;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.ResetPasswordDialog;
import com.zalvino.nobelapp.views.dialogs.UnlinkAccountDialog;
import com.zalvino.nobelapp.views.wizard.WizardSignInLayout;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class WizardSignInActivity extends BaseActivity
{
	private WizardSignInLayout layout;
	private WizardSignInModel model;

	private WizardSignInLayout.ViewListener viewListener = new WizardSignInLayout.ViewListener()
	{
		@Override
		public void onBackClicked()
		{
			onBackPressed();
		}

		@Override
		public void onLinkClicked(String company, String username, String password)
		{
			// Nothing is sent when checkConnectivity returns false.
			if (!FinancialBaseFragment.checkConnectivity(activity))
			{
				return;
			}

			// Loading is shown before the request and hidden again in both the success and the
			// error callback.
			layout.showLoading();

			Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_link_account, R.string.ganalytics_link_action,
				R.string.ganalytics_category_link_account, R.string.ganalytics_action_tap);

			linkAccount(company, username, password);
		}

		@Override
		public void onMainCompanySelected()
		{
			model.setCompany("COMPANY_NOBEL", true);
		}

		@Override
		public void onForgotPasswordClicked(String email)
		{
			Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_link_account, R.string.ganalytics_tap_chat_help,
				R.string.ganalytics_category_account, R.string.ganalytics_action_tap);

			// With no email entered, the suffix picks the message. "EP" and "NC" have their own
			// texts, and any other suffix leaves errorMsg null.
			final String companySufix = layout.getCompanySufix();

			if (TextUtils.isEmpty(email))
			{
				String errorMsg = null;

				switch (companySufix)
				{
					case "EP":
						errorMsg = getString(R.string.link_account_forgot_pass_message_ep);
						break;

					case "NC":
						errorMsg = getString(R.string.link_account_forgot_pass_message_nc);
						break;

					default:
						break;
				}

				FinancialBaseFragment.showActivityError(activity, R.string.gen_error, errorMsg, -1);
			} else if (!AppUtils.isValidEmail(email))
			{
				final String errorMsg = getString(R.string.financial_invalid_email);

				FinancialBaseFragment.showActivityError(activity, R.string.gen_error, errorMsg, -1);
			} else
			{
				ResetPasswordDialog.showForCompanyAndEmail(activity, companySufix, email);
			}
		}

		@Override
		public void onPrepaidCompanySelected()
		{
			model.setCompany("COMPANY_ENJOY_PREPAID", true);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Code 46 belongs to the link-error dialog, and OK is its reset-password button. That
		// button replays the forgot-password flow with the email currently typed in the layout.
		if ((resultCode == RESULT_OK) && (requestCode == 46))
		{
			final String email = layout.getEmail();
			viewListener.onForgotPasswordClicked(email);
			Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_link_account, R.string.ganalytics_forgot_pass,
				R.string.ganalytics_category_account, R.string.ganalytics_action_tap);
		}
	}

	/**
	 * Protected factory hooks let a subclass supply its own model, layout and listener; onCreate
	 * calls them in that order.
	 */
	protected void createModel()
	{
		model = new WizardSignInModel();
	}

	protected WizardSignInLayout createLayout()
	{
		final WizardSignInLayout layout = (WizardSignInLayout)View.inflate(this, R.layout.activity_wizard_sign_in, null);

		return layout;
	}

	protected WizardSignInLayout.ViewListener getViewListener()
	{
		return viewListener;
	}

	/* (non-Javadoc)
	 * @see com.zalvino.nobelapp.activities.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		createModel();
		layout = createLayout();
		// The listener is attached before setContentView and the model after it.
		layout.setViewListener(getViewListener());
		setContentView(layout);
		layout.setModel(model);

		// A saved company is applied after setModel, so the layout is already bound when the
		// company changes.
		if ((savedInstanceState != null) && savedInstanceState.containsKey("KEY_COMPANY"))
		{
			final String company = savedInstanceState.getString("KEY_COMPANY");
			model.setCompany(company, true);
		}

		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_link_account);
	}

	/* (non-Javadoc)
	 * @see androidx.appcompat.app.AppCompatActivity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cancels queued Volley requests tagged with this activity, so their callbacks stop once
		// it is destroyed.
		RequestQueueProvider.getRequestQueue().cancelAll(activity);
	}

	/* (non-Javadoc)
	 * @see com.zalvino.nobelapp.activities.BaseActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// The company is written even when it is null.
		outState.putString("KEY_COMPANY", model.getCompany());
	}

	/* INTERNAL METHODS ********************************************************/

	private void onAccountLinked(ApiResponse accounts)
	{
		layout.hideLoading();

		final Intent intent = new Intent(activity, LinkedAccountsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// Closing this screen means back navigation does not return to the filled-in form.
		finish();
	}

	private void linkAccount(final String company, final String username, final String password)
	{
		// The success lambda forwards the response to onAccountLinked; errors go to the handler
		// below with the company captured.
		ApiRequests.getInstance().saveAccount(activity, "create", company, username,
			password, response -> onAccountLinked(response), new ApiErrorHandler()
		{
			@Override
			public void onErrorHandled(ApiError error, boolean isCached)
			{
				layout.hideLoading();
				showLinkError(error, company);
			}
		});
	}

	private void showLinkError(ApiErrorHandler.ApiError error, String company)
	{
		// For these exact codes, compared without regard to case, the server's own message is
		// shown. Any other code gets the generic link-error dialog with reset and retry buttons.
		if ("400.8.001".equalsIgnoreCase(error.getFullCode()) ||
			"400.8.002".equalsIgnoreCase(error.getFullCode()) ||
			"400.8.003".equalsIgnoreCase(error.getFullCode()) ||
			"400.8.004".equalsIgnoreCase(error.getFullCode()) ||
			"400.9.001".equalsIgnoreCase(error.getFullCode()) ||
			"400.9.002".equalsIgnoreCase(error.getFullCode()) ||
			"400.9.003".equalsIgnoreCase(error.getFullCode()) ||
			"400.9.004".equalsIgnoreCase(error.getFullCode()) ||
			"400.9.005".equalsIgnoreCase(error.getFullCode()) ||
			"400.9.006".equalsIgnoreCase(error.getFullCode()) ||
			"400.9.007".equalsIgnoreCase(error.getFullCode()))
		{
			// Guards against showing a dialog when the response arrives after the screen has
			// started closing.
			if (!activity.isFinishing())
			{
				FinancialBaseFragment.showActivityError(activity, R.string.gen_error, error.getErrorMessage(), -1);
			}
		} else
		{
			if (!activity.isFinishing())
			{
				String brand = null;

				// company is the value passed to linkAccount. "EP" and "NC" map to a brand name
				// inserted into the message; other values leave brand null.
				switch (company)
				{
					case "EP":
						brand = "Brightleaf Credit";
						break;

					case "NC":
						brand = "Fernhill Calling";
						break;

					default:
						break;
				}

				final String errorMsg = activity.getString(R.string.link_account_error_message, brand);

				final BaseDialogFragment.Builder builder = new UnlinkAccountDialog.Builder();
				builder.setTitleRes(R.string.gen_error);
				builder.setMessage(errorMsg);
				builder.setPositiveButtonRes(R.string.reset_password);
				builder.setNegativeButtonRes(R.string.try_again);
				// Routes the positive button's result back to onActivityResult above.
				builder.setRequestCode(46);
				builder.show(activity);
			}
		}
	}
}
