/*
 * Supplies the two calling tabs, recents at position 0 and contacts at position 1, with empty
 * titles. getItem first looks up a fragment already registered under the tag TabPagerAdapter
 * builds for call_viewpager, reusing it rather than creating a second instance.
 */
package com.zalvino.nobelapp.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.ContactsFragment;
import com.zalvino.nobelapp.fragments.RecentsFragment;

/**
 * Adapter for calling, which handles last calls tab and contacts tab.
 */
public class CallPagerAdapter extends FragmentPagerAdapter {

	private FragmentManager fragmentManager;

	public CallPagerAdapter(FragmentManager fm) {
		super(fm);
		fragmentManager = fm;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(R.id.call_viewpager, position));
		if (fragment == null) {
			switch (position) {
				case 0:
					fragment = new RecentsFragment();
					break;
				case 1:
					fragment = new ContactsFragment();
					break;
			}
		}
		return fragment;
	}

	@Override
	public int getCount() {
		// Must stay equal to the positions handled in getItem; any other position gets null.
		return 2;
	}
}
