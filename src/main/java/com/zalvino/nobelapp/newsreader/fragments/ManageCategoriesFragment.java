/*
 * Shows the news categories as a list and opens a providers screen for the one tapped. onCreate
 * registers a local receiver for country changes, and that receiver stays registered until
 * onDestroy. onViewCreated creates the view model, sets up the title bar and recycler view, and
 * observes the categories LiveData. Each emission reaches the adapter after any leading all-news
 * entry is dropped. A tutorial flag from the arguments hides the globe button, which opens the
 * country list, and is passed to the adapter and on to the providers screen.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.newsreader.adapters.CategoryListAdapter;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.newsreader.activities.NewsActivity;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.viewmodels.CategoryViewModel;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.views.TitleView;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.List;

public class ManageCategoriesFragment extends Fragment {

    /**
     * Protected so the tutorial subclass can fetch through it. It is assigned in initViewModel
     * during onViewCreated and is null until then.
     */
    protected CategoryViewModel viewModel;

    private CategoryListAdapter adapter;

    /**
     * Given to the adapter. A tap pushes a providers screen with the category's id and name and
     * the adapter's tutorial flag; the host must be a NewsActivity for the cast.
     */
    private CategorySelectListener listener = new CategorySelectListener() {
        @Override
        public void onCategorySelected(Category category) {
            ProvidersFragment fragment = ProvidersFragment.newInstance(category.getId(), category.getName(), adapter.isTutorial());
            ((NewsActivity) requireActivity()).showFragment(fragment);
        }
    };

    /**
     * A country-change broadcast triggers a new fetch, and the result arrives through the LiveData
     * observer set in onViewCreated.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            viewModel.fetchCategories();
        }
    };

    /**
     * Adds a globe icon to the right edge of the title bar, vertically centred, with 5dp padding
     * and a 10dp right margin.
     */
    private void addGlobeButton(TitleView titleView) {
        int padding = AppUtils.dpToPx(5);
        ImageView mGlobeButton = new ImageView(titleView.getContext());
        mGlobeButton.setImageResource(R.drawable.sel_topbar_globe);
        mGlobeButton.setPadding(padding, padding, padding, padding);
        mGlobeButton.setOnClickListener(view -> onGlobeClicked(view));
        RelativeLayout.LayoutParams globeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        globeParams.rightMargin = AppUtils.dpToPixels(10);
        globeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        globeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleView.addView(mGlobeButton, globeParams);
    }

    private void initViewModel() {
        // Scoped to this fragment rather than the activity, so this screen gets its own
        // CategoryViewModel.
        viewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        // handleCommonError returns false and onErrorHandled adds no handling of its own.
        viewModel.setRequest(new ApiErrorHandler(requireActivity()) {
            @Override
            public boolean handleCommonError(ApiError error) {
                return false;
            }

            @Override
            public void onErrorHandled(ApiError error, boolean showMessages) {

            }
        });
    }

    private void onGlobeClicked(View view) {
        // When offline, only the no-internet dialog is shown. Otherwise the visit is logged and
        // the country list is pushed onto the NewsActivity.
        if (!AppState.isNetworkConnected()) {
            UiHelper.showNoInternetDialog(getActivity());
        } else {
            Analytics.getInstance().logViewItemByResource(R.string.ganalytics_newsreader_managecountries);
            Fragment countryList = CountryListFragment.newInstance();
            ((NewsActivity) requireActivity()).showFragment(countryList);
        }
    }

    private void onCloseClicked() {
        requireActivity().finish();
    }

    /**
     * A null or empty list is ignored, so the adapter keeps what it showed before. Only index 0 is
     * checked for the all-news category, and it is removed from the emitted list itself; for
     * example [All, Sports, Tech] is shown as [Sports, Tech].
     */
    private void onCategoriesUpdated(List categories) {
        if (categories != null && !categories.isEmpty()) {
            Category allCategory = (Category) categories.get(0);
            if (allCategory.isAllNewsCategory()) {
                categories.remove(0);
            }

            adapter.setCategories(categories);
        }
    }


    public static Fragment newInstance() {
        return new ManageCategoriesFragment();
    }

    private void registerReceiver() {
        // Listens only for country changes. Registration in onCreate and removal in onDestroy keep
        // the receiver alive for the whole fragment lifetime, including while the view is torn
        // down.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_COUNTRIES_CHANGED");
        BroadcastUtil.registerLocalReceiver(receiver, filter);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the observe call at the end of this method, since the LiveData comes
        // from the view model.
        initViewModel();
        TitleView titleView = (TitleView) view.findViewById(R.id.newsreader_titleview);
        titleView.setTitle(R.string.rss_manage_categories);
        // Close finishes the whole activity; the tutorial subclass replaces this listener.
        titleView.setOnClickListener(() -> onCloseClicked());

        // newInstance here sets no arguments, so the default false applies and the globe button is
        // added.
        boolean mIsTutorial = AppUtils.getBooleanExtra(getArguments(), "NEWSREADER_IS_TUTORIAL", false);

        if (!mIsTutorial) {
            addGlobeButton(titleView);
        }

        EmptyRecyclerView recyclerView = (EmptyRecyclerView) view.findViewById(R.id.newsreader_recyclerview);
        recyclerView.setSpacingDecoration(true, 1f, 0, R.color.grey_separator);
        UiHelper.setupLinearLayout(recyclerView);
        // The adapter must exist before the observer below starts, because onCategoriesUpdated
        // writes into it.
        adapter = new CategoryListAdapter(getContext(), listener, mIsTutorial);
        recyclerView.setAdapter(adapter);
        viewModel.getCategories().observe(this, categories -> onCategoriesUpdated(categories));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_recyclerview, container, false);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterLocalReceiver(receiver);
    }


    public interface CategorySelectListener {
        void onCategorySelected(Category category);
    }
}
