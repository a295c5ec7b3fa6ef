/*
 * Runs the category step of the newsreader onboarding by reusing its parent's category list with a
 * tutorial layout and its own close and continue buttons. The flag set in newInstance makes the
 * parent skip the globe button and builds the list adapter in tutorial mode. Continue first checks
 * connectivity, then shows a loading dialog and fetches categories again. The dialog is dismissed
 * on success and on error, but only success finishes the activity.
 */
package com.zalvino.nobelapp.newsreader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.NewsreaderTutorialPaging;
import com.zalvino.nobelapp.views.TitleView;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class CategoriesTutorialFragment extends ManageCategoriesFragment {

    /**
     * Unlike the parent's close, which finishes the activity, this goes back through the
     * activity's back handling.
     */
    private void onCloseClicked() {
        requireActivity().onBackPressed();
    }

    public static Fragment newInstance() {
        Bundle args = new Bundle();
        // The parent reads this key in onViewCreated to decide whether to add the globe button and
        // how to build the adapter.
        args.putBoolean("NEWSREADER_IS_TUTORIAL", true);
        Fragment fragment = new CategoriesTutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The response is not inspected; the dialog is dismissed before the activity finishes.
     */
    private void onTutorialCompleted(LoadingDialog dialog, ApiResponse response) {
        LoadingDialog.dismissQuietly(dialog);
        requireActivity().finish();
    }

    private void onContinueClicked(View view) {
        if (!AppState.isNetworkConnected()) {
            UiHelper.showNoInternetDialog(getActivity());
        } else {
            LoadingDialog dialog = LoadingDialog.showIfActive(getActivity());
            // Uses the viewModel that the parent creates in onViewCreated. Both callbacks capture
            // the same dialog, so it is dismissed whichever way the fetch ends.
            viewModel.fetchCategoriesWithListener(response -> onTutorialCompleted(dialog, response), new ApiErrorHandler(requireActivity()) {
                @Override
                public void onErrorHandled(ApiError error, boolean showMessages) {
                    LoadingDialog.dismissQuietly(dialog);
                }
            });
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleView titleView = (TitleView) view.findViewById(R.id.newsreader_titleview);
        // Replaces the close listener that super.onViewCreated just installed.
        titleView.setOnClickListener(() -> onCloseClicked());

        NewsreaderTutorialPaging paging = (NewsreaderTutorialPaging) view.findViewById(R.id.newsreader_categories_tutorial_paging);
        // Passes 2 to mark this screen's position in the tutorial paging indicator.
        paging.setSelected(2);

        TextView btnOk = (TextView) view.findViewById(R.id.btn_categories_tutorial_continue);
        btnOk.setOnClickListener(v -> onContinueClicked(v));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_newsreader_onboarding_category);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's onViewCreated still runs on this layout, so it must contain the title view
        // and recycler view ids that the parent looks up.
        return inflater.inflate(R.layout.fragment_news_categories_tutorial_recyclerview, container, false);
    }
}
