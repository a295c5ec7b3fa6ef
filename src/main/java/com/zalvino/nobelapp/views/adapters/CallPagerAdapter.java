package com.zalvino.nobelapp.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.g_2;
import androidx.fragment.app.j;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.ContactsFragment;
import com.zalvino.nobelapp.fragments.RecentsFragment;

/**
 * Adapter for calling, which handles last calls tab and contacts tab.
 */
public class CallPagerAdapter extends j {

	private g_2 fragmentManager;

	public CallPagerAdapter(g_2 fm) {
		super(fm);
		fragmentManager = fm;
	}

	@Override
	public CharSequence e(int position) {
		return "";
	}

	@Override
	public Fragment o(int position) {
		Fragment fragment = fragmentManager.d(TabPagerAdapter.makeFragmentTag(R.id.call_viewpager, position));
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
	public int c() {
		return 2;
	}
}
