/*
 * Shows a titleless dialog that holds an AutorechargeAccountPickerLayout and returns the linked
 * account the user picks. The account list and the current value reach the fragment through the
 * Builder's arguments. onSaveInstanceState writes them back out, so onCreateDialog reads saved
 * state first and reads the arguments only when there is no saved state. The picker model is built
 * from the current value and attached to the layout, and then it receives the account list. The
 * layout's listener dismisses the dialog in both callbacks, and a selection also sends the account
 * back with RESULT_OK.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.views.settings.AutorechargeAccountPickerModel;
import com.zalvino.nobelapp.views.settings.AutorechargeAccountPickerLayout;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

public class AutorechargeAccountDialog extends BaseDialogFragment {

    private static final String TAG = AutorechargeAccountDialog.class.getSimpleName();

    /**
     * Stays null when neither bundle holds KEY_ACCOUNT_LIST, and onCreateDialog then shows the
     * empty view instead of a list.
     */
    private ArrayList<LinkedAccount> linkedAccounts;
    /**
     * Given to the picker model's constructor. It is null when neither bundle holds
     * KEY_CURRENT_VALUE.
     */
    private String currentValue;
    private AutorechargeAccountPickerModel pickerModel;
    /**
     * Going back only dismisses. Selecting an account dismisses and then reports the choice
     * through sendResult.
     */
    private AutorechargeAccountPickerLayout.AutorechargeListener viewListener = new AutorechargeAccountPickerLayout.AutorechargeListener() {
        @Override
        public void onBack() {
            dismiss();
        }

        @Override
        public void onAccountSelected(LinkedAccount account) {
            dismiss();
            Bundle b = new Bundle();
            // The caller reads the chosen account from the result bundle under EXTRA_ACCOUNT.
            b.putParcelable("EXTRA_ACCOUNT", account);
            sendResult(b, Activity.RESULT_OK);
        }
    };

    /**
     * Returns false only for a null bundle, which lets the caller fall back to the arguments. A
     * non-null bundle that lacks a key still returns true and leaves that field as it was.
     */
    private boolean restoreArguments(Bundle arg) {
        if (arg == null) return false;
        if (arg.containsKey("KEY_ACCOUNT_LIST"))
            linkedAccounts = arg.getParcelableArrayList("KEY_ACCOUNT_LIST");
        if (arg.containsKey("KEY_CURRENT_VALUE"))
            currentValue = arg.getString("KEY_CURRENT_VALUE");
        return true;
    }

    private AutorechargeAccountPickerLayout createPickerLayout() {
        // The root of this layout must be an AutorechargeAccountPickerLayout, or the cast throws
        // ClassCastException.
        AutorechargeAccountPickerLayout pickerLayout = (AutorechargeAccountPickerLayout) View.inflate(getContext(), R.layout.dialog_autorecharge_picker_dialog, null);
        TextView titleText = pickerLayout.findViewById(R.id.activity_free_credit_accounts_title);
        titleText.setText(R.string.autorecharge_message);
        return pickerLayout;
    }

    private void createModel(String currentValue) {
        pickerModel = new AutorechargeAccountPickerModel(currentValue);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the fields under the same keys that restoreArguments reads, so a recreated
        // fragment rebuilds the same list and value.
        outState.putParcelableArrayList("KEY_ACCOUNT_LIST", linkedAccounts);
        outState.putString("KEY_CURRENT_VALUE", currentValue);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On first creation savedInstanceState is null, so the first call returns false and the
        // Builder's arguments are read. After recreation the saved bundle is used instead.
        if (!restoreArguments(savedInstanceState)) restoreArguments(getArguments());
        final Context context = requireContext();
        Dialog dialog = new Dialog(new ContextThemeWrapper(context, R.style.dialog_theme95p));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The model must exist before the layout is created and attached, because setModel below
        // passes this field.
        createModel(currentValue);
        AutorechargeAccountPickerLayout pickerLayout = createPickerLayout();
        pickerLayout.setViewListener(viewListener);
        dialog.setContentView(pickerLayout);
        pickerLayout.setModel(pickerModel);
        // Only a null list shows the empty view. An empty but non-null list hides the empty view
        // and is still passed to the model.
        if (linkedAccounts != null) {
            pickerLayout.setEmptyVisibility(View.GONE);
            pickerModel.setLinkedAccountsList(linkedAccounts, true);
        }
        else {
            pickerLayout.setEmptyVisibility(View.VISIBLE);
        }
        return dialog;
    }

    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new AutorechargeAccountDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        /**
         * Uses the same keys that restoreArguments and onSaveInstanceState use.
         */
        public Builder setAccounts(ArrayList<LinkedAccount> accounts) {
            dialogArgs.putParcelableArrayList("KEY_ACCOUNT_LIST", accounts);
            return this;
        }

        public Builder setCurrentValue(String currentValue) {
            dialogArgs.putString("KEY_CURRENT_VALUE", currentValue);
            return this;
        }
    }

}
