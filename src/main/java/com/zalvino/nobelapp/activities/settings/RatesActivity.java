/*
 * Shows calling rates as two fragments stacked in one frame. The country picker always goes in
 * first, and a chosen country pushes its region rates on top. showFragment wires each fragment's
 * listener according to its type. Both listeners write the top-bar title into the model, and the
 * model's change listener copies that title to the toolbar. When the model is built from an intent
 * that carries a country, the rates are pushed at once over the picker, so back still leads to the
 * picker.
 */
package com.zalvino.nobelapp.activities.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.fragments.CountryPickerFragment;
import com.zalvino.nobelapp.fragments.RegionRatesFragment;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.views.settings.RatesModel;
import com.zalvino.nobelapp.views.MyToolbar;

/**
 * Calling rates, from the drawer: a country picked from the countries held locally, then the rates of
 * its regions (RegionRatesFragment). The extra KEY_COUNTRY opens that country's rates directly.
 */
public class RatesActivity extends BaseActivity {
	private static final String TAG_FRAGMENT_COUNTRY = "CountryPickerFragment";
	private static final String TAG_FRAGMENT_RATES = "RegionRatesFragment";

	private RatesModel model;
	private MyToolbar toolbar;

	private final CountryPickerFragment.CountryPickerListener countryPickerListener = new CountryPickerFragment.CountryPickerListener() {
		@Override
		public void onCountrySelected(CountryObject country) {
			// The model keeps the chosen country, which also drives the top bar, before the rates
			// fragment is built for it.
			model.setCountryObject(country);
			showFragment(RegionRatesFragment.newInstance(country), TAG_FRAGMENT_RATES);
		}

		@Override
		public void onCancel() {
			model.setTopBarTitle(getString(R.string.phone_validation_select_country));
		}
	};

	private final RegionRatesFragment.RegionRatesListener regionRatesListener = () -> model.setTopBarTitle(getString(R.string.rates_title));

	/**
	 * @return the toolbar of this screen, which the country picker searches from
	 */
	public MyToolbar getToolbar() {
		return toolbar;
	}

	private void showFragment(Fragment fragment, String tag) {
		// Listeners are attached here by fragment type, so every fragment shown through this
		// method reports back to this activity.
		if (fragment instanceof CountryPickerFragment) ((CountryPickerFragment) fragment).setListener(countryPickerListener);
		if (fragment instanceof RegionRatesFragment) ((RegionRatesFragment) fragment).setListener(regionRatesListener);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.rates_frame, fragment, tag)
				.addToBackStack(tag)
				.commit();
		getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onBackPressed() {
		// The picker is the bottom entry and popping it would empty the frame, so with one entry
		// left the activity finishes instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			getSupportFragmentManager().popBackStackImmediate();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rates);
		toolbar = findViewById(R.id.rates_toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		model = new RatesModel(getIntent().getExtras());
		// Any change code refreshes the title, so every top-bar write shows at once.
		model.addListener(code -> toolbar.setTitle(model.getTopBarTitle()));
		// The picker is shown first even when a country is given, so it is the page that back
		// returns to.
		showFragment(CountryPickerFragment.newInstance(654), TAG_FRAGMENT_COUNTRY);
		if (model.getCountryObject() != null) {
			countryPickerListener.onCountrySelected(model.getCountryObject());
		}
	}
}
