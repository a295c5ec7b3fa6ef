package com.zalvino.nobelapp.financial.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.layouts.ResetPinLayout;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.UiHelper;

/**
 * Fragment for the Reset PIN screen. This will only
 * contain the layout of information to redirect the user to another page.
 */
public class ResetPinFragment extends FinancialBaseFragment {

    private ResetPinLayout resetPinLayout;

    private ResetListener resetListener = new ResetListener() {
        @Override
        public void onResetConfirmed() {
            UiHelper.hideKeyboard(l());
            if (getFlowCallback() != null) {
                Bundle bundle = r();
                getFlowCallback().restoreState(bundle);
            }
        }
    };

    public static ResetPinFragment newInstance(Bundle args) {
        ResetPinFragment fragment = new ResetPinFragment();
        if (args != null)
            fragment.t1(args);
        return fragment;
    }

    @Override
    public void N0(View view, Bundle savedInstanceState) {
        super.N0(view, savedInstanceState);
        resetPinLayout.setViewListener(resetListener);
    }

    @Override
    protected int getScreenId() {
        return 10000012;
    }

    @Override
    public void p0(Bundle savedInstanceState) {
        super.p0(savedInstanceState);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_reset_pin_info);
    }

    @Override
    public View t0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return resetPinLayout = (ResetPinLayout) inflater.inflate(R.layout.fragment_financial_reset_pin_layout, container, false);
    }

    @Override
    protected Bundle createStartArguments() {
        return null;
    }



    public interface ResetListener {

        /**
         * When the user confirms the reset of the PIN.
         */
        void onResetConfirmed();
    }
}
