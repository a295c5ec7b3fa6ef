/*
 * Shows a searchable country list whose load type comes from the argument bundle that newInstance
 * fills, with 653 used when it is missing. onCreateView inflates the picker layout. onViewCreated
 * registers a local broadcast receiver, builds a new SearchCountriesModel, ties the host
 * activity's toolbar search to it and loads the list. onDestroyView undoes the model link and the
 * receiver. Selections and cancels are passed to a CountryPickerListener, which may be set before
 * or after the view exists.
 */
package com.zalvino.nobelapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.TopUpActivity;
import com.zalvino.nobelapp.activities.settings.CallSettingsActivity;
import com.zalvino.nobelapp.activities.settings.RatesActivity;
import com.zalvino.nobelapp.listeners.SearchTextListener;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.views.SearchCountriesModel;
import com.zalvino.nobelapp.views.CountryPickerFragLayout;
import com.zalvino.nobelapp.views.MyToolbar;

/**
 * Lets the user pick a country from a searchable list.
 * <p/>
 * The toolbar is taken from the hosting TopUpActivity, CallSettingsActivity or
 * RatesActivity.
 * <p/>
 */
public class CountryPickerFragment extends Fragment {

    private CountryPickerFragLayout m_countryPicker;
    private CountryPickerListener m_listener;
    private SearchCountriesModel m_searchModel;

    /**
     * Reloads the list with the same load type when a "COUNTRY_REGIONS_UPDATED" local broadcast
     * arrives. It is registered only between onViewCreated and onDestroyView, so m_searchModel is
     * already set when it runs.
     */
    private BroadcastReceiver m_regionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("COUNTRY_REGIONS_UPDATED".equals(intent.getAction())) {

                // load type from the argument bundle
                int loadType = AppUtils.getIntExtra(getArguments(), LOAD_TYPE, 653);

                m_searchModel.setCountryList(loadType, true);
            }
        }
    };

    /**
     * Each change of the toolbar search text becomes the model's filter.
     */
    private SearchTextListener m_searchListener = new SearchTextListener() {
        @Override
        public void onSearchTextChanged(String searchText) {
            m_searchModel.setSearchCriteria(searchText);
        }
    };

    /**
     * Only the three host activities above supply a toolbar; with any other host, null is passed
     * on to bindToolbar.
     */
    private MyToolbar findToolbar() {
        FragmentActivity activity = requireActivity();
        if (activity instanceof TopUpActivity) {
            return ((TopUpActivity) activity).getToolbar();
        } else if (activity instanceof CallSettingsActivity) {
            return ((CallSettingsActivity) activity).getToolbar();
        } else if (activity instanceof RatesActivity) {
            return ((RatesActivity) activity).getToolbar();
        } else {
            return null;
        }
    }

    private static final String LOAD_TYPE = "LOAD_TYPE";

    public static CountryPickerFragment newInstance(int loadType) {
        CountryPickerFragment fragment = new CountryPickerFragment();
        Bundle args = new Bundle();
        args.putInt(LOAD_TYPE, loadType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, the first one included, and calls onCancel whenever a
        // listener is set.
        if (m_listener != null) {
            m_listener.onCancel();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BroadcastUtil.registerLocalReceiver(m_regionReceiver,
                new IntentFilter("COUNTRY_REGIONS_UPDATED"));

        MyToolbar toolbar = findToolbar();

        // A fresh model is made each time the view is created, because onDestroyView detached the
        // layout from the previous one.
        m_searchModel = new SearchCountriesModel();
        m_countryPicker.bindToolbar(m_searchListener, toolbar);
        m_countryPicker.setMainViewListener(m_listener);
        m_countryPicker.setModel(m_searchModel);

        // The same key and default as the receiver, so the first load and any reload use the same
        // type.
        int loadType = AppUtils.getIntExtra(getArguments(), LOAD_TYPE, 653);

        m_searchModel.setCountryList(loadType, true);

        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_top_up_country);
    }

    /**
     * If the view does not exist yet, the listener is handed to the layout in onViewCreated.
     * Otherwise it is handed over at once.
     */
    public void setListener(CountryPickerListener listener) {
        this.m_listener = listener;
        if (m_countryPicker != null) {
            m_countryPicker.setMainViewListener(listener);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root of the inflated layout must be a CountryPickerFragLayout, or this cast throws.
        m_countryPicker = (CountryPickerFragLayout)
            inflater.inflate(R.layout.fragment_country_picker, container, false);
        return m_countryPicker;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // m_searchModel is non-null here because onViewCreated always sets it before the view can
        // be destroyed.
        m_searchModel.removeListener(m_countryPicker);
        BroadcastUtil.unregisterLocalReceiver(m_regionReceiver);
    }

    public interface CountryPickerListener {
        void onCountrySelected(CountryObject object);
        void onCancel();
    }

}
