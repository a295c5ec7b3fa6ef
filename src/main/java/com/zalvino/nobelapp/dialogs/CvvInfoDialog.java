/*
 * Shows a static informational layout about the security code in a titleless themed dialog. Back
 * presses and outside taps are disabled, so the close button is the only way out, and nothing is
 * sent back to the caller.
 */
package com.zalvino.nobelapp.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;

public class CvvInfoDialog extends BaseDialogFragment {

    private static final String TAG = CvvInfoDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(new ContextThemeWrapper(requireActivity(), R.style.dialog_theme95p));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.cvv_dialog);

        TextView closeButton = (TextView) dialog.findViewById(R.id.btn_close);
        // Plain dismissal with no result, unlike the entry dialog, which calls sendResult.
        closeButton.setOnClickListener(view -> dialog.dismiss());

        return dialog;
    }


    public static class Builder extends BaseDialogFragment.Builder {


        @Override
        protected DialogFragment newDialog() {
            return new CvvInfoDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

    }
}
