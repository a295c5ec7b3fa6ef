/*
 * Runs a three-step Top Up flow (home, country picker, phone entry) as fragments that replace each
 * other in one frame. currentFragmentTag records which step is active, and every step is added to
 * the back stack under its tag name. The listeners and onBackPressed update both the tag and the
 * toolbar title held in TopUpMainModel, which the layout is bound to. onCreate either restores the
 * tag, number, title and country from the saved bundle or derives them from the intent extras. It
 * then calls showCurrentFragment, which attaches the matching fragment or, if it already exists,
 * reconnects the listener.
 */
package com.zalvino.nobelapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.CountryPickerFragment;
import com.zalvino.nobelapp.fragments.TopUpHomeFragment;
import com.zalvino.nobelapp.fragments.TopUpPhoneFragment;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.views.TopUpMainModel;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.views.MyToolbar;
import com.zalvino.nobelapp.views.TopUpMainLayout;

/**
 * Entry point for handling the Top Up flow: home fragment, country picker and phone number entry.
 */
public class TopUpActivity extends BaseActivity
{
	/**
	 * If this param is used, then the flow starts at the phone fragment for the given country.
	 */
	public static final String PARAM_COUNTRY = "PARAM_COUNTRY";

	/**
	 * Fragments created earlier can outlive a recreated activity, so every show* method sets these
	 * listeners again on any fragment it finds by tag.
	 */
	private TopUpHomeFragment.TopUpHomeListener homeFragmentListener = new TopUpHomeFragment.TopUpHomeListener()
	{
		@Override
		public void onBackRequested()
		{
			// Called while leaving the country picker for home, so the title goes back to the
			// top-up name.
			model.setTopBarTitle(getString(R.string.topup_name));

		}

		@Override
		public void onTopUpPhoneRequested()
		{
			showCountryPicker();
		}
	};
	private CountryPickerFragment.CountryPickerListener countryPickerListener = new CountryPickerFragment.CountryPickerListener()
	{
		@Override
		public void onCancel()
		{
			model.setTopBarTitle(getString(R.string.phone_validation_select_country));
		}

		@Override
		public void onCountrySelected(CountryObject countryObject)
		{
			model.setCountryObject(countryObject);
			// Passing null makes showPhoneFragment prefill the number with the chosen country's
			// prefix.
			showPhoneFragment(null);
		}
	};
	private TopUpPhoneFragment.TopUpPhoneListener phoneFragmentListener = new TopUpPhoneFragment.TopUpPhoneListener()
	{
		@Override
		public void onBackPressed2()
		{
			// Sets the title to the phone-entry text.
			model.setTopBarTitle(getString(R.string.topup_enter_phone));
		}
	};

	private TopUpMainLayout layout;
	private String currentFragmentTag;
	private FragmentManager fragmentManager;
	/**
	 * Number handed over through the "COMES_FROM_RECENTS_LONG_CLICK" extra; when set, the flow
	 * opens straight on the phone step with it prefilled.
	 */
	private String longClickedPhoneNumber;
	/**
	 * Information holder for this flow
	 */
	private TopUpMainModel model;
	private MyToolbar toolbar_;

	/**
	 * Prepares the initial fragment to load, depending on the data bundle
	 */
	private void chooseInitialFragment(CountryObject countryObject)
	{
		// A number or a preset country skips home and the picker. With no extras, both checks fail
		// and home is shown.
		if (!AppUtils.isBlank(longClickedPhoneNumber) || countryObject != null)
		{
			currentFragmentTag = TAG_FRAGMENT_PHONE;
		}
		else
		{
			currentFragmentTag = TAG_FRAGMENT_HOME;
		}
	}

	/**
	 * @return the intent to use to open this activity.
	 */
	public static Intent createIntent()
	{
		return new Intent(NobelAppApplication.getInstance(), TopUpActivity.class);
	}

	private TopUpMainLayout inflateLayout()
	{
		return (TopUpMainLayout) View.inflate(this, R.layout.activity_topup, null);
	}

	/**
	 * Creates the model object
	 */
	private void initModel()
	{
		model = new TopUpMainModel();
	}

	/***** NAVIGATION *****/

	/**
	 * Returns true if tag matches the last entry in the backstack of fragments
	 */
	private boolean isCurrentFragment(String tag)
	{
		// Compares against the name of the top back stack entry, which addToBackStack set to the
		// fragment's tag.
		return tag.equals(fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName());
	}

	/**
	 * Displays the fragment for state: currentFragment
	 */
	private void showCurrentFragment()
	{
		// String.valueOf turns a null tag into "null", which no case matches, so an unset tag
		// falls to default and shows home instead of throwing.
		switch (String.valueOf(currentFragmentTag))
		{
			case TAG_FRAGMENT_COUNTRY:
				showCountryPicker();
				break;
			case TAG_FRAGMENT_PHONE:
				showPhoneFragment(longClickedPhoneNumber);
				break;
			case TAG_FRAGMENT_HOME:
			default:
				showHomeFragment();
		}
	}

	/**
	 * Attaches the Home fragment
	 */
	private void showHomeFragment()
	{
		currentFragmentTag = TAG_FRAGMENT_HOME;
		TopUpHomeFragment homeFragment_ = (TopUpHomeFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_HOME);
		if (homeFragment_ == null)
		{
			TopUpHomeFragment topUpHomeFragment = TopUpHomeFragment.newInstance();
			topUpHomeFragment.setListener(homeFragmentListener);

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.addToBackStack(TAG_FRAGMENT_HOME);
			fragmentTransaction.replace(R.id.financial_main_frame, topUpHomeFragment, TAG_FRAGMENT_HOME);
			fragmentTransaction.commit();
			// Runs the commit at once, so the fragment is attached before the method returns and
			// later findFragmentByTag calls can see it.
			fragmentManager.executePendingTransactions();
		}
		else
		{
			homeFragment_.setListener(homeFragmentListener);
		}
	}

	/**
	 * Connects or creates an instance of the phone fragment.
	 */
	private void showPhoneFragment(String phoneNumber)
	{
		currentFragmentTag = TAG_FRAGMENT_PHONE;

		if (phoneNumber == null)
		{
			// For example, a country whose prefix is "1" gives "+1" as the starting text.
			phoneNumber = "+" + model.getCountryObject().getPrefix();
		}

		CountryObject country = model.getCountryObject();
		boolean shouldAnimate = true;

		// This is reached with a long-clicked number and no country. The country is looked up from
		// the number and saved in the model, and the transition is not animated because it is the
		// first screen.
		if (country == null && !AppUtils.isBlank(phoneNumber))
		{
			country = NobelAppManager.getInstance().getChatManager().getCountryByPhone(phoneNumber);
			model.setCountryObject(country);
			shouldAnimate = false;
		}

		boolean isDominicanRepublic = false;
		boolean isCanada = false;
		if (country != null)
		{
			// Iso codes are compared without case, so "DO" and "do" both set the flag the fragment
			// receives.
			isDominicanRepublic = country.getIsoCode().equalsIgnoreCase("do");
			isCanada = country.getIsoCode().equalsIgnoreCase("ca");
		}

		TopUpPhoneFragment phoneFragment_ = (TopUpPhoneFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_PHONE);
		if (phoneFragment_ == null)
		{
			TopUpPhoneFragment fragment = TopUpPhoneFragment.newInstance(phoneNumber, isDominicanRepublic, isCanada);
			fragment.setListener(phoneFragmentListener);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (shouldAnimate)
			{
				fragmentTransaction.setCustomAnimations(R.animator.fade_in_300, R.animator.fade_out_300, R.animator.fade_in_300, R.animator.fade_out_300);
			}
			fragmentTransaction.addToBackStack(TAG_FRAGMENT_PHONE);
			fragmentTransaction.replace(R.id.financial_main_frame, fragment, TAG_FRAGMENT_PHONE);
			fragmentTransaction.commit();
			fragmentManager.executePendingTransactions();
		}
		else
		{
			// The fragment exists but another step is on top, so the top entry is popped to go
			// back to it, and it is given the country that may have just been selected.
			if (!isCurrentFragment(TAG_FRAGMENT_PHONE))
			{
				fragmentManager.popBackStack();
				phoneFragment_.setCountry(country);
			}
			phoneFragment_.setListener(phoneFragmentListener);
		}
	}

	/**
	 * @return the toolbar of this activity's layout
	 */
	public MyToolbar getToolbar()
	{
		return layout.getMyToolbar();
	}

	/**
	 * Connects or creates an instance of the country picker.
	 */
	public void showCountryPicker()
	{
		currentFragmentTag = TAG_FRAGMENT_COUNTRY;

		CountryPickerFragment countryPickerFragment = (CountryPickerFragment)
				fragmentManager.findFragmentByTag(TAG_FRAGMENT_COUNTRY);

		if (countryPickerFragment == null)
		{
			// 653 is passed to the picker unchanged; its meaning lies in CountryPickerFragment.
			CountryPickerFragment fragment=  CountryPickerFragment.newInstance(653);
			fragment.setListener(countryPickerListener);
			toolbar_.setMenuButtonVisible(true);
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setCustomAnimations(R.animator.fade_in_300,R.animator.fade_out_300,R.animator.fade_in_300,R.animator.fade_out_300);

			fragmentTransaction.addToBackStack(TAG_FRAGMENT_COUNTRY);
			fragmentTransaction.replace(R.id.financial_main_frame, fragment, TAG_FRAGMENT_COUNTRY);
			fragmentTransaction.commit();
			fragmentManager.executePendingTransactions();
		}
		else
		{
			countryPickerFragment.setListener(countryPickerListener);
			toolbar_.setMenuButtonVisible(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Closes the whole flow when the screen started with request code 0X01 reports success.
		if ((resultCode == Activity.RESULT_OK) && requestCode == 0X01)
		{
			finish();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Moves the tag back one step before popping. From phone it goes to country, and the
		// picker title is restored through onCancel. From country it goes to home, with search
		// mode turned off and the menu button hidden.
		switch (String.valueOf(currentFragmentTag))
		{
			case TAG_FRAGMENT_PHONE:
				currentFragmentTag = TAG_FRAGMENT_COUNTRY;
				if(countryPickerListener != null)
				countryPickerListener.onCancel();
				toolbar_.setMenuButtonVisible(true);
				break;
			case TAG_FRAGMENT_COUNTRY:
				currentFragmentTag = TAG_FRAGMENT_HOME;
				if(homeFragmentListener != null)
				homeFragmentListener.onBackRequested();
				  toolbar_.setSearchMode(false);
				  toolbar_.setMenuButtonVisible(false);
				break;
			case TAG_FRAGMENT_HOME:
			default:
				break;
		}
		// With the stack [Home, Country] the count is 2, so Country is popped and
		// showCurrentFragment reconnects home. With only [Home] the activity finishes.
		if (fragmentManager.getBackStackEntryCount() > 1)
		{
			fragmentManager.popBackStack();
			showCurrentFragment();
		}
		else
		{
			finish();
		}
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();

		initModel();
		layout = inflateLayout();
		toolbar_ = layout.getMyToolbar();
		setContentView(layout);
		layout.setModel(model);

		// On recreation the saved tag is used as it is, and chooseInitialFragment is skipped.
		if (savedInstanceState != null)
		{
			model.setTopBarTitle(savedInstanceState.getString(TOP_UP_TITLE));
			model.setCountryObject((CountryObject) savedInstanceState.getParcelable(KEY_COUNTRY));
			currentFragmentTag = savedInstanceState.getString(KEY_CURRENT_FRAGMENT);
			longClickedPhoneNumber = savedInstanceState.getString(KEY_LONG_CLICKED_PHONENO);
		}
		else
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.containsKey("COMES_FROM_RECENTS_LONG_CLICK"))
			{
				longClickedPhoneNumber = extras.getString("COMES_FROM_RECENTS_LONG_CLICK");
			}
			if (extras != null && extras.containsKey(PARAM_COUNTRY))
			{
				CountryObject countryObject = extras.getParcelable(PARAM_COUNTRY);
				model.setCountryObject(countryObject);
			}
			chooseInitialFragment(model.getCountryObject());
		}
		// Both paths end here. Because the fragment manager keeps its fragments, a restored
		// fragment is usually found by tag and only gets its listener back.
		showCurrentFragment();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// The tag, the number, the title and the country are the only state that survives
		// recreation; the fragments themselves are kept by the fragment manager.
		savedInstanceState.putString(KEY_CURRENT_FRAGMENT, currentFragmentTag);
		savedInstanceState.putString(KEY_LONG_CLICKED_PHONENO, longClickedPhoneNumber);
		// Save the current state of the model
		if (model != null)
		{
			savedInstanceState.putString(TOP_UP_TITLE, model.getTopBarTitle());
			savedInstanceState.putParcelable(KEY_COUNTRY, model.getCountryObject());
		}
	}

	/**
	 * Keys used to persist the state of this activity.
	 */
	private static final String KEY_CURRENT_FRAGMENT = "KEY_CURRENT_FRAGMENT";
	/**
	 * Tags and keys are compile-time constants, which the switch statements need as case labels.
	 */
	private static final String KEY_COUNTRY = "KEY_COUNTRY";
	private static final String KEY_LONG_CLICKED_PHONENO = "KEY_LONG_CLICKED_PHONENO";

	// Fragment tags
	private static final String TAG_FRAGMENT_HOME = "TopUpHomeFragment";
	private static final String TAG_FRAGMENT_COUNTRY = "CountryPickerFragment";
	private static final String TAG_FRAGMENT_PHONE = "TopUpPhoneFragment";

	private static final String TOP_UP_TITLE = "TOP_UP_TITLE";
}
