/*
 * First onboarding page: it logs a view event, disables the title bar and marks the paging
 * indicator at index 0. Continue opens CountriesTutorialFragment in NewsActivity only when
 * AppState reports a network connection. Otherwise it shows a no-internet dialog and stays on this
 * page.
 */
package com.zalvino.nobelapp.newsreader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.newsreader.activities.NewsActivity;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.NewsreaderTutorialPaging;
import com.zalvino.nobelapp.views.TitleView;

public class WelcomeTutorialFragment extends Fragment {

    /**
     * Unlike the countries page, connectivity here comes from AppState, and the user is shown a
     * dialog instead of being moved on.
     */
    private void onContinueClicked(View v) {
        if (!AppState.isNetworkConnected()) {
            UiHelper.showNoInternetDialog(getActivity());
        } else {
            final FragmentActivity activity = requireActivity();
            ((NewsActivity) activity).showFragment(CountriesTutorialFragment.newInstance());
        }
    }

    public static Fragment newInstance() {
        return new WelcomeTutorialFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_newsreader_onboarding_welcome);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_tutorial_pg1, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View onboardingView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(onboardingView, savedInstanceState);

        TitleView titleView = onboardingView.findViewById(R.id.newsreader_titleview);
        // Disabled so the first page offers no way back through the title bar.
        titleView.setEnabled(false);

        NewsreaderTutorialPaging newsreaderTutorialPaging = onboardingView.findViewById(R.id.newsreader_paging);
        // Index 0 marks the first page; the countries page selects 1.
        newsreaderTutorialPaging.setSelected(0);

        TextView btnContinue = onboardingView.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this::onContinueClicked);
    }



}
