/*
 * Shows the article feed for one category passed in the arguments. It also offers a switch to
 * follow the category and opens tapped articles in a custom tab. Arguments flow through
 * restoreSelectedCategory into the fragment-scoped ArticleListViewModel, whose loadArticles
 * LiveData feeds onFeedChanged and the adapter. The category list comes from a
 * CategorySelectionViewModel scoped to the activity, so it is shared with other fragments of that
 * activity. The layout manager's scroll state is saved in the bundle and restored after the view
 * is rebuilt.
 */
package com.zalvino.nobelapp.newsreader.fragments;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.newsreader.adapters.CategoryAdapter;
import com.zalvino.nobelapp.newsreader.customtabs.CustomTabsCallback;
import com.zalvino.nobelapp.newsreader.customtabs.CustomTabsHelper;
import com.zalvino.nobelapp.newsreader.customtabs.CustomTabsLauncher;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.newsreader.entity.NewsItem;
import com.zalvino.nobelapp.viewmodels.ArticleListViewModel;
import com.zalvino.nobelapp.viewmodels.CategorySelectionViewModel;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class NewsFeedFragment extends Fragment {

    private CategoryAdapter adapter;

    private ArticleListViewModel viewModel;

    /**
     * Kept in a field so that onViewCreated and onFollowToggled attach the same observer instance.
     */
    final Observer<List<NewsItem>> categoriesObserver = this::onFeedChanged;

    private EmptyRecyclerView recyclerView;
    private SwitchCompat followSwitch;
    private TextView emptyView;

    /**
     * Kept in a field so onFollowToggled can reattach exactly this listener after reverting the
     * switch.
     */
    private CompoundButton.OnCheckedChangeListener switchListener = this::onFollowToggled;

    private CategoryAdapter.CategoryClickListener categoryClickListener = this::onCategoryClicked;

    /**
     * Returns null when there are no arguments or the category key is absent.
     */
    private Category getCategoryArgument(Bundle arguments) {
        if (arguments != null && arguments.containsKey("PARAM_CATEGORY")) {
            return arguments.getParcelable("PARAM_CATEGORY");
        }
        return null;
    }

    /**
     * onFeedChanged calls this on every emission, and the non-empty check builds the text only
     * once. The message joins two strings through the "%s%s" pattern, and the second string embeds
     * the category name resolved from the shared category list. Tapping the message opens the
     * category in the main screen.
     */
    private void showEmptyMessage(TextView emptyView) {
        if (emptyView.getText() != null && emptyView.getText().length() > 0) {
            return; // Empty message already built, return.
        }
        CategorySelectionViewModel categoriesViewModel = ViewModelProviders.of(this.requireActivity()).get(CategorySelectionViewModel.class);
        ArrayList<Category> categoryList = categoriesViewModel.getCategoryList();
        emptyView.setText(AppUtils.buildHighlightedText(0,
                "%s%s",
                new String[]{getString(R.string.rss_empty_screen_1),
                        getString(R.string.rss_empty_screen_2,
                                viewModel.getCategoryName(categoryList))}));
        emptyView.setOnClickListener(this::openCategoryInMain);
    }

    private void restoreSelectedCategory(Bundle arguments) {
        Category category = getCategoryArgument(arguments);
        if (category != null) {
            // Falls back to -1 when no position was stored; newInstance always writes one.
            int position = arguments.getInt("PARAM_CATEGORY_POS", -1);
            viewModel.selectCategory(category, position);
        }
    }

    /**
     * Does nothing when the view model holds no category.
     */
    private void openCategoryInMain(View v) {
        Category category = viewModel.getCategory();
        if (category != null) {
            startActivity(MainActivity.createCategoryIntent(category));
        }
    }

    /**
     * Re-enables the switch that onFollowToggled disabled, so the switch stays disabled until a
     * new list arrives.
     */
    private void onFeedChanged(List<NewsItem> items) {
        showEmptyMessage(emptyView);
        adapter.setItems(items);
        followSwitch.setEnabled(true);
    }

    /**
     * When offline, the switch is flipped back with its listener detached, so setChecked does not
     * re-enter this method. Example: turning it on offline gives isChecked true, which is reset to
     * false without firing. When online, the category is updated and the feed is reloaded.
     */
    private void onFollowToggled(CompoundButton pButton, boolean isChecked) {
        if (!FinancialBaseFragment.checkConnectivity(requireActivity())) {
            pButton.setOnCheckedChangeListener(null);
            pButton.setChecked(!isChecked);
            pButton.setOnCheckedChangeListener(switchListener);
            return;
        }
        final CategorySelectionViewModel categoriesViewModel = ViewModelProviders.of(this.requireActivity()).get(CategorySelectionViewModel.class);
        ArrayList<Category> categories = categoriesViewModel.getCategoryList();

        // Detaches this fragment from the current articles LiveData before reloading, so only the
        // LiveData returned by the new load feeds onFeedChanged.
        viewModel.getArticles().removeObservers(this);
        viewModel.updateCategory(categories, isChecked);
        // Stays disabled until onFeedChanged receives the reloaded list, which blocks repeated
        // toggles while a load is pending.
        pButton.setEnabled(false);
        viewModel.loadArticles().observe(this, categoriesObserver);
    }

    private void onCategoryClicked(NewsItem item) {
        CustomTabsIntent customTabsIntent;
        final CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        // The toolbar color, share item and title are applied only when a package for custom tabs
        // is found; otherwise the builder keeps its defaults.
        if (CustomTabsHelper.getPackageNameToUse(this.requireActivity()) != null) {
            intentBuilder.setToolbarColor(Color.rgb(1, 23, 43));
            intentBuilder.addDefaultShareMenuItem();
            intentBuilder.setShowTitle(true);
        }
        customTabsIntent = intentBuilder.build();
        CustomTabsLauncher.launch(requireActivity(), customTabsIntent, Uri.parse(item.getLink()), new CustomTabsCallback());
        viewModel.markAsRead(item);

        // Position 0 is reported as "following"; any other position uses the item's own feed
        // category id.
        String newsCategory = viewModel.getPosition() == 0 ? "following" : item.getNewsfeedCategoryId();
        String eventValue = getString(R.string.ganalytics_newsreader_news_category, newsCategory);
        String providerName = getString(R.string.ganalytics_newsreader_news_provider, item.getNewsfeedNameSlug());
        String categoryName = getString(R.string.ganalytics_category_newsreader);
        String newsAction = getString(R.string.ganalytics_action_tap);

        Analytics.getInstance().logEvent(eventValue, providerName, categoryName, newsAction);
    }

    private void restoreScrollState(Parcelable recyclerStateState) { recyclerView.getLayoutManager().onRestoreInstanceState(recyclerStateState); }

    /**
     * Both the category and its position go into the arguments, where restoreSelectedCategory
     * reads them back after recreation.
     */
    public static NewsFeedFragment newInstance(Category category, int position) {
        NewsFeedFragment fragment = new NewsFeedFragment();
        Bundle args = new Bundle();
        args.putParcelable("PARAM_CATEGORY", category);
        args.putInt("PARAM_CATEGORY_POS", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view may not exist when state is saved, so both the view and its layout manager are
        // checked before saving scroll state.
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable("KEY_RECYCLER_STATE", recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.news_feed_recycler_view);
        emptyView = view.findViewById(R.id.news_feed_empty_view);
        recyclerView.setEmptyView(emptyView);

        LinearLayout following = view.findViewById(R.id.news_feed_following_layout);

        followSwitch = view.findViewById(R.id.news_feed_follow_switch);
        UiHelper.applySwitchColors(followSwitch);

        viewModel = ViewModelProviders.of(this).get(ArticleListViewModel.class);
        recyclerView.setSpacingDecoration(true, 1f, 0, R.color.grey_separator);
        UiHelper.setupLinearLayout(recyclerView);
        adapter = new CategoryAdapter(getContext());
        recyclerView.setAdapter(adapter);

        // Without arguments the list stays empty: no request is set, nothing loads and the switch
        // gets no listener.
        if (getArguments() == null) {
            return;
        }

        viewModel.setRequest(new ApiErrorHandler(this.requireActivity()) {
            @Override
            public void onErrorHandled(@NonNull ApiError error, boolean userRetried) { }
        });

        restoreSelectedCategory(getArguments());
        // The follow row is hidden when the view model reports showAll.
        following.setVisibility(viewModel.isShowAll() ? View.GONE : View.VISIBLE);
        viewModel.loadArticles().observe(this, categoriesObserver);
        // The checked state is set before the listener is attached, so the initial value does not
        // trigger onFollowToggled.
        followSwitch.setChecked(viewModel.isTopLevelCategory());
        followSwitch.setOnCheckedChangeListener(switchListener);

        adapter.setCategoryClickListener(categoryClickListener);

        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_RECYCLER_STATE")
                && recyclerView.getLayoutManager() != null) {
            final Parcelable recyclerViewState = savedInstanceState.getParcelable("KEY_RECYCLER_STATE");
            // post queues the restore on the UI thread, so it runs after this method returns
            // rather than during view setup.
            recyclerView.post(() -> restoreScrollState(recyclerViewState));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_feed, container, false);
    }
}
