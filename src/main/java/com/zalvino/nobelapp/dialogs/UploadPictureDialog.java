/*
 * Offers two ways to supply a document for a dynamic form field: taking a camera photo or picking
 * an existing PDF or image. The field and its position come in the arguments. The callback is held
 * only in a field, set through newInstance or setListener, and cleared on dismissal. Choosing an
 * option reports the field to the callback, closes the dialog and logs an analytics tap. It then
 * launches the camera or the document picker from the parent fragment, which receives results
 * under request code 1001 for the camera and 1000 for the picker.
 */
package com.zalvino.nobelapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.fragments.DynamicFieldBaseFragment;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UploadPictureDialog extends DialogFragment {

    private DynamicField dynamicField;
    /**
     * Defaults to 0 when the arguments are missing.
     */
    private int fieldPosition;

    /**
     * Implemented by the host: it receives the target of a camera capture, and the field with its
     * position when an option is chosen; onCodeChosen is not called in this class.
     */
    public interface UploadCallback {

        void onPhotoCaptured(Uri fileUri, File file);

        void onCodeChosen(int requestCode);

        void onFieldUpdated(int fieldPosition, DynamicField dynamicField);
    }

    /**
     * Not part of the arguments, so a dialog recreated by the system has no callback until
     * setListener is called again.
     */
    private UploadCallback listener;

    public static UploadPictureDialog newInstance(UploadCallback listener, int fieldPosition, DynamicField field) {
        UploadPictureDialog dialog = new UploadPictureDialog();
        dialog.setListener(listener);

        Bundle args = new Bundle();
        args.putInt(DynamicFieldBaseFragment.positionKey, fieldPosition);
        // The field uses this class's own key, while the position uses the shared dynamic-field
        // key.
        args.putParcelable(PARAM_DYNAMIC_FIELD, field);
        dialog.setArguments(args);

        return dialog;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getArguments() != null) {
            fieldPosition = getArguments().getInt(DynamicFieldBaseFragment.positionKey);
            dynamicField = getArguments().getParcelable(PARAM_DYNAMIC_FIELD);
        }

        //make view
        View view = View.inflate(getActivity(), R.layout.dialog_upload_picture, null);
        TextView uploadText = (TextView) view.findViewById(R.id.upload_text);
        TextView uploadTakePhoto = (TextView) view.findViewById(R.id.upload_take_photo);
        TextView uploadSelectPhoto = (TextView) view.findViewById(R.id.upload_select_photo);

        // With no tooltip both the text and its title are hidden, leaving only the two options.
        if (dynamicField != null && !TextUtils.isEmpty(dynamicField.getTooltip())) {
            uploadText.setText(dynamicField.getTooltip());
        } else {
            uploadText.setVisibility(View.GONE);
            view.findViewById(R.id.upload_title).setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setView(view);
        final Dialog dialog = builder.create();

        // One listener serves both options; onOptionSelected tells them apart by view id.
        View.OnClickListener onClickListener = v -> onOptionSelected(dialog, v);

        uploadTakePhoto.setOnClickListener(onClickListener);
        uploadSelectPhoto.setOnClickListener(onClickListener);

        return dialog;
    }


    private void onOptionSelected(Dialog dialog, View view) {
        // Called before dismissal, since onDismiss clears the listener.
        if (listener != null) {
            listener.onFieldUpdated(fieldPosition, dynamicField);
        }
        dialog.dismiss();

        switch (view.getId()) {
            case R.id.upload_select_photo:
                Analytics.getInstance().logEventByResources(R.string.ganalytics_compliance,
                        R.string.ganalytics_add_document_storage, R.string.ganalytics_category_transactional,
                        R.string.ganalytics_action_tap);

                openDocumentPicker();
                break;
            case R.id.upload_take_photo:
                Analytics.getInstance().logEventByResources(R.string.ganalytics_compliance,
                        R.string.ganalytics_add_document_camera, R.string.ganalytics_category_transactional,
                        R.string.ganalytics_action_tap);

                openCamera(listener);
                break;
            default:
                break;
        }
    }


    public void openCamera(UploadCallback listener) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = requireActivity().getPackageManager();
        // When no app can handle the capture intent, a toast is shown and nothing is launched.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // File we write to
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, so nothing is launched and no message is
                // shown.
                photoFile = AppUtils.createImageFile(false);
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority has to match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(requireActivity(), "com.zalvino.nobelapp.fileprovider", photoFile);
                // Attach to the Intent
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // From Lollipop the flag on the intent grants write access to the camera app;
                // older versions need explicit grants to every activity that can handle the
                // intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    List<ResolveInfo> resInfoList =
                            packageManager.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    for (ResolveInfo resolveInfo : resInfoList) {
                        String packageName = resolveInfo.activityInfo.packageName;
                        requireContext().grantUriPermission(packageName, photoURI,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                }
                if (listener != null) {
                    // The callback gets the URI and file before the camera starts; the camera
                    // writes its photo to that URI, so the result intent may carry no image data.
                    listener.onPhotoCaptured(photoURI, photoFile);
                }
                // Requires the dialog to be shown as a child of a fragment, which receives the
                // result under code 1001.
                getParentFragment().startActivityForResult(takePictureIntent, 1001);
            }
        } else {
            Toast.makeText(getActivity(), "You don't have camera app!", Toast.LENGTH_SHORT).show();
        }
    }


    private void openDocumentPicker() {
        Intent intent;
        // From KitKat the document picker is used with persistable access; older versions fall
        // back to the generic content chooser.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] flatTypes = new String[]{"application/pdf", "image/*"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, flatTypes);
        }
        intent.setType("*/*");

        // The parent fragment receives the picked document under request code 1000.
        getParentFragment().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture_of_document)), 1000);
    }


    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropping the reference stops later calls into the host once the dialog is gone.
        listener = null;
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    //  PARAMS
    //////////////////////////////////////////////////////////////////////////////////////////////


    private static final String PARAM_DYNAMIC_FIELD = "PARAM_DYNAMIC_FIELD";

}
