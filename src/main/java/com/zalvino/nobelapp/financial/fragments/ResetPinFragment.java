/*
 * Shows a reset-PIN information screen whose only action, through ResetListener, hides the
 * keyboard and hands this fragment's arguments back to the flow with restoreState. The listener is
 * attached in onViewCreated to the layout kept from onCreateView.
 */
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
            UiHelper.hideKeyboard(getActivity());
            // When there is no flow callback, a confirmation only hides the keyboard.
            if (getFlowCallback() != null) {
                Bundle bundle = getArguments();
                getFlowCallback().restoreState(bundle);
            }
        }
    };

    public static ResetPinFragment newInstance(Bundle args) {
        ResetPinFragment fragment = new ResetPinFragment();
        // Arguments are attached only when they are non-null; otherwise restoreState later
        // receives null.
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetPinLayout.setViewListener(resetListener);
    }

    @Override
    protected int getScreenId() {
        return 10000012;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_reset_pin_info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return resetPinLayout = (ResetPinLayout) inflater.inflate(R.layout.fragment_financial_reset_pin_layout, container, false);
    }

    @Override
    protected Bundle createStartArguments() {
        // Returns null, so no start arguments are supplied for this screen.
        return null;
    }



    public interface ResetListener {

        /**
         * When the user confirms the reset of the PIN.
         */
        void onResetConfirmed();
    }
}
