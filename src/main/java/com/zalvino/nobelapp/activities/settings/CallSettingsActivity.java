/*
 * Runs the call-settings screen as a stack of fragments in one frame. The home fragment is always
 * the bottom back-stack entry, the country picker is pushed over it, and the access-number list is
 * pushed over the picker. Each fragment reports through one of the listener fields here, which
 * update the shared top-bar model and the toolbar, then push the next fragment. Choosing a number
 * sets the preference flag, pops back to home and hands home the number. At start, home gets the
 * number saved under the stored key.
 */
package com.zalvino.nobelapp.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.fragments.CallSettingsAccessNumberFragment;
import com.zalvino.nobelapp.fragments.CallSettingsHomeFragment;
import com.zalvino.nobelapp.fragments.CountryPickerFragment;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.pojos.views.settings.CallSettingsModel;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.views.MyToolbar;
import com.zalvino.nobelapp.views.settings.CallSettingsLayout;

/**
 * Call settings: calls over mobile data and through a local access number. The home screen holds the two
 * toggles; an access number is chosen by its country (the countries that have one), then from that country's list.
 */
public class CallSettingsActivity extends BaseActivity {
	/**
	 * Each tag is used both as the fragment tag and as the back-stack entry name, so
	 * homeFragment() and the pop back to home can find entries by it.
	 */
	private static final String TAG_HOME = "TAG_HOME";
	private static final String TAG_COUNTRY = "TAG_COUNTRY";
	private static final String TAG_ACCESS_NUMBER = "TAG_ACCESS_NUMBER";

	private CallSettingsLayout layout;
	private CallSettingsModel model;
	private FragmentManager fragmentManager;

	private CallSettingsHomeFragment.HomeListener homeListener = new CallSettingsHomeFragment.HomeListener() {
		@Override
		public void onOpened() {
			model.setTopBarTitle(getString(R.string.settings_activity_call_settings));
			model.setTopBarImageRes(-1);
			getToolbar().setMenuButtonVisible(false);
		}

		@Override
		public void onAccessNumberRequired() {
			// The picker gets the country listener before it is shown, so that its selection and
			// cancel reach this activity.
			CountryPickerFragment fragment = CountryPickerFragment.newInstance(651);
			fragment.setListener(countryListener);
			getToolbar().setMenuButtonVisible(true);
			showFragment(fragment, TAG_COUNTRY);
		}
	};
	private CountryPickerFragment.CountryPickerListener countryListener = new CountryPickerFragment.CountryPickerListener() {
		@Override
		public void onCountrySelected(CountryObject country) {
			CallSettingsAccessNumberFragment fragment = new CallSettingsAccessNumberFragment();
			fragment.setCountryObject(country);
			fragment.setListener(accessNumberListener);
			// The toolbar search used by the picker is switched off before the number list
			// replaces it.
			getToolbar().setSearchMode(false);
			getToolbar().setMenuButtonVisible(false);
			showFragment(fragment, TAG_ACCESS_NUMBER);
		}

		@Override
		public void onCancel() {
			model.setTopBarTitle(getString(R.string.phone_validation_select_country));
			model.setTopBarImageRes(-1);
		}
	};
	private CallSettingsAccessNumberFragment.AccessNumberFragmentListener accessNumberListener =
			new CallSettingsAccessNumberFragment.AccessNumberFragmentListener() {
				@Override
				public void onCountrySelected(String name, int flagResId) {
					model.setTopBarTitle(name);
					model.setTopBarImageRes(flagResId);
				}

				@Override
				public void onAccessNumberSelected(AccessNumber number) {
					// the number is kept (access_number_key) by its fragment; calls now go through it
					PrefsUtil.putBooleanPref(CallSettingsActivity.this, "access_number_bool", true);
					// With flags 0 the pop removes every entry above TAG_HOME but keeps home
					// itself. Because the pop is immediate, home is back in place when the next
					// line looks it up by tag.
					fragmentManager.popBackStackImmediate(TAG_HOME, 0);
					homeFragment().setAccessNumber(number);
				}
			};

	/**
	 * @return the toolbar in this screen's layout, or null when it has none
	 */
	public MyToolbar getToolbar() {
		return findToolbar(getWindow().getDecorView());
	}

	/**
	 * Depth-first search of the view tree. A MyToolbar view is returned as is, and a group's
	 * children are searched in order, the first match winning. Any other view, or a tree without a
	 * toolbar, gives null.
	 */
	static MyToolbar findToolbar(View view) {
		if (view instanceof MyToolbar)
			return (MyToolbar) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				MyToolbar found = findToolbar(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private CallSettingsHomeFragment homeFragment() {
		return (CallSettingsHomeFragment) fragmentManager.findFragmentByTag(TAG_HOME);
	}

	/**
	 * Each fragment replaces the frame's content and is pushed under its tag, with the same fades
	 * for entering and for popping. executePendingTransactions runs the commit now, so the
	 * fragment is attached and can be found by tag when this returns.
	 */
	private void showFragment(Fragment fragment, String tag) {
		fragmentManager.beginTransaction()
				.setCustomAnimations(R.animator.fade_in_300, R.animator.fade_out_300, R.animator.fade_in_300, R.animator.fade_out_300)
				.replace(R.id.call_settings_frame, fragment, tag)
				.addToBackStack(tag)
				.commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onBackPressed() {
		// Home is the first entry, so popping the last entry would leave the frame empty; the
		// activity finishes instead. With the picker over home (two entries), back returns to
		// home.
		if (fragmentManager.getBackStackEntryCount() > 1) {
			getToolbar().setSearchMode(false);
			fragmentManager.popBackStack();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentManager = getSupportFragmentManager();
		model = new CallSettingsModel();
		layout = (CallSettingsLayout) View.inflate(this, R.layout.activity_call_settings, null);
		setContentView(layout);
		// The model is given to the layout before any fragment is shown, because the fragment
		// callbacks write the top bar through it.
		layout.setModel(model);

		CallSettingsHomeFragment home = new CallSettingsHomeFragment();
		home.setListener(homeListener);
		// A saved key means a number was chosen earlier. That number is read back from the
		// database and given to home before home is shown; without the key, home gets none.
		String accessKey = PrefsUtil.getStringPref(this, "access_number_key", null);
		if (accessKey != null) {
			home.setAccessNumber(NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccessNumberByKey(accessKey));
		}
		showFragment(home, TAG_HOME);
	}
}
