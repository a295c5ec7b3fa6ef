/*
 * Shows one tutorial, picked by the integer extra "tutorialkey", and decides where to go when the
 * user continues, signs up or skips. onCreate reads the key and the from_tutorial_list flag into
 * TutorialModel and binds the layout to two listeners. The buttons go to openNextActivity or
 * openSignup, and skip goes through an optional confirmation dialog. When opened from the tutorial
 * list, analytics and preference writes are skipped and continuing just closes the screen. Any
 * other launch goes on to the tutorial's target screen. createTerminateIntent starts this activity
 * only to clear the task, and it then finishes at once.
 */
package com.zalvino.nobelapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.settings.AddCreditActivity;
import com.zalvino.nobelapp.activities.settings.AutorechargeActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.fragments.FinancialFragment;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.fragments.TutorialFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.onboarding.activities.GdprActivity;
import com.zalvino.nobelapp.onboarding.activities.TransferPaymentDetailsActivity;
import com.zalvino.nobelapp.onboarding.activities.UserLoginActivity;
import com.zalvino.nobelapp.onboarding.activities.UserSignupActivity;
import com.zalvino.nobelapp.pojos.views.TutorialModel;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.views.TutorialLayout;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.DefaultSimpleDialog;

public class TutorialActivity extends BaseActivity
{
	/**
	 * The parameter that must be included via Intent.putExtra, telling which tutorial to show.
	 */
	private static final String PARAM_TUTORIAL_ID = "tutorialkey";
	private static final String PARAM_FROM_TUTORIAL_LIST = "from_tutorial_list";

	/**
	 * Set by #createTerminateIntent; when present, this activity finishes right away.
	 */
	public static final String PARAM_TERMINATE = "PARAM_TERMINATE";

	private TutorialFragment.TutorialListener homeListener = new TutorialFragment.TutorialListener()
	{
		@Override
		public void onLeftClick()
		{
			openNextActivity();
		}

		@Override
		public void onRightClick()
		{
			openSignup();

		}
	};

	/**
	 * Stores false under the given key in the shared preferences, unless value is true.
	 *
	 * @param key the unique identification to store the preference
	 * @param value when true, nothing is stored
	 */
	private void saveTutorialPref(String key, boolean value)
	{
		// Only false is ever written. Callers pass fromTutorialList, so the preference is cleared
		// only after a tutorial shown outside the list.
		if (!value)
		{
			PrefsUtil.putBooleanPref(activity, key, false);
		}
	}

	/**
	 * Same rule as saveTutorialPref, but written to PreferenceManager2 instead of PrefsUtil. Each
	 * tutorial id in openNextActivity uses one store or the other.
	 */
	private void saveTutorialFlag(String key, boolean value)
	{
		if (!value)
		{
			PreferenceManager2.getInstance().setBoolean(key, false);
		}
	}

	/**
	 * @param context the context needed to get the intent
	 * @return the intent to use to open this activity
	 */
	public static Intent createIntent(Context context)
	{
		return new Intent(context, TutorialActivity.class);
	}

	/**
	 * Returns an intent to open or bring back this activity and remove all others from the stack.
	 * <p>
	 * The flags on the intent will take care of removing the task and close the current stack of
	 * activities. The parameter set on this intent makes the activity finish right away. See #onCreate
	 *
	 * @param context the context needed to get the intent
	 * @return the intent to use to open and clear the stack
	 */
	public static Intent createTerminateIntent(Context context)
	{
		Intent i = createIntent(context);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// CLEAR_TASK only has an effect together with NEW_TASK; the two combined drop every
		// activity in the task before this one starts.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(PARAM_TERMINATE, true);
		return i;
	}

	private TutorialLayout tutorialLayout;
	private boolean fromTutorialList;
	private int tutorialKey;
	private void initLayout()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		tutorialLayout = (TutorialLayout) inflater.inflate(R.layout.activity_tutorial, null);
	}

	private TutorialModel tutorialModel;

	private void initModel()
	{
			tutorialModel= new TutorialModel();
	}

	private void trackTutorialView(boolean isView)
	{
		// Tutorials opened from the list log nothing. For an outside launch, views are logged for
		// every listed id, while dismissals (isView false) are logged only for 853, 854 and 855.
		if (!fromTutorialList)
		{
			switch (tutorialModel.getTutorialToLoad())
			{
				case 866:
					if (isView)
					{
						Analytics.getInstance().logViewItemByResource(R.string.ganalytics_upgrade_no_linked_tutorial);
					}
					break;
				case 856:
					if (isView)
					{
						Analytics.getInstance().logViewItemByResource(R.string.ganalytics_install_tutorial);
					}
					break;
				case 853:
					if (isView)
					{
						Analytics.getInstance().logViewItemByResource(R.string.ganalytics_ss4_screen);
					}
					else
					{
						Analytics.getInstance().logEventByResources(R.string.ganalytics_ss4_screen, R.string.ganalytics_tutorial_dismiss, R.string.ganalytics_category_onboarding, R.string.ganalytics_action_tap);
					}
					break;
				case 854:
					if (isView)
					{
						Analytics.getInstance().logViewItemByResource(R.string.ganalytics_ss5_screen);
					}
					else
					{
						Analytics.getInstance().logEventByResources(R.string.ganalytics_ss5_screen, R.string.ganalytics_tutorial_dismiss, R.string.ganalytics_category_onboarding, R.string.ganalytics_action_tap);
					}
					break;
				case 855:
					if (isView)
					{
						Analytics.getInstance().logViewItemByResource(R.string.ganalytics_ss6_screen);
					}
					else
					{
						Analytics.getInstance().logEventByResources(R.string.ganalytics_ss6_screen, R.string.ganalytics_tutorial_dismiss, R.string.ganalytics_category_onboarding, R.string.ganalytics_action_tap);
					}
					break;
				case 857:
					if (isView)
					{
						Analytics.getInstance().logViewItemByResource(R.string.ganalytics_financial_tutorial);
					}
					break;
				case 859:
					if (isView)
					{
						Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_one_yes_no);
					}
					break;
				case 858:
					if (isView)
					{
						Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_two_tutorial);
					}
					break;
				case 860:
					if (isView)
					{
						Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_three_tutorial);
					}
					break;
			}
		}
	}

	private void applyColors()
	{
		if (tutorialModel != null && tutorialLayout != null)
		{
			tutorialLayout.setSelectorColors(androidx.core.content.ContextCompat.getColor(this, R.color.gen_black), androidx.core.content.ContextCompat.getColor(this, R.color.tutorial_selector_not_active));
		}
	}

	private void openSignup()
	{
		if (!FinancialBaseFragment.checkConnectivity(activity)) return;


		// For every tutorial except 859, the right button just closes the screen, after the
		// connectivity check.
		if(tutorialModel.getTutorialToLoad() != 859){
			finish();
			return;
		}

		Intent intent = UserSignupActivity.createIntent(activity);
		Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_yes_no, R.string.ganalytics_case_one_new_user, R.string.ganalytics_category_sign_up, R.string.ganalytics_action_tap);
		// The tutorial stays open under the signup screen, because finish is not called here.
		startActivity(intent);
	}

	private void openNextActivity()
	{
		if(!FinancialBaseFragment.checkConnectivity(activity))
		{
			return;
		}

		Intent intent = null;
		int requestCode = -1;

		switch (tutorialModel.getTutorialToLoad())
		{
			case 853:
				intent = new Intent(activity, AddCreditActivity.class);
				// Ids 853 and 854 both lead to AddCreditActivity, but they clear different flags.
				saveTutorialFlag("show_ss4_tutorial", fromTutorialList);
				break;
			case 855:
				intent = new Intent(activity, AutorechargeActivity.class);
				saveTutorialPref("show_ss6_tutorial", fromTutorialList);
				break;
			case 854:
				intent = new Intent(activity, AddCreditActivity.class);
				saveTutorialFlag("show_ss5_tutorial", fromTutorialList);
				break;
			case 857:
				intent = SendMoneyActivity.createIntent(activity);
				saveTutorialFlag("tutorial_nf_show", fromTutorialList);
				break;
			case 856:
				intent = GdprActivity.createIntent(activity, false);
				break;
			case 866:
				intent = UserSignupActivity.createIntent(activity);
				break;

			// Starts login and returns at once, skipping the fromTutorialList check and finish, so
			// this tutorial stays on the stack even when opened from the list.
			case 859:
				intent = UserLoginActivity.createIntent(activity);
				Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_yes_no, R.string.ganalytics_case_one_old_user, R.string.ganalytics_category_sign_up, R.string.ganalytics_action_tap);
				startActivity(intent);

				return;
			case 858:
				intent = TransferPaymentDetailsActivity.createIntent(activity);
				break;
			case 860:
				intent = FinancialFragment.getProductPasswordIntent();
				// The password screen is started for a result. onActivityResult forwards a
				// RESULT_OK with code 1000 to this activity's caller and then finishes.
				requestCode = 1000;
				saveTutorialFlag("tutorial_case_3", fromTutorialList);
				break;
		}

		// From the list, the computed intent is ignored and only finish runs. An id that no case
		// matches leaves the intent null and also just finishes.
		if (!fromTutorialList && intent != null)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (requestCode != -1)
				startActivityForResult(intent, requestCode);
			else
			{
				startActivity(intent);
				finish();
			}

		}
		else
		{
			finish();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
		{
			if(requestCode == 1000)
			{
				setResult(resultCode, data);
				finish();
			}
		}

		// The skip dialog, shown with request code 0X37, came back cancelled. The dialog is turned
		// off for all later skips, and the user moves on as if they had continued, with the
		// dismissal logged.
		if ((requestCode == 0X37) && (resultCode == Activity.RESULT_CANCELED))
		{
			PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "PREF_TUTORIAL_DISMISS_DIALOG", false);
			openNextActivity();
			trackTutorialView(false);
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// getBooleanExtra defaults to false, so only createTerminateIntent's extra triggers this
		// early exit, before any layout is inflated.
		if (getIntent() != null && getIntent().getBooleanExtra(PARAM_TERMINATE, false))
		{
			// started only to clear the task, nothing to show
			finish();
			return;
		}

		initLayout();
		initModel();

		setContentView(tutorialLayout);

		if (getIntent().getExtras() != null)
		{
			// Without extras the key stays 0 and fromTutorialList stays false.
			tutorialKey = getIntent().getExtras().getInt(PARAM_TUTORIAL_ID);
			fromTutorialList = getIntent().getExtras().getBoolean(PARAM_FROM_TUTORIAL_LIST);
		}

		tutorialModel.setTutorialToLoad(tutorialKey, true);
		tutorialLayout.bind(tutorialModel, homeListener);
		tutorialLayout.setViewListener(layoutListener);
		applyColors();
		trackTutorialView(true);
	}

	TutorialLayout.ViewListener layoutListener = new TutorialLayout.ViewListener()
	{
		@Override
		public void onSkip()
		{
			if (!fromTutorialList)
			{
				// The preference defaults to true, so the confirmation dialog appears until a
				// cancelled result from it stores false.
				if (PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "PREF_TUTORIAL_DISMISS_DIALOG", true))
				{
					BaseDialogFragment.Builder b = new DefaultSimpleDialog.Builder();
					b.setTitleRes(R.string.info_skip_title);
					b.setMessageRes(R.string.info_skip_message);
					b.setPositiveButtonRes(R.string.info_skip_button_text);
					b.setNegativeButtonRes(R.string.btn_continue);
					b.setRequestCode(0X37);
					b.show(activity);
				}
				else
				{
					openNextActivity();
					trackTutorialView(false);
				}
			}
			else
			{
				// From the list there is no confirmation and no dismiss tracking.
				openNextActivity();
			}
		}
	};
}
