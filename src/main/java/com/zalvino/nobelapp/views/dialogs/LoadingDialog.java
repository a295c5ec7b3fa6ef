/*
 * Builds a non-cancelable, title-less progress dialog with a title, a message and a progress bar.
 * It is laid out centered and nearly screen-wide on a transparent window background. Callers use
 * the static showDefault or showIfActive, which construct, show and return the dialog, and
 * dismissQuietly, which closes it without the caller checking its state. Back presses are passed
 * on only while dismissable is true.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;

public class LoadingDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView titleView;
    private TextView messageView;

    private String title;
    private String message;
    /**
     * Starts true and is set only by the private setter, which initViews calls with this same
     * value.
     */
    private boolean dismissable = true;

    /**
     * title and message must be assigned before initViews, because initViews writes them into the
     * views.
     */
    private LoadingDialog(Context context, String title, String message, boolean indeterminate) {
        super(context);
        this.title = title;
        this.message = message;

        initViews();

        progressBar.setIndeterminate(indeterminate);
    }

    private void initViews() {
        setDismissable(dismissable);

        // Must come before setContentView, since Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_loading);

        progressBar = findViewById(R.id.loading_dialog_progress);

        titleView = findViewById(R.id.dialog_loading_title);

        messageView = findViewById(R.id.loading_dialog_message);
        setTitleText(title);
        setMessageText(message);

        Window window = getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Screen width minus a 12 dp margin on each side, e.g. 1080 - 2 × 36 = 1008 px when 12
            // dp converts to 36 px.
            params.width = UiHelper.getScreenSize().x - AppUtils.dpToPixels(12) * 2;
            window.setAttributes(params);
            // Replaces the default dialog background with a transparent one, so the window shows
            // only the inflated layout.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Does nothing when given null or a dialog that is not showing.
     */
    public static void dismissQuietly(LoadingDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isDismissable() {
        return this.dismissable;
    }

    private void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    private static LoadingDialog createAndShow(Context context, String title, String message, boolean indeterminate) {
        LoadingDialog loadingDialog = new LoadingDialog(context, title, message, indeterminate);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        return loadingDialog;
    }

    public static LoadingDialog showIfActive(Activity activity) {
        // Returns null for a missing or finishing activity, so callers must handle a null dialog.
        return (activity != null && !activity.isFinishing()) ? showDefault(activity) : null;
    }

    public static LoadingDialog showDefault(Context context) {
        return createAndShow(context, context.getString(R.string.gen_progress_please_wait), context.getString(R.string.phone_number_validation_progress_dialog), true);
    }

    public void setMessageText(String text) {
        messageView.setText(text);
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    @Override
    public void onBackPressed() {
        if (isDismissable()) {
            super.onBackPressed();
        }
    }
}
