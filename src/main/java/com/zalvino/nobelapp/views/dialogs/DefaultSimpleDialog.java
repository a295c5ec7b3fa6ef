/*
 * A SimpleDialog whose Builder creates this class and tags the fragment with its own simple name.
 * It uses the same dialog_simple layout as the parent's default.
 */
package com.zalvino.nobelapp.views.dialogs;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;

public class DefaultSimpleDialog extends SimpleDialog {

    private static final String TAG = DefaultSimpleDialog.class.getSimpleName();

    /**
     * Returns the same resource as the inherited getLayoutId, so the view and the IDs that
     * SimpleDialog looks up stay unchanged.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.dialog_simple;
    }

    public static class Builder extends BaseDialogFragment.Builder {
        @Override
        protected DialogFragment newDialog() {
            return new DefaultSimpleDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }
    }

}
