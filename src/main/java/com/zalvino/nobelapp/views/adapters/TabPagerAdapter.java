package com.zalvino.nobelapp.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.fragments.FinancialFragment;
import com.zalvino.nobelapp.fragments.CallFragment;
import com.zalvino.nobelapp.newsreader.fragments.MyNewsFragment;

/**
 * Three fixed tabs: calls, news and financial.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    /**
     * Builds the tag under which the fragment at a ViewPager position is registered in the FragmentManager.
     * @param viewId The id of the ViewPager fragment container.
     * @param position The position of the fragment.
     * @return The tag String for the specified ViewPager position.
     */
    public static String makeFragmentTag(int viewId, long position) {
        // Same format FragmentPagerAdapter uses for its fragment tags, e.g. viewId 7 and position
        // 2 give "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + position;
    }

    @Override
    public Fragment getItem(int position) {
        // Reuse a fragment already registered under this position's tag instead of creating a
        // second one. This assumes the pager's id is R.id.view_pager.
        Fragment fragment = fragmentManager.findFragmentByTag(TabPagerAdapter.makeFragmentTag(R.id.view_pager, position));
        if(fragment == null) {
            switch (position) {
                case 0:
                    fragment = CallFragment.newInstance();
                    break;
                case 1:
                    fragment = MyNewsFragment.newInstance();
                    break;
                case 2:
                    fragment = FinancialFragment.newInstance();
                    break;
                // Positions outside 0 to 2 return null; getCount keeps requests within that range.
                default:
                    break;
            }
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tabs carry no text titles.
        return "";
    }

}
