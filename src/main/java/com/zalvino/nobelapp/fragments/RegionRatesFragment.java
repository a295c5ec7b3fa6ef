/*
 * Hosts a region rates view for one country. The country travels in the fragment arguments and is
 * copied into a RegionRatesFragModel in onCreate, and the inflated RegionRatesFragLayout is bound
 * to that model. The model is created once, so it outlives view recreation, and the layout is
 * detached from it in onDestroyView. A listener is told onClosed each time the fragment resumes.
 */
package com.zalvino.nobelapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.views.RegionRatesFragModel;
import com.zalvino.nobelapp.views.RegionRatesFragLayout;

public class RegionRatesFragment extends Fragment {

    private RegionRatesListener listener;
    private RegionRatesFragLayout layout;
    private RegionRatesFragModel model;


    /**
     * Stores the country under the same "country" argument key that onCreate reads.
     */
    public static RegionRatesFragment newInstance(CountryObject country) {
        RegionRatesFragment fragment = new RegionRatesFragment();
        // Supply constructor arguments.
        Bundle args = new Bundle();
        args.putParcelable("country", country);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) listener.onClosed();
    }

    /**
     * Reuses the existing argument bundle, so other arguments are kept. The country reaches the
     * model only if onCreate runs afterwards, since onCreate is the only place the argument is
     * read.
     */
    public void setCountry(CountryObject country) {
        Bundle args;
        if (getArguments() != null) {
            args = getArguments();
        } else {
            args = new Bundle();
        }

        args.putParcelable("country", country);
        setArguments(args);
    }

    public void setListener(RegionRatesListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the presentation model if not yet created.
        if (model == null)
            model = new RegionRatesFragModel();

        // Configure model using arguments received during creation.
        Bundle args = getArguments();
        // A missing country argument leaves the model without a country instead of failing.
        if (args != null && args.containsKey("country"))
            model.setCountryObject((CountryObject) args.getParcelable("country"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (RegionRatesFragLayout) inflater.inflate(R.layout.fragment_region_rates, container, false);
        layout.setModel(model);
        return layout;
    }

    @Override
    public void onDestroyView() {
        // Unregister layout as a model listener.
        model.removeListener(layout);

        super.onDestroyView();
    }

    public interface RegionRatesListener {
        void onClosed();
    }
}
