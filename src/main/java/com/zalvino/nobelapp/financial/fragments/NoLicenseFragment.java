/*
 * Shows a title and message from a NoLicenseError stored in the arguments under KEY_HAS_LICENSE,
 * and its continue button closes the hosting activity. Creating the fragment logs a view event
 * with Analytics.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.NoLicenseError;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.DebugLog;

/**
 * A Fragment for no license display
 *
 */
public class NoLicenseFragment extends FinancialBaseFragment {
    /**
     * Generate a new instance of {@link NoLicenseFragment}
     *
     * @return generated instance
     */
    public static NoLicenseFragment newInstance(Bundle bundle) {
        NoLicenseFragment fragment = new NoLicenseFragment();
        // With a null bundle no arguments are set, and onViewCreated then logs that they are
        // missing.
        if (bundle != null)
          fragment.setArguments(bundle);
        return fragment;
    }

    private void onContinueClicked(View view) {
        Activity activity = requireActivity();
        // Finishes the whole host activity rather than just leaving this fragment.
        activity.finish();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView btnContinue = (TextView) view.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this::onContinueClicked);
        Bundle args = getArguments();
        // When the key is present but the stored value is null, nothing is logged and the layout's
        // default texts remain.
        if (args != null && args.containsKey("KEY_HAS_LICENSE")) {
            NoLicenseError noLicenseError = args.getParcelable("KEY_HAS_LICENSE");
            if (noLicenseError != null) {
                title.setText(noLicenseError.getLicenseTitle());
            message.setText(noLicenseError.getLicenseMessage());
            }
        } else {
            DebugLog.log("NoLicenseFragment args null");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics analytics = Analytics.getInstance();
        analytics.logViewItemByResource(R.string.ganalytics_no_license);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_financial_no_license, container, false);
    }

    @Override
    protected Bundle createStartArguments() {
        // The fragment gives no start arguments to its base class.
        return null;
    }

    @Override
    protected int getScreenId() {
        return 10000015;
    }
}
