/*
 * Shows a titleless dialog that holds an AutorechargeSumPickerLayout and returns the integer the
 * user picks. The currency symbol and the current value come from saved state when present, and
 * otherwise from the Builder's arguments. The inherited requestCode decides which resource array
 * fills the picker: 991 uses the threshold array and 992 uses the amount array. Picking a value
 * dismisses the dialog and sends the value back under EXTRA_RATE with RESULT_OK.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.views.settings.AutorechargeSumPickerModel;
import com.zalvino.nobelapp.views.settings.AutorechargeSumPickerLayout;

import androidx.fragment.app.DialogFragment;

public class AutorechargeSumDialog extends BaseDialogFragment {

    private static final String TAG = AutorechargeSumDialog.class.getSimpleName();

    private String symbol;
    /**
     * An int field, so it stays 0 when neither bundle holds KEY_CURRENT_VALUE.
     */
    private int currentValue;
    private AutorechargeSumPickerModel pickerModel;
    private AutorechargeSumPickerLayout.Listener viewListener = new AutorechargeSumPickerLayout.Listener() {
        @Override
        public void onBack() {
            dismiss();
        }

        @Override
        public void onSumSelected(int sum) {
            dismiss();
            Bundle b = new Bundle();
            // The key is the same whether the value came from the threshold array or the amount
            // array, so the caller tells them apart by its own request code.
            b.putInt("EXTRA_RATE", sum);
            sendResult(b, Activity.RESULT_OK);
        }
    };

    /**
     * Returns false only for a null bundle, which tells onCreateDialog to try the arguments. Keys
     * that are missing leave the field unchanged.
     */
    private boolean restoreArguments(Bundle arg) {
        if (arg == null) return false;
        if (arg.containsKey("KEY_SYMBOL"))
            symbol = arg.getString("KEY_SYMBOL");
        if (arg.containsKey("KEY_CURRENT_VALUE"))
            currentValue = arg.getInt("KEY_CURRENT_VALUE");
        return true;
    }

    private AutorechargeSumPickerLayout createPickerLayout() {
        // The root of this layout must be an AutorechargeSumPickerLayout, or the cast throws
        // ClassCastException.
        return (AutorechargeSumPickerLayout) View.inflate(getContext(), R.layout.activity_autorecharge_picker, null);
    }

    private void createModel() {
        pickerModel = new AutorechargeSumPickerModel();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both values so a recreated fragment restores them from savedInstanceState without
        // reading the arguments.
        outState.putString("KEY_SYMBOL", symbol);
        outState.putInt("KEY_CURRENT_VALUE", currentValue);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state wins. On first creation it is null and the Builder's arguments are read
        // instead.
        if (!restoreArguments(savedInstanceState)) restoreArguments(getArguments());
        final Context context = requireContext();
        Dialog dialog = new Dialog(new ContextThemeWrapper(context, R.style.dialog_theme95p));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Resources resources = context.getResources();
        // Both arrays are loaded on every creation, and the switch below uses at most one of them.
        final int[] rate = resources.getIntArray(R.array.autorecharge_array_threshold);
        final int[] amount = resources.getIntArray(R.array.autorecharge_array_amount);
        createModel();
        AutorechargeSumPickerLayout pickerLayout = createPickerLayout();
        pickerLayout.setViewListener(viewListener);
        dialog.setContentView(pickerLayout);
        pickerLayout.setModel(pickerModel);
        // The request code decides whether thresholds or amounts are offered
        switch (requestCode) {
            case 991:
                pickerModel.setData(rate, symbol, currentValue, true);
                break;
            case 992:
                pickerModel.setData(amount, symbol, currentValue, true);
                break;
        }
        return dialog;
    }

    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new AutorechargeSumDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        public Builder setCurrentValue(int currentValue) {
            dialogArgs.putInt("KEY_CURRENT_VALUE", currentValue);
            return this;
        }

        public Builder setSymbol(String symbol) {
            dialogArgs.putString("KEY_SYMBOL", symbol);
            return this;
        }
    }

}
