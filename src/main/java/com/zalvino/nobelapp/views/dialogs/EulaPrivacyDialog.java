/*
 * Asks the user to choose a region and then opens the EULA or privacy help page for that region.
 * showEulaPrivacyDialog builds the dialog, with Europe on the positive button and USA on the
 * negative button. Each button first runs SimpleDialog's handling and then passes a region code,
 * together with the stored which value, to UiHelper.showHelpPage.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;

public class EulaPrivacyDialog extends SimpleDialog {

    private static final String TAG = SimpleMessageDialog.class.getSimpleName();

    private void saveRegion(String region) {
        Bundle args = getArguments();
        // Reads the which value that setWhich stored, passing -1 as the fallback for a missing
        // key.
        int which = AppUtils.getIntExtra(args, "KEY_WHICH", -1);
        UiHelper.showHelpPage(requireActivity(), which, region);
    }

    public static void showEulaPrivacyDialog(AppCompatActivity activity, int which) {
        // A which value of 2 selects the EULA title, and any other value, such as 1, selects the
        // privacy title. The value itself is also stored so that saveRegion can pass it on.
        int title = which == 2 ? R.string.settings_help_eula : R.string.settings_help_privacy;
        EulaPrivacyDialog.Builder dialogBuilder = new EulaPrivacyDialog.Builder();
        dialogBuilder.setWhich(which);
        dialogBuilder.setTitleRes(title);
        dialogBuilder.setMessageRes(R.string.region_info);
        dialogBuilder.setPositiveButtonRes(R.string.europe);
        dialogBuilder.setNegativeButtonRes(R.string.usa);
        dialogBuilder.setCancelable(true);
        dialogBuilder.show(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // negativeButton is the protected field that SimpleDialog.onCreateDialog fills, so this
        // line must come after the super call.
        negativeButton.setTextColor(getResources().getColorStateList(R.color.sel_text_orange_fade));
        return dialog;
    }

    @Override
    protected void dismissWithNegative() {
        // The parent's negative handling runs first, and then the help page opens with the US
        // region code.
        super.dismissWithNegative();
        saveRegion("NFP_US");
    }

    @Override
    protected void dismissWithPositive() {
        // The parent's positive handling runs first; it finishes the activity when the finish flag
        // is set. Then the help page opens with the EEA region code.
        super.dismissWithPositive();
        saveRegion("NFP_EEA");
    }

    public static class Builder extends BaseDialogFragment.Builder {
        @Override
        protected DialogFragment newDialog() {
            return new EulaPrivacyDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        public Builder setWhich(int which) {
            dialogArgs.putInt("KEY_WHICH", which);
            return this;
        }

    }

}
