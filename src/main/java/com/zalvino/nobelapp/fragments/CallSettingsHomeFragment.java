/*
 * Drives a call-settings home screen with two toggles, mobile data and access number, backed by a
 * CallSettingsHomeFragModel and the booleans "mobile_data_bool" and "access_number_bool".
 * onViewCreated loads both prefs into the model before handing the model to the layout. After
 * that, toggle events from the layout update the model and write the prefs. Turning the access
 * number on while none is set asks the listener for a number instead of saving the pref. On each
 * resume an enabled toggle with no number is switched back off.
 */
package com.zalvino.nobelapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.pojos.views.CallSettingsHomeFragModel;
import com.zalvino.nobelapp.views.CallSettingsHomeFragLayout;

public class CallSettingsHomeFragment extends Fragment {
    private CallSettingsHomeFragLayout homeLayout;
    private CallSettingsHomeFragModel model = new CallSettingsHomeFragModel();
    private FragmentActivity activity;
    private HomeListener listener;
    private CallSettingsHomeFragLayout.HomeFragListener layoutListener =
            new CallSettingsHomeFragLayout.HomeFragListener() {
                @Override
                public void onMobileDataToggled(boolean enabled) {
                    // Saved before the model is updated; the pref is what onViewCreated reads
                    // back, with a default of true.
                    PrefsUtil.putBooleanPref(activity, "mobile_data_bool", enabled);
                    model.setMobileDataEnabled(enabled, false);
                }

                @Override
                public void onAccessNumberToggled(boolean enabled) {
                    model.setAccessNumberEnabled(enabled, false);

                    // If no access number set and view enabled, ask for a number
                    if (enabled && model.getAccessNumber() == null) {
                        if (listener != null) {
                            listener.onAccessNumberRequired();
                        }
                    } else {
                        PrefsUtil.putBooleanPref(activity, "access_number_bool", enabled);
                    }
                }

                @Override
                public void onNumberChangeRequested() {
                    // Uses the same callback as an enable with no number set, so the host handles
                    // both through one path.
                    if (listener != null) {
                        listener.onAccessNumberRequired();
                    }
                }
            };

    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            // Called on every resume, not only the first.
            listener.onOpened();
        }

        // Access number enabled but none set: disable it
        if (model.getAccessNumber() == null && model.isAccessNumberEnabled()) {
            model.setAccessNumberEnabled(false, true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for the pref writes in layoutListener, which use it as their Context.
        activity = requireActivity();

        homeLayout.setViewListener(layoutListener);

        // Access number defaults to off and mobile data to on when no pref has been saved yet.
        model.setAccessNumberEnabled(isAccessNumberEnabled(), false);

        boolean mobileDataEnabled = PrefsUtil.getBooleanPref(
                NobelAppApplication.getInstance(), "mobile_data_bool", true);

        model.setMobileDataEnabled(mobileDataEnabled, false);

        // The model is filled before it is attached, so the layout sees the stored values as soon
        // as it binds.
        homeLayout.setModel(model);
    }

    public boolean isAccessNumberEnabled() {
        return PrefsUtil.getBooleanPref(
                NobelAppApplication.getInstance(), "access_number_bool", false);
    }

    public void setAccessNumber(AccessNumber accessNumber) {
        // Called by the host once a number is chosen; it lets onAccessNumberToggled save the pref
        // and stops onResume from forcing the toggle off.
        model.setAccessNumber(accessNumber);
    }

    public void setListener(HomeListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        homeLayout = (CallSettingsHomeFragLayout)
                inflater.inflate(R.layout.fragment_call_settings_home, container, false);
        return homeLayout;
    }

    @Override
    public void onDestroyView() {
        model.removeListener(homeLayout);
        super.onDestroyView();
    }

    public interface HomeListener {
        void onOpened();

        void onAccessNumberRequired();
    }
}
