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


    public static RegionRatesFragment newInstance(CountryObject country) {
        RegionRatesFragment fragment = new RegionRatesFragment();
        // Supply constructor arguments.
        Bundle args = new Bundle();
        args.putParcelable("country", country);
        fragment.t1(args);
        return fragment;
    }

    @Override
    public void J0() {
        super.J0();

        if (listener != null) listener.onClosed();
    }

    public void setCountry(CountryObject country) {
        Bundle args;
        if (r() != null) {
            args = r();
        } else {
            args = new Bundle();
        }

        args.putParcelable("country", country);
        t1(args);
    }

    public void setListener(RegionRatesListener listener) {
        this.listener = listener;
    }

    @Override
    public void p0(Bundle savedInstanceState) {
        super.p0(savedInstanceState);

        // Create the presentation model if not yet created.
        if (model == null)
            model = new RegionRatesFragModel();

        // Configure model using arguments received during creation.
        Bundle args = r();
        if (args != null && args.containsKey("country"))
            model.setCountryObject((CountryObject) args.getParcelable("country"));
    }

    @Override
    public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (RegionRatesFragLayout) inflater.inflate(R.layout.fragment_region_rates, container, false);
        layout.setModel(model);
        return layout;
    }

    @Override
    public void w0() {
        // Unregister layout as a model listener.
        model.removeListener(layout);

        super.w0();
    }

    public interface RegionRatesListener {
        void onClosed();
    }
}
