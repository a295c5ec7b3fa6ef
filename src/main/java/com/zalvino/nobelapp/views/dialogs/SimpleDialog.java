/*
 * A two-button dialog whose layout is chosen by getLayoutId, and subclasses can override that
 * method. It looks up the title, message and button views by the dialog_simple IDs and keeps them
 * in protected fields for subclasses. One extra option, finishActivity, comes from the arguments
 * or from saved state. When it is set, the positive action finishes the host activity instead of
 * running the base positive handling.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;

public class SimpleDialog extends BaseDialogFragment {

    /**
     * False by default. When true, the positive button finishes the activity and skips the base
     * positive handling.
     */
    private boolean finishActivity;

    /**
     * These fields are null until onCreateDialog runs. Subclasses such as EulaPrivacyDialog use
     * them after calling super.onCreateDialog.
     */
    protected TextView messageView;
    protected TextView titleView;
    protected TextView positiveButton;
    protected TextView negativeButton;
    protected View rootView;

    /**
     * Returns false only for a null bundle, which signals the caller to try the arguments. A
     * missing key leaves finishActivity unchanged.
     */
    private boolean restoreArguments(Bundle args) {
        if (args == null) {
            return false;
        }
        if (args.containsKey("KEY_FINISH_ACTIVITY"))
            finishActivity = args.getBoolean("KEY_FINISH_ACTIVITY");
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag so a recreated fragment keeps the same behaviour for the positive button.
        outState.putBoolean("KEY_FINISH_ACTIVITY", finishActivity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state is read first; on first creation it is null and the Builder's arguments are
        // read instead.
        if (!restoreArguments(savedInstanceState)) restoreArguments(getArguments());
        // Any layout returned by getLayoutId must contain the four dialog_simple IDs, or the
        // matching fields will be null.
        rootView = LayoutInflater.from(requireContext()).inflate(getLayoutId(), null, false);
        titleView = rootView.findViewById(R.id.dialog_simple_title_text_view);
        messageView = rootView.findViewById(R.id.dialog_simple_message_text_view);
        positiveButton = rootView.findViewById(R.id.dialog_simple_positive_button);
        negativeButton = rootView.findViewById(R.id.dialog_simple_negative_button);
        return createDialog(rootView, titleView, messageView, positiveButton, negativeButton);
    }

    @Override
    protected void dismissWithPositive() {
        // The two branches are exclusive. When the flag is true, super.dismissWithPositive is
        // never called.
        if (finishActivity) {
            requireActivity().finish();
        } else {
            super.dismissWithPositive();
        }
    }

    /**
     * The hook for subclasses to choose a different layout that has the same view IDs.
     */
    protected int getLayoutId() {
        return R.layout.dialog_simple;
    }

    public static class Builder extends BaseDialogFragment.Builder {
        @Override
        protected DialogFragment newDialog() {
            return new SimpleDialog();
        }

        /**
         * Sets the key that restoreArguments reads.
         */
        public Builder setFinishActivity(boolean finishActivity) {
            dialogArgs.putBoolean("KEY_FINISH_ACTIVITY", finishActivity);
            return this;
        }
    }
}
