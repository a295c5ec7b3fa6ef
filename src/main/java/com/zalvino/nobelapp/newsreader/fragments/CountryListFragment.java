/*
 * Shows a selectable list of countries backed by a fragment-scoped CountrySelectionViewModel.
 * onViewCreated wires the adapter and an error handler, then observes both the country LiveData
 * and network state. A network change triggers loadCountries only when the device is connected and
 * the view model's needsLoad flag is set. The selection survives recreation through the
 * saved-state bundle, and each freshly loaded list is merged with it by language. Tutorial mode
 * changes the adapter flag and clears the view model store when the view is destroyed.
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
import com.zalvino.nobelapp.connectivity.NetworkLiveData;
import com.zalvino.nobelapp.connectivity.state.NetworkState;
import com.zalvino.nobelapp.newsreader.adapters.CountriesAdapter;
import com.zalvino.nobelapp.newsreader.entity.Country;
import com.zalvino.nobelapp.viewmodels.CountrySelectionViewModel;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.views.TitleView;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class CountryListFragment extends Fragment {

    private CountriesAdapter adapter;

    /**
     * Protected so CountriesTutorialFragment can read the selection and submit it. It stays null
     * until onViewCreated runs.
     */
    protected CountrySelectionViewModel countriesViewModel;

    private boolean isTutorial;

    /**
     * For each selected country, finds the first loaded country whose language matches ignoring
     * case and copies its included flag; unmatched selections are dropped. Example: selected [de
     * included] and loaded [DE not included, fr not included] gives DE included and fr unchanged.
     * A null or empty result leaves the adapter untouched and removes the stored countries ETag.
     */
    private void onCountriesLoaded(List<Country> countries) {
        if (countries != null && !countries.isEmpty()) {
            ArrayList<Country> selected = countriesViewModel.getSelectedCountries();
            if (selected != null) {
                for (Country selectedCountry : selected) {
                    for (Country country : countries) {
                        if (country.getLanguage().equalsIgnoreCase(selectedCountry.getLanguage())) {
                            country.setIncluded(selectedCountry.isIncluded());
                            break;
                        }
                    }
                }
            }
            adapter.setCountries(countries);
        } else {
            // Clear the stored ETag of the countries request
            PreferenceManager2.getInstance().remove("COUNTRIES_REQUEST_ETAG");
        }
    }

    /**
     * The needsLoad gate stops every connectivity event from reloading. The error handler sets it
     * back to true, so a failed load is retried when the network returns.
     */
    private void onLoadStateChanged(NetworkState loadingState) {
        if (loadingState != null && loadingState.isConnected() && countriesViewModel.isNeedsLoad()) {
            countriesViewModel.loadCountries();
        }
    }

    public static Fragment newInstance() {
        return new CountryListFragment();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view model is assigned only in onViewCreated, so the field can still be null if
        // state is saved before the view exists.
        if (countriesViewModel != null && countriesViewModel.getSelectedCountries() != null) {
            outState.putParcelableArrayList("KEY_COUNTRIES_LIST", countriesViewModel.getSelectedCountries());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to this fragment, so no other fragment shares this selection, and it survives
        // configuration changes.
        countriesViewModel = ViewModelProviders.of(this).get(CountrySelectionViewModel.class);

        TitleView titleView = view.findViewById(R.id.newsreader_titleview);
        titleView.setTitle(R.string.rss_countries_title_topbar);
        final Activity activity = requireActivity();
        titleView.setOnClickListener(activity::onBackPressed);

        EmptyRecyclerView recyclerView = view.findViewById(R.id.newsreader_recyclerview);
        recyclerView.setSpacingDecoration(true, 1f, 0, R.color.grey_separator);
        UiHelper.setupLinearLayout(recyclerView);
        // Defaults to false when no arguments exist, as with the plain newInstance.
        isTutorial = AppUtils.getBooleanExtra(getArguments(), "NEWSREADER_IS_TUTORIAL", false);
        adapter = new CountriesAdapter(getContext(), countriesViewModel, isTutorial);
        recyclerView.setAdapter(adapter);

        // Restored before the LiveData is observed, so the first onCountriesLoaded call merges
        // against the restored selection.
        if (savedInstanceState != null && savedInstanceState.containsKey("KEY_COUNTRIES_LIST")) {
            countriesViewModel.setSelectedCountries(savedInstanceState.getParcelableArrayList("KEY_COUNTRIES_LIST"));
        }

        // A handled error marks the list as needing a load, and onLoadStateChanged then reloads on
        // the next connected network state.
        countriesViewModel.setRequest(new ApiErrorHandler(this.requireActivity()) {
            @Override
            public void onErrorHandled(@NonNull ApiError error, boolean userRetried) { countriesViewModel.setNeedsLoad(true); }

            @Override
            public boolean handleCommonError(@NonNull ApiError error) { return false; }
        });
        countriesViewModel.getCountries().observe(this, this::onCountriesLoaded);
        NetworkLiveData.create().observe(this, this::onLoadStateChanged);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news_recyclerview, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isTutorial) {
            // Clearing the store discards the view model and its selection, so a later view in
            // tutorial mode starts from a fresh instance.
            getViewModelStore().clear();
        }
    }


}
