/*
 * Shows a full-screen prompt before a permission request, with an optional image, a title and up
 * to two buttons. The permission name and image id come from saved state or the arguments, and
 * onSaveInstanceState writes them back under the same keys. Button labels and the title come from
 * inherited fields, where -1 means not set. A click closes the dialog and sends the permission
 * name back, with RESULT_OK for the positive button and RESULT_CANCELED for any other.
 */
package com.zalvino.nobelapp.views.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;

public class PermissionDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String TAG = PermissionDialog.class.getSimpleName();

    /**
     * -1 means no image was given, so the layout's own image stays.
     */
    private int picResId = -1;
    private String permission;

    public static class PermissionDialogBuilder extends Builder{

        @Override
        protected DialogFragment newDialog() {
            return new PermissionDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        public PermissionDialogBuilder setPermission(String permission){
            dialogArgs.putString("KEY_PERMISSION", permission);
            return this;
        }

        public PermissionDialogBuilder setPicResId(int picResId){
            dialogArgs.putInt("KEY_PIC_RES", picResId);
            return this;
        }
    }

    /**
     * Only keys that are present overwrite the fields, so a missing key keeps the default; any
     * non-null bundle counts as restored.
     */
    private boolean restoreArguments(Bundle bundle){
        if(bundle == null)
            return false;
        if(bundle.containsKey("KEY_PERMISSION")){
            permission = bundle.getString("KEY_PERMISSION");
        }
        if(bundle.containsKey("KEY_PIC_RES")){
            picResId = bundle.getInt("KEY_PIC_RES", -1);
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("KEY_PERMISSION", permission);
        outState.putInt("KEY_PIC_RES", picResId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if(!restoreArguments(savedInstanceState)){
            restoreArguments(getArguments());
        }
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_permission);
        ImageView image = dialog.findViewById(R.id.permission_img);
        TextView title = dialog.findViewById(R.id.permission_title);
        TextView positive = dialog.findViewById(R.id.permission_positive_btn);
        TextView negative = dialog.findViewById(R.id.permission_negative_btn);
        // With no positive label set, the button keeps its layout text and gets no click listener.
        if(positiveButtonRes != -1){
            positive.setText(positiveButtonRes);
            positive.setOnClickListener(this);
        }
        // The negative button is hidden when it has no label, leaving a single-button prompt.
        if(negativeButtonRes != -1){
            negative.setText(negativeButtonRes);
            negative.setOnClickListener(this);
        }else{
            negative.setVisibility(View.GONE);
        }
        if(picResId != -1){
            image.setImageResource(picResId);
        }
        // The title resource takes priority; the plain message text is used only when no title id
        // was set.
        if(dialogTitleRes != -1){
            title.setText(dialogTitleRes);
        }else{
            title.setText(dialogMessage);
        }
        return dialog;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        final int result;
        int id = view.getId();

        // Only the positive button's id maps to RESULT_OK; the negative button and any other
        // clicked view give RESULT_CANCELED.
        switch (id){
            case R.id.permission_positive_btn:
                result =  Activity.RESULT_OK;
                break;
            default:
                result =  Activity.RESULT_CANCELED;
                break;
        }
        // The result carries only the permission name, so the receiver can tell which request this
        // answer is for.
        Bundle args = new Bundle();
        args.putString("KEY_PERMISSION", permission);
        sendResult(args, result);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because DialogFragment reads it before the dialog is
        // created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeDialogFullScreen);
    }
}
