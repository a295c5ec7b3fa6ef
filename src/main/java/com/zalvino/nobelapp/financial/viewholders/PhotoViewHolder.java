/*
 * Shows an upload row whose label comes from a DynamicField. When built as clickable, a tap on the
 * root view opens UploadPictureDialog for the last bound position and field. The dialog is shown
 * in the host fragment's child fragment manager with the tag "choose_photo".
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.text.TextUtils;
import android.view.View;

import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.dialogs.UploadPictureDialog;
import com.zalvino.nobelapp.flow.base.BasePage;

public class PhotoViewHolder extends UploadFileViewHolder {
    private DynamicField field;
    private int position;

    public PhotoViewHolder(View v, BasePage host, boolean clickable) {
        super(v);
        if (clickable) {
            rootView.setOnClickListener(p -> openPhotoChooser(host, p));
        }
    }

    private void openPhotoChooser(BasePage host, View v) {
        if (host != null) {
            // The host's fragment must implement UploadPictureDialog.UploadCallback; otherwise
            // this cast throws ClassCastException.
            UploadPictureDialog.UploadCallback callback = (UploadPictureDialog.UploadCallback) host.createFragment();
            UploadPictureDialog
                    .newInstance(callback, position, field)
                    .show(host.createFragment().getChildFragmentManager(), "choose_photo");
        }
    }

    public void bind(int position, DynamicField field) {
        this.position = position;
        this.field = field;
        String text = field.getLabel();
        // A null or empty label hides the label view.
        if (TextUtils.isEmpty(text)) {
            labelView.setVisibility(View.GONE);
        } else {
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(text);
        }
    }

}
