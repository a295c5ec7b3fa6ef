/*
 * Second onboarding page: it reuses the country list in tutorial mode and then moves on to the
 * category tutorial. The parent's onViewCreated creates countriesViewModel, so this class's
 * handlers work only after super.onViewCreated has run. Continue checks connectivity first. With
 * no countries selected it advances at once; otherwise it submits the selection behind a loading
 * dialog and advances when the request's LiveData emits.
 */
package com.zalvino.nobelapp.newsreader.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.newsreader.activities.NewsActivity;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.views.NewsreaderTutorialPaging;
import com.zalvino.nobelapp.views.TitleView;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class CountriesTutorialFragment extends CountryListFragment {

    /**
     * The flag is read by CountryListFragment.onViewCreated, which builds the adapter in tutorial
     * mode and makes onDestroyView clear this fragment's view model store.
     */
    public static Fragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean("NEWSREADER_IS_TUTORIAL", true);
        Fragment fragment = new CountriesTutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Wired to the title bar, so tapping the title leaves the tutorial through the activity's back
     * handling instead of moving forward.
     */
    private void closeTutorial() {
        final Activity activity = requireActivity();
        activity.onBackPressed();
    }

    /**
     * The response content is not inspected: any emission from the request's LiveData closes the
     * dialog and advances.
     */
    private void onCountriesFetched(LoadingDialog loadingDialog, ApiResponse response) {
        LoadingDialog.dismissQuietly(loadingDialog);
        openMainScreen();
    }

    /**
     * The connectivity check comes first, so nothing is requested and no navigation happens while
     * offline. An empty selection skips the request entirely.
     */
    private void onContinueClicked(View v) {
        if (!FinancialBaseFragment.checkConnectivity(requireActivity())) {
            return;
        }
        if (AppUtils.isListEmpty(countriesViewModel.getSelectedCountries())) {
            openMainScreen();
            return;
        }
        // The same dialog reference is closed by both the error handler and onCountriesFetched, so
        // whichever path finishes dismisses it.
        final LoadingDialog loadingDialog = LoadingDialog.showIfActive(requireActivity());
        countriesViewModel
                .requestSelectedCountries(new ApiErrorHandler(requireActivity()) {
                    @Override public void onErrorHandled(@NonNull ApiError error, boolean userRetried) {
                        LoadingDialog.dismissQuietly(loadingDialog);
                    }
                })
                .observe(this, response -> onCountriesFetched(loadingDialog, response));
    }

    /**
     * Under a host that is not a NewsActivity this does nothing, and the user stays on this page.
     */
    private void openMainScreen() {
        if (requireActivity() instanceof NewsActivity) {
            ((NewsActivity) requireActivity()).showFragment(CategoriesTutorialFragment.newInstance());
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, so the view event is logged again each time the fragment is recreated.
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_newsreader_onboarding_country);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Replaces the parent's layout. This layout must still contain the ids that
        // super.onViewCreated looks up, such as newsreader_titleview and newsreader_recyclerview.
        return inflater.inflate(R.layout.fragment_news_countries_tutorial_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View onboardingView, @Nullable Bundle savedInstanceState) {
        // Must run first: it creates countriesViewModel and sets a back-press listener on the
        // title, which the next lines replace.
        super.onViewCreated(onboardingView, savedInstanceState);

        TitleView titleView = onboardingView.findViewById(R.id.newsreader_titleview);
        titleView.setOnClickListener(this::closeTutorial);

        NewsreaderTutorialPaging newsreaderTutorialPaging = onboardingView.findViewById(R.id.newsreader_countries_tutorial_paging);
        // Index 1 marks this as the second page; WelcomeTutorialFragment selects 0.
        newsreaderTutorialPaging.setSelected(1);

        TextView btnContinue = onboardingView.findViewById(R.id.btn_newsreader_countries_tutorial_continue);
        btnContinue.setOnClickListener(this::onContinueClicked);
    }
}
