/*
 * Provides a dialog fragment whose look, text and result routing all come from an arguments Bundle
 * that the nested Builder fills in. The Builder writes keys into dialogArgs, attaches them to a
 * new instance from newDialog and shows it under a tag, skipping the show when a fragment with
 * that tag already exists. onCreate copies the keys into fields, subclasses call createDialog from
 * onCreateDialog to bind the title, message and buttons, and onStart applies cancel and window
 * settings. A button press ends in sendResult, which hands the request code, result code and a
 * Bundle to the parent fragment or to a BaseActivity host, then dismisses.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.util.AppUtils;

public class BaseDialogFragment extends DialogFragment {

    private boolean fullScreen = false;
    /**
     * Defaults to true, matching the default read in restoreArguments, so the window background is
     * replaced unless the builder turns it off.
     */
    private boolean hasTransparentBackground = true;
    private boolean dismissOnTouchOutside = false;
    private boolean cancelable = false;

    protected String dialogTitle;
    /**
     * -1 marks a resource id as unset here and in the other *Res fields; createDialog hides a view
     * whose id is still -1.
     */
    protected int dialogTitleRes = -1;
    protected String dialogMessage;
    private int dialogMessageRes = -1;

    protected int positiveButtonRes = -1;
    protected int negativeButtonRes = -1;

    /**
     * Stays -1 unless the builder set one; with -1, sendResult only dismisses and delivers
     * nothing.
     */
    protected int requestCode = -1;

    /**
     * Copies every builder key into the fields, and returns false leaving the defaults when there
     * are no arguments. Keys missing from a non-null Bundle fall back to the getter defaults:
     * false for flags, null for strings and -1 for ids, except the background flag, which falls
     * back to true.
     */
    private boolean restoreArguments(Bundle args) {
        if (args == null) {
            return false;
        }

        hasTransparentBackground = args.getBoolean("KEY_HAS_TRANSPARENT_BACKGROUND", true);
        dismissOnTouchOutside = args.getBoolean("KEY_DISMISS_DIALOG_ON_TOUCH_OUTSIDE");
        cancelable = args.getBoolean("KEY_CANCELABLE");
        dialogMessage = args.getString("KEY_DIALOG_MESSAGE_STR");
        dialogTitle = args.getString("KEY_DIALOG_TITLE_STR");

        dialogMessageRes = args.getInt("KEY_DIALOG_MESSAGE_INT", -1);
        dialogTitleRes = args.getInt("KEY_DIALOG_TITLE_INT", -1);

        positiveButtonRes = args.getInt("KEY_POSITIVE_BUTTON_RES", -1);
        negativeButtonRes = args.getInt("KEY_NEGATIVE_BUTTON_RES", -1);

        fullScreen = args.getBoolean("KEY_FULL_SCREEN");

        requestCode = args.getInt("KEY_REQUEST_CODE", -1);

        return true;
    }

    /**
     * The button handlers delegate to the dismissWith methods, so a subclass can change what a
     * press does by overriding those without rebinding listeners.
     */
    private void onPositiveButtonClick(View v) {
        dismissWithPositive();
    }

    private void onNegativeButtonClick(View v) {
        dismissWithNegative();
    }

    /**
     * Runs on every start, so the cancel and touch-outside rules and the window settings are
     * reapplied each time the dialog returns to the foreground. It returns early when no dialog or
     * window exists, leaving the later settings unapplied.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        dialog.setCancelable(cancelable);

        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        // Replaces the default window background only when requested; otherwise the platform's
        // dialog background stays.
        if (hasTransparentBackground) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Full screen both hides the status bar through FLAG_FULLSCREEN and stretches the window
        // to match the screen in both directions.
        if (fullScreen) {
            setStyle(STYLE_NORMAL, R.style.ThemeDialogFullScreen);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );

            window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
        }

    }

    /**
     * A non-blank literal title wins over a resource id, e.g. title "Hi" with dialogTitleRes also
     * set returns "Hi". Returns null when neither is set, which createDialog treats as a signal to
     * hide the title view.
     */
    protected String resolveTitle() {
        if (!AppUtils.isBlank(dialogTitle)) {
            return dialogTitle;
        } else if (dialogTitleRes != -1) {
            return requireContext().getString(dialogTitleRes);
        } else {
            return null;
        }
    }

    /**
     * Binds the subclass layout's optional views from the restored fields and wraps the layout in
     * an AlertDialog. Any view passed as null is skipped, so a subclass can leave out parts such
     * as the negative button.
     */
    protected Dialog createDialog(View dialogView,
                                  TextView textViewTitle,
                                  TextView textViewMessage,
                                  TextView textViewPositiveButton,
                                  TextView textViewNegativeButton) {
        if (dialogView == null) {
            return onCreateDialog(getArguments());
        }

        if (textViewTitle != null) {
            String title = resolveTitle();
            if (!AppUtils.isBlank(title)) {
                textViewTitle.setText(title);
            } else {
                textViewTitle.setVisibility(View.GONE);
            }
        }

        if (textViewMessage != null) {
            // Same precedence as the title: non-blank text first, then the resource id, else the
            // view is hidden.
            if (!AppUtils.isBlank(dialogMessage)) {
                textViewMessage.setText(dialogMessage);
            } else if (dialogMessageRes != -1) {
                textViewMessage.setText(dialogMessageRes);
            } else {
                textViewMessage.setVisibility(TextView.GONE);
            }
        }

        if (textViewPositiveButton != null) {
            //set the positive / confirm button
            if (positiveButtonRes != -1) {
                textViewPositiveButton.setOnClickListener((v) -> onPositiveButtonClick(v));
                textViewPositiveButton.setText(positiveButtonRes);
                textViewPositiveButton.setVisibility(TextView.VISIBLE);
            } else {
                //if not defined then simply hide it
                textViewPositiveButton.setVisibility(TextView.GONE);
            }
        }

        if (textViewNegativeButton != null) {
            if (negativeButtonRes != -1) {
                textViewNegativeButton.setOnClickListener((v) -> onNegativeButtonClick(v));
                textViewNegativeButton.setText(negativeButtonRes);
                textViewNegativeButton.setVisibility(TextView.VISIBLE);
            } else {
                textViewNegativeButton.setVisibility(TextView.GONE);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        // The layout supplies its own title view, so the window's title bar is removed;
        // requestWindowFeature has to run before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Uses 0 here and -1 in dismissWithPositive, the same values as Activity.RESULT_CANCELED and
     * RESULT_OK, and passes the dialog's own arguments as the result Bundle.
     */
    protected void dismissWithNegative() {
        sendResult(getArguments(), 0);
    }

    protected void dismissWithPositive() {
        sendResult(getArguments(), -1);
    }

    /**
     * Delivers only when a request code was set. A parent fragment receives the Bundle wrapped in
     * an Intent under KEY_BUNDLE_RESULT, while a BaseActivity host receives the Bundle directly;
     * any other host gets nothing. The dialog is dismissed in every case.
     */
    protected void sendResult(Bundle bundle, int resultCode) {
        if (requestCode != -1) {
            // shown in the host fragment's child manager: the host is the parent
            Fragment targetFragment = getParentFragment();
            if (targetFragment != null) {
                Intent data = new Intent();
                data.putExtra("KEY_BUNDLE_RESULT", bundle);

                targetFragment.onActivityResult(requestCode, resultCode, data);
            } else if (requireActivity() instanceof BaseActivity) {
                ((BaseActivity) requireActivity()).dispatchActivityResult(requestCode, resultCode, bundle);
            }
        }

        dismiss();
    }

    /**
     * Restores the fields before onCreateDialog runs, so createDialog sees the builder's values;
     * reading getArguments rather than saved state works because fragment arguments survive
     * recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreArguments(getArguments());
    }

    /**
     * Collects the dialog's options in dialogArgs through chained setters; subclasses supply the
     * concrete dialog via newDialog and may pin the tag by overriding getTag. The same Bundle
     * instance is handed to every dialog this builder shows.
     */
    public static abstract class Builder {

        protected abstract DialogFragment newDialog();

        protected Bundle dialogArgs = new Bundle();

        /**
         * Uses the fragment's child manager when a fragment is given, which makes that fragment
         * the parent sendResult reports to, else the activity's support manager. A dialog is
         * created and shown only when no fragment with the same tag is already in that manager, so
         * repeated calls do not stack copies.
         */
        private void showIfAbsent(Fragment fragment, FragmentActivity activity, Boolean ready) {
            String tag = getTag();
            FragmentManager fm = null;
            if (fragment != null) {
                fm = fragment.getChildFragmentManager();
            } else {
                fm = activity.getSupportFragmentManager();
            }

            if (fm == null) {
                return;
            }

            DialogFragment dlgFragment = (DialogFragment) fm.findFragmentByTag(tag);
            if (dlgFragment == null) {
                DialogFragment df = newDialog();
                df.setArguments(dialogArgs);

                df.show(fm, tag);
            }
        }

        /**
         * Generates a tag from the current time when none was set and stores it back with setTag,
         * so later calls on this builder return the same tag; e.g. a millisecond count of 12345
         * gives "12345" on this and every later call.
         */
        protected String getTag() {
            String tag = dialogArgs.getString("KEY_TAG", null);
            if (AppUtils.isBlank(tag)) {
                //generate a default tag
                tag = String.valueOf(System.currentTimeMillis());
                setTag(tag);
            }

            return tag;
        }

        public Builder setCancelable(boolean cancelable) {
            dialogArgs.putBoolean("KEY_CANCELABLE", cancelable);
            return this;
        }

        public Builder setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
            dialogArgs.putBoolean("KEY_DISMISS_DIALOG_ON_TOUCH_OUTSIDE", dismissOnTouchOutside);
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            dialogArgs.putBoolean("KEY_FULL_SCREEN", fullScreen);
            return this;
        }

        public Builder setTransparentBackground(boolean hasTransparentBg) {
            dialogArgs.putBoolean("KEY_HAS_TRANSPARENT_BACKGROUND", hasTransparentBg);
            return this;
        }

        /**
         * Message and title each have a resource setter and a text setter; when both are set, the
         * text wins if it is not blank.
         */
        public Builder setMessageRes(int resId) {
            dialogArgs.putInt("KEY_DIALOG_MESSAGE_INT", resId);
            return this;
        }

        public Builder setMessage(String msg) {
            dialogArgs.putString("KEY_DIALOG_MESSAGE_STR", msg);
            return this;
        }

        public Builder setNegativeButtonRes(int negativeButtonRes) {
            dialogArgs.putInt("KEY_NEGATIVE_BUTTON_RES", negativeButtonRes);
            return this;
        }

        public Builder setPositiveButtonRes(int positiveButtonRes) {
            dialogArgs.putInt("KEY_POSITIVE_BUTTON_RES", positiveButtonRes);
            return this;
        }

        /**
         * Without a request code the dialog's buttons only dismiss; see sendResult.
         */
        public Builder setRequestCode(int requestCode) {
            dialogArgs.putInt("KEY_REQUEST_CODE", requestCode);
            return this;
        }

        /**
         * Read only by the base getTag; the shown dialog builders override getTag with their own
         * constant and ignore this value.
         */
        public Builder setTag(String tag) {
            dialogArgs.putString("KEY_TAG", tag);
            return this;
        }

        public Builder setTitleRes(int resId) {
            dialogArgs.putInt("KEY_DIALOG_TITLE_INT", resId);
            return this;
        }

        public Builder setTitle(String title) {
            dialogArgs.putString("KEY_DIALOG_TITLE_STR", title);
            return this;
        }

        /**
         * Shows the dialog for the fragment when one is given (its result goes to that fragment), else for the activity.
         */
        public void showWithTarget(FragmentActivity activity, Fragment fragment) {
            // Passing activity as null when a fragment is present makes showIfAbsent use the
            // fragment's child manager.
            showDialog(fragment == null ? activity : null, fragment);
        }

        public void show(Fragment fragment) {
            showDialog(null, fragment);
        }

        public void show(FragmentActivity activity) {
            showDialog(activity, null);
        }

        /**
         * Defers the show through LiveData: the observer receives the value only once the owner is
         * at least started, and is removed when the owner is destroyed, so showing waits for a
         * started owner and is dropped for a destroyed one.
         */
        public void showDialog(FragmentActivity activity, Fragment fragment) {

            if (activity == null && fragment == null) {
                throw new IllegalArgumentException("BaseDialog you must pass either activity or fragment instance");
            }

            //make the observer follow the lifecycle of the passed activity or fragment
            LifecycleOwner lifecycleOwner = fragment != null ? fragment : activity;

            MutableLiveData<Boolean> liveData = new MutableLiveData<>();
            liveData.observe(lifecycleOwner, (dbReady) -> {
                showIfAbsent(fragment, activity, dbReady);
            });

            // When the owner is already started, setValue delivers synchronously and the show is
            // requested before showDialog returns; otherwise delivery waits for the start.
            liveData.setValue(true);
        }

    }

}
