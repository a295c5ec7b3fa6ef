/*
 * Shows the user's news as swipeable category pages under a tab strip, backed by a
 * CategorySelectionViewModel that holds the category list and the selected index. onCreate
 * registers a local receiver for country and provider changes and installs an error handler. It
 * then restores the saved list and selection, unless a locale change is consumed. onViewCreated
 * builds the pager and observes categories, connectivity and responses. Fetches start from
 * onResume, from broadcasts, and from a reconnect after the error handler sets needsLoad; the
 * progress layout is hidden on any response or error.
 */
package com.zalvino.nobelapp.newsreader.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.newsreader.adapters.CategoryPagerAdapter;
import com.zalvino.nobelapp.newsreader.customtabs.CustomTabsLauncher;
import com.zalvino.nobelapp.viewmodels.CategorySelectionViewModel;
import com.zalvino.nobelapp.connectivity.NetworkLiveData;
import com.zalvino.nobelapp.connectivity.state.NetworkState;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.newsreader.receivers.LocaleChangedReceiver;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with a ViewPager showing the NewsReader categories.
 */
public class MyNewsFragment extends Fragment {
    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Created in onViewCreated, bound to the activity in onStart and unbound in onStop.
     */
    private CustomTabsLauncher tracker;
    private View progressLayout;
    /**
     * Obtained with ViewModelProviders.of(requireActivity()), so any fragment of the same activity
     * that asks for it gets this instance, and its state outlives this fragment's view.
     */
    private CategorySelectionViewModel viewModel;

    private BroadcastReceiver categoriesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a null action into "null", so the switch never receives null. A
            // country change reloads categories and then falls through to the forced refresh that
            // a provider change also triggers; other actions do nothing.
            switch (String.valueOf(intent.getAction())) {
                case "ACTION_COUNTRIES_CHANGED":
                    viewModel.loadCategories();
                    // falls through
                case "ACTION_PROVIDERS_CHANGED":
                    refreshCategories(true);
                    break;
            }
        }
    };

    /**
     * Asks the view model to refresh the categories and shows the progress layout when it reports true.
     *
     * @param forced passed on to the view model
     */
    private void refreshCategories(boolean forced) {
        // The progress layout shown here is hidden again by hideProgress on a response, or by the
        // error handler on failure.
        boolean noData = viewModel.fetchIfStale(forced);
        if (noData) {
            UiHelper.setViewVisible(progressLayout, true);
        }
    }

    /**
     * Sets up the pager adapter and shows the page of the selected category.
     */
    private void populatePager() {
        ArrayList<Category> categories = viewModel.getCategoryList();
        // A new adapter is created on each call, so every page is rebuilt from the current list.
        // The tab strip is then re-attached so its tabs follow the new adapter.
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getChildFragmentManager(), categories);
        pager.setAdapter(adapter);
        tabStrip.setViewPager(pager);
        // The same index goes to the pager and the tab strip so they agree on the selected page.
        int index = viewModel.getSelectedIndex();
        pager.setCurrentItem(index);
        tabStrip.selectTab(index);
    }

    /**
     * Each key is optional. A null state leaves the view model untouched.
     */
    private void restoreState(Bundle state) {
        if (state != null) {
            if (state.containsKey("KEY_CATEGORIES")) {
                ArrayList<Category> categories = state.getParcelableArrayList("KEY_CATEGORIES");
                viewModel.setCategoryList(categories);
            }
            if (state.containsKey("KEY_CURRENT_CATEGORY_ID")) {
                String id = state.getString("KEY_CURRENT_CATEGORY_ID");
                viewModel.setSelectedCategoryId(id);
            }
        }
    }

    private void onCategoriesLoaded(List categories) {
        if (categories != null && !categories.isEmpty()) {
            // Skips a rebuild only when the list is equal and the pager already has an adapter.
            // For example, after restoreState sets [A, B] and the load returns an equal [A, B],
            // the pager still has no adapter and is populated.
            if (categories.equals(viewModel.getCategoryList()) && pager.getAdapter() != null) { return; }
            viewModel.setCategoryList((ArrayList<Category>) categories);
            populatePager();
        } else {
            // A null or empty result leaves the pager as it is and removes the saved ETag
            // preference for the categories request.
            PreferenceManager2.getInstance().remove("NEWS_CATEGORIES_REQUEST_ETAG");
        }
    }

    private void onConnectionChanged(NetworkState state) {
        // Acts only on a connected state, and only when needsLoad is set, as the error handler in
        // onCreate does after a failed request.
        if (state != null && state.isConnected()) {
            if (viewModel.isNeedsLoad()) {
                viewModel.loadCategories();
                refreshCategories(true);
            }
        }
    }

    /**
     * The response content is ignored; any emission hides the progress layout.
     */
    private void hideProgress(ApiResponse response) {
        UiHelper.setViewVisible(progressLayout, false);
    }


    public static MyNewsFragment newInstance() {
        return new MyNewsFragment();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_COUNTRIES_CHANGED");
        filter.addAction("ACTION_PROVIDERS_CHANGED");
        BroadcastUtil.registerLocalReceiver(categoriesReceiver, filter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Not forced, so fetchIfStale decides for itself whether a fetch is due.
        refreshCategories(false);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes nothing until a list exists. The list and the selected id are saved together,
        // while restoreState reads each key separately.
        if (viewModel.getCategoryList() != null) {
            outState.putParcelableArrayList("KEY_CATEGORIES", viewModel.getCategoryList());
            outState.putString("KEY_CURRENT_CATEGORY_ID", viewModel.getSelectedCategoryId());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        tracker.bind(requireActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        tracker.unbind(requireActivity());
    }


    /**
     * Establishes click listeners, adapters and initializes UI.
     *
     * @param view               The fragment view
     * @param savedInstanceState saved state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressLayout = ViewCompat.requireViewById(view, R.id.progress_layout_news);
        tracker = new CustomTabsLauncher();
        pager = (ViewPager) view.findViewById(R.id.my_news_view_pager);
        pager.setOffscreenPageLimit(0);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.my_news_tab_strip);
        // Set on the tab strip, which passes on the pager's page changes; only onPageSelected does
        // any work.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // The selection is stored before the id is read, so getSelectedCategory returns
                // the page just chosen.
                viewModel.selectCategory(position);
                // Page 0 is logged as "following" whatever its category is. Other pages log the
                // selected category's id, and a blank or missing id skips logging.
                String id = position == 0 ? "following" : null;
                if (id == null) {
                    Category category = viewModel.getSelectedCategory();
                    id = category != null ? category.getId() : null;
                }
                if (!AppUtils.isBlank(id)) {
                    String analyticsEvent = getString(R.string.ganalytics_newsreader_news_category, id);
                    Analytics.getInstance().logViewItem(analyticsEvent);
                }
            }
        });
        // The three observers drive pager rebuilds, reloads on reconnect and hiding of the
        // progress layout.
        viewModel.getCategories().observe(this, categories -> onCategoriesLoaded(categories));
        NetworkLiveData.create().observe(this, state -> onConnectionChanged(state));
        viewModel.getResponses().observe(this, response -> hideProgress(response));
    }


    /**
     * Registers the receiver, sets up the view model and restores any saved state.
     *
     * @param savedInstanceState saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
        viewModel = ViewModelProviders.of(requireActivity()).get(CategorySelectionViewModel.class);
        // Installed again on each onCreate, so the handler refers to this fragment's progress
        // layout.
        viewModel.setRequest(new ApiErrorHandler(requireActivity()) {
            @Override
            public boolean handleCommonError(ApiError error) {
                return false;
            }

            @Override
            public void onErrorHandled(ApiError error, boolean showMessages) {
                // Setting needsLoad makes the next connected network state in onConnectionChanged
                // reload and force a refresh.
                UiHelper.setViewVisible(progressLayout, false);
                viewModel.setNeedsLoad(true);
            }
        });

        // When consumeLocaleChanged returns true, the saved categories and selection are not put
        // back into the view model.
        if (!LocaleChangedReceiver.consumeLocaleChanged()) {
            restoreState(savedInstanceState);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_base, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        BroadcastUtil.unregisterLocalReceiver(categoriesReceiver);
    }
}
