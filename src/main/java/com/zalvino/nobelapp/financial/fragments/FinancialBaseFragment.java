/*
 * Shared support for the financial screens: static helpers for the network check and error
 * dialogs, plus per-fragment access to the host flow. getFlowCallback finds the PageHost by
 * casting the activity when it is one of two known activity types and caches it; setFlowCallback
 * can also set it directly. Subclasses supply a screen id and optional start arguments. The id is
 * used on state save to store those arguments with the host, and on destroy to ask the host to
 * show that page. A flow key from the activity intent separates send, request and other flows.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.FeeReservation;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;

import java.util.ArrayList;

public abstract class FinancialBaseFragment extends BaseCallFragment {
    private PageHost flowCallback;

    /**
     * Returns true when AppState reports a connection; otherwise it shows the no-internet dialog
     * on the given activity and returns false, so callers only branch on the result.
     */
    public static boolean checkConnectivity(FragmentActivity context) {
        if (AppState.isNetworkConnected()) {
            return true;
        }
        UiHelper.showNoInternetDialog(context);
        return false;
    }

    public static void showFragmentError(Fragment fragment, int title, String message, int requestCode) {
        // A null fragment gives a null activity, which makes showErrorDialog return without
        // showing anything.
        FragmentActivity context = fragment != null ? fragment.requireActivity() : null;
        showErrorDialog(context, fragment, title, message, requestCode, false);
    }

    public static void showActivityError(FragmentActivity activity, int title, String message, int requestCode) {
        showErrorDialog(activity, null, title, message, requestCode, false);
    }

    public static void showErrorDialog(FragmentActivity activity, Fragment fragment, int title, String message, int requestCode, boolean finishActivity) {
        // No dialog is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing())
            return;
        // -1 selects the default title gen_error.
        if (title == -1)
            title = R.string.gen_error;
        SimpleDialog.Builder builder = new SimpleDialog.Builder();
        builder.setFinishActivity(finishActivity);
        builder.setTitle(activity.getString(title));
        builder.setMessage(message);
        builder.setPositiveButtonRes(R.string.gen_ok);
        builder.setRequestCode(requestCode);
        builder.showDialog(activity, fragment);
    }

    public static void showErrorMessage(FragmentActivity activity, String error, int requestCode) {
        showActivityError(activity, -1, error, requestCode);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Bundle startArguments = createStartArguments();
        // Nothing is saved when a subclass returns null, as the bank, card and web fragments do.
        if (startArguments != null)
            getFlowCallback().saveBundle(getScreenId(), startArguments);
    }

    /**
     * Relabels every field of app type -1 with the string resource in ACTION_BTN_TEXT; a missing
     * key or a value of -1 leaves the labels unchanged.
     */
    protected void setActionButtonLabel(ArrayList<DynamicField> list) {
        if (getArguments() == null || !getArguments().containsKey("ACTION_BTN_TEXT"))
            return;
        int actionBtnText = getArguments().getInt("ACTION_BTN_TEXT", -1);
        if (actionBtnText == -1)
            return;
        for (DynamicField dynamicField : list) {
            if (dynamicField.getAppType() == -1)
                dynamicField.setLabel(getString(actionBtnText));
        }
    }

    protected boolean checkNetwork() {
        return checkConnectivity(getActivity());
    }

    protected abstract Bundle createStartArguments();

    protected abstract int getScreenId();

    protected int getFlowKey() {
        // Defaults to 100 when there is no intent or no FLOW_KEY extra; isSendFlow and
        // isRequestFlow compare the key with 101 and 104, and any other key counts as another
        // flow.
        return requireActivity().getIntent() != null ? requireActivity().getIntent().getIntExtra("FLOW_KEY", 100) : 100;
    }

    protected PageHost getFlowCallback() {
        FragmentActivity context = getActivity();
        // Resolved once and cached. If the activity is neither type, the result stays null unless
        // setFlowCallback supplied one.
        if (flowCallback == null && context != null) {
            if (context instanceof SendMoneyActivity) {
                flowCallback = (SendMoneyActivity) context;
                ((SendMoneyActivity) context).asView();
            } else if (context instanceof SendMoneyActivityResult) {
                flowCallback = (SendMoneyActivityResult) context;
                ((SendMoneyActivityResult) context).getHost();
            }
        }
        return flowCallback;
    }

    protected boolean isSendFlow() {
        return getFlowKey() == 101;
    }

    protected boolean isRequestFlow() {
        return getFlowKey() == 104;
    }

    public boolean checkTransferAllowed(TransactionWithLimits transactionWithLimits, int requestCode) {
        boolean transferAllowed;
        // A missing transaction or transfer is never allowed.
        if (transactionWithLimits == null || transactionWithLimits.getTransfer() == null)
            return false;
        Transfer transfer = transactionWithLimits.getTransfer();
        FeeReservation feeReservation = transfer.getFeeReservation();
        // An expired fee reservation shows the reservation_expired dialog and refuses the
        // transfer.
        if (feeReservation != null && feeReservation.isExpired()) {
            String message = NobelAppApplication.getInstance().getString(R.string.reservation_expired);
            showFragmentError(self, -1, message, requestCode);
            return false;
        }
        // Otherwise the transfer is allowed only with no recorded failures; for example, a failure
        // count of 1 returns false without any dialog.
        if (transfer.getFailureCount() > 0) {
            transferAllowed = false;
        } else {
            transferAllowed = true;
        }
        return transferAllowed;
    }

    public void setFlowCallback(PageHost flowCallback) {
        this.flowCallback = flowCallback;
    }

    protected boolean isOtherFlow() {
        return !isSendFlow() && !isRequestFlow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the host to show this screen's page by its id when the fragment is destroyed.
        getFlowCallback().showPage(getScreenId());
    }
}
