/*
 * Supplies a ViewPager with one NewsFeedFragment per Category, passing the category and its page
 * index, and uses the category's name as the tab title.
 */
package com.zalvino.nobelapp.newsreader.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.newsreader.fragments.NewsFeedFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * One news feed page per category, titled with the category's name.
 */
public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Category> categories;

    public CategoryPagerAdapter(FragmentManager fragmentManager, List<Category> categories) {
        // With this behavior only the page on screen is resumed; neighbouring pages the pager
        // keeps stay at a lower lifecycle state.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The given list reference is stored as is; null becomes an empty list so the count is
        // zero and no page is built.
        this.categories = categories != null ? categories : new ArrayList<>();
    }

    @Override
    public Fragment getItem(int position) {
        return NewsFeedFragment.newInstance(categories.get(position), position);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }
}
