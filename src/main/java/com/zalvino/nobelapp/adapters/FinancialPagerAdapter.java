/*
 * Backs a two-page pager: page 0 is the transfer list and page 1 the recipient list, each a new
 * fragment when the pager asks for it.
 */
package com.zalvino.nobelapp.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalvino.nobelapp.financial.fragments.RecipientListFragment;
import com.zalvino.nobelapp.financial.fragments.TransferListFragment;

public class FinancialPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

	public FinancialPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int i) {
		switch (i){
			case 0:
				return TransferListFragment.newInstance();
			case 1:
				return RecipientListFragment.newInstance();
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the pager drop and recreate every page on
		// notifyDataSetChanged.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return "";
	}
}
