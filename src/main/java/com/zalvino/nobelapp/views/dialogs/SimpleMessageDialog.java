/*
 * Supplies R.layout.dialog_simple through getLayoutId, and a builder that shows the dialog under a
 * fixed tag, so showIfAbsent allows one instance per fragment manager, with a setter that stores
 * message text under KEY_MESSAGE.
 */
package com.zalvino.nobelapp.views.dialogs;

import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;

public class SimpleMessageDialog extends SimpleDialog {

    private static final String TAG = SimpleMessageDialog.class.getSimpleName();

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_simple;
    }

    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new SimpleMessageDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }


        //stored under KEY_MESSAGE, separate from the base builder's message
        public Builder setMessageText(String msg) {
            dialogArgs.putString("KEY_MESSAGE", msg);
            return this;
        }
    }

}
