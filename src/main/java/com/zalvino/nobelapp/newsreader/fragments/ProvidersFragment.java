/*
 * Lists the news providers of one category, whose id and screen title come from the arguments.
 * Follow choices are kept in a fragment-scoped NewsProviderViewModel and merged into each loaded
 * list by feed name. initViewModel runs in both onCreate and onViewCreated, so the view model
 * exists before state is saved and the saved selection is reapplied when the view is built. The
 * adapter receives a NavigateCallback that opens the country list in NewsActivity.
 */
package com.zalvino.nobelapp.newsreader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.newsreader.activities.NewsActivity;
import com.zalvino.nobelapp.newsreader.adapters.ProvidersAdapter;
import com.zalvino.nobelapp.newsreader.entity.NewsProvider;
import com.zalvino.nobelapp.viewmodels.NewsProviderViewModel;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.views.TitleView;

import java.util.ArrayList;
import java.util.List;

public class ProvidersFragment extends Fragment {

    /**
     * Handed to ProvidersAdapter; this fragment supplies navigateToCountries as the
     * implementation.
     */
    public interface NavigateCallback {
        void onNavigate();
    }

    private NewsProviderViewModel providersViewModel;

    private ProvidersAdapter adapter;

    private NavigateCallback navigateCallback = this::navigateToCountries;

    /**
     * Fetching by this fragment returns the same instance on each call while the fragment lives.
     * When a saved list exists, it replaces the view model's selection.
     */
    private void initViewModel(Bundle savedInstanceState) {
        providersViewModel = ViewModelProviders.of(this).get(NewsProviderViewModel.class);
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_PROVIDERS_LIST")) {
            providersViewModel.setSelectedProviders(savedInstanceState.getParcelableArrayList("KEY_PROVIDERS_LIST"));
        }
    }

    /**
     * Uses the argument-free newInstance, so the country list opens outside tutorial mode.
     */
    private void navigateToCountries() {
        ((NewsActivity) requireActivity()).showFragment(CountryListFragment.newInstance());
    }

    /**
     * A null list is ignored and the adapter keeps its previous providers; an empty list is passed
     * through. Each selected provider copies its following flag onto the first loaded provider
     * with the same feed name, ignoring case. Example: selected [news following] and loaded [NEWS
     * not following] gives NEWS following.
     */
    private void onProvidersChanged(List<NewsProvider> providers) {
        if (providers == null) {
            return;
        }
        ArrayList<NewsProvider> selected = providersViewModel.getSelectedProviders();
        if (selected != null) {
            for (NewsProvider selectedNewsProvider : selected) {
                for (NewsProvider provider : providers) {
                    if (provider.getFeedName().equalsIgnoreCase(selectedNewsProvider.getFeedName())) {
                        provider.setFollowing(selectedNewsProvider.isFollowing());
                        break;
                    }
                }
            }
        }
        adapter.setProviders(providers);
    }

    public static ProvidersFragment newInstance(String selectedCategory, String categoryName, boolean isTutorial) {
        ProvidersFragment fragment = new ProvidersFragment();
        Bundle args = new Bundle();
        args.putString("PARAM_CATEGORY_ID", selectedCategory);
        args.putString("SCREEN_TITLE", categoryName);
        args.putBoolean("NEWSREADER_IS_TUTORIAL", isTutorial);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // providersViewModel is assigned in onCreate, so it exists whenever state is saved after
        // creation.
        if (providersViewModel.getSelectedProviders() != null) {
            outState.putParcelableArrayList("KEY_PROVIDERS_LIST", providersViewModel.getSelectedProviders());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewModel(savedInstanceState);

        String title = AppUtils.getStringExtra(getArguments(), "SCREEN_TITLE");
        TitleView titleView = view.findViewById(R.id.newsreader_titleview);
        titleView.setTitle(title);
        final Activity activity = requireActivity();
        titleView.setOnClickListener(activity::onBackPressed);

        // Defaults to false when the flag is absent; the adapter receives it unchanged.
        boolean isTutorial = AppUtils.getBooleanExtra(getArguments(), "NEWSREADER_IS_TUTORIAL", false);

        EmptyRecyclerView recyclerView = view.findViewById(R.id.newsreader_recyclerview);
        recyclerView.setSpacingDecoration(true, 1f, 0, R.color.grey_separator);
        UiHelper.setupLinearLayout(recyclerView);
        adapter = new ProvidersAdapter(getContext(), navigateCallback, providersViewModel, isTutorial);
        recyclerView.setAdapter(adapter);

        // Same key that newInstance writes, so the requested providers match the category the
        // screen was opened for.
        String categoryId = AppUtils.getStringExtra(getArguments(), "PARAM_CATEGORY_ID");
        providersViewModel.getProviders(categoryId).observe(this, this::onProvidersChanged);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel(savedInstanceState);
        // Logged only in tutorial mode, with the event name formatted from the category id.
        if (AppUtils.getBooleanExtra(getArguments(), "NEWSREADER_IS_TUTORIAL", false)) {
            String providersEventName = getString(R.string.ganalytics_newsreader_onboarding_publishers, AppUtils.getStringExtra(getArguments(), "PARAM_CATEGORY_ID"));
            Analytics.getInstance().logViewItem(providersEventName);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_recyclerview, container, false);
    }

}
