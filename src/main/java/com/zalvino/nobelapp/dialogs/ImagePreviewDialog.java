/*
 * Shows a full-screen, translucent preview of an image URI, rotated by the given degrees and
 * scaled by Picasso to fit inside the view. newInstance stores the URI and the rotation in the
 * arguments, onCreateDialog reads them back, and tapping the image closes the dialog.
 */
package com.zalvino.nobelapp.dialogs;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.zalvino.nobelapp.R;
import com.squareup.picasso.Picasso;

public class ImagePreviewDialog extends AppCompatDialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.dialog_preview, null);

        ImageView previewIv = (ImageView) view.findViewById(R.id.preview_image);
        // Tapping the image is the only close gesture wired here.
        previewIv.setOnClickListener(this::onCancel);

        // Without arguments the dialog still opens, with an empty image view.
        if (getArguments() != null) {
            Uri uri = getArguments().getParcelable(PARAM_URI);
            // Defaults to 0 when absent, so the image is shown unrotated.
            int degrees = getArguments().getInt(PARAM_DEGREES);
            // fit waits until the view is measured, then centerInside scales the rotated image to
            // fit without cropping.
            Picasso.get().load(uri).fit().rotate(degrees).centerInside().into(previewIv);
        }

        Dialog dialog;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialogBuilder.setView(view);
        dialog = dialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }


    private void onCancel(View view) {
        dismiss();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //  PARAMETERS
    //////////////////////////////////////////////////////////////////////////////////////////////


    private static final String PARAM_URI = "PARAM_URI";
    private static final String PARAM_DEGREES = "PARAM_DEGREES";


    public static ImagePreviewDialog newInstance(Uri dataUri, int degrees) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_URI, dataUri);
        bundle.putInt(PARAM_DEGREES, degrees);

        ImagePreviewDialog dialog = new ImagePreviewDialog();
        dialog.setArguments(bundle);
        return dialog;
    }


}
