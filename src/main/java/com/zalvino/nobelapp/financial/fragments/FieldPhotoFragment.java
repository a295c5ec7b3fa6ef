/*
 * Lets the user attach a picture or file to a dynamic form field, uploads it, and keeps
 * option-dependent sub-fields in step with the field selections. A picked or captured item arrives
 * in onActivityResult and goes to handleImage, which checks network and size. Small content is
 * streamed straight to uploadStream. Images over 5 MB take a longer path: computeSize reads the
 * bounds on a worker thread, loadPreview has Picasso decode a scaled bitmap, and saveBitmap
 * re-encodes and uploads it. Every path writes its result into the field and fieldPosition
 * recorded by onFieldUpdated, so those must be set, or restored from saved state, before a result
 * arrives.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.callbacks.DynamicFieldsModel;
import com.zalvino.nobelapp.dialogs.ImagePreviewDialog;
import com.zalvino.nobelapp.dialogs.UploadPictureDialog;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.forms.FieldErrorHandler;
import com.zalvino.nobelapp.financial.layouts.DynamicFieldLayout;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.managers.TransferJsonBuilder;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.UploadStatus;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONObject;

public class FieldPhotoFragment extends DynamicFieldBaseFragment implements UploadPictureDialog.UploadCallback {

    /**
     * Inflated root view, also registered as a model listener in onViewCreated and removed again
     * in onDestroyView.
     */
    private DynamicFieldLayout layout;
    private ApiErrorHandler errorHandler;
    /**
     * Kept in a field so the Picasso target stays strongly reachable while the decode runs, and so
     * onDestroyView can cancel it.
     */
    private Target previewTarget;
    /**
     * Callbacks the layout uses to reach the activity, this fragment and the flow once the user
     * submits the fields.
     */
    private BasePage viewListener = new BasePage() {
        @Override
        public AppCompatActivity getActionMode() {
            return (AppCompatActivity) getActivity();
        }

        @Override
        public Fragment createFragment() {
            return FieldPhotoFragment.this.self;
        }

        @Override
        public void onFieldsLoaded(ArrayList<DynamicField> fields) {
            // A true result from validateFields ends here, so nothing is saved and the flow does
            // not advance.
            if (model.validateFields(fields)) {
                return;
            }
            // The fields are stored under the same 1000008 id that getScreenId returns, once as
            // the bundle key and once as the save slot.
            Bundle result = new Bundle();
            result.putParcelableArrayList(String.valueOf(1000008), fields);
            getFlowCallback().saveBundle(1000008, result);
            boolean networkAvailable = checkNetwork();
            // A draft is saved only when there is network and isOtherFlow is true. Otherwise the
            // flow advances at once without a request.
            if (networkAvailable && isOtherFlow()) {
                JSONObject json = TransferJsonBuilder.buildRequestJsonWithMode(getFlowCallback().getTransactionStorage(), true);
                getFlowCallback().setLoading(true);
                // The response content is not used. Failures go to errorHandler, so the flow only
                // advances from here on success.
                FinancialApiClient.getInstance().saveDraftStep(requireActivity(), json, "payment-method", response -> {
                        handleSaveResult(response);
                }, errorHandler);
            } else {
                updateFlowArguments();
            }
        }

        private void handleSaveResult(ApiResponse response) {
            getFlowCallback().setLoading(false);
            updateFlowArguments();
        }

        // The arguments bundle is changed in place, so the COMPLIANCE_CONFIG field list is not
        // carried into the restored flow state.
        private void updateFlowArguments() {
            Bundle arguments = getArguments();
            if (arguments != null && arguments.containsKey("COMPLIANCE_CONFIG")) {
                arguments.remove("COMPLIANCE_CONFIG");
            }
            getFlowCallback().restoreState(arguments);
        }
    };
    /**
     * When regions change, the layout drops fields it no longer supports. String.valueOf turns a
     * null action into the text "null", so the switch cannot throw on it.
     */
    private BroadcastReceiver regionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            String action = String.valueOf(i.getAction());
            switch (action) {
                case "REGIONS_UPDATED":
                    layout.removeUnsupportedFields();
                    break;
            }
        }
    };
    /**
     * Pending upload target, taken from onFieldUpdated or saved state. handleImage, uploadStream
     * and onUploaded all dereference it.
     */
    private DynamicField field;
    /**
     * Set only by onPhotoCaptured and cleared for gallery picks. When non-null it chooses the
     * JPEG-file path in saveBitmap and names the upload.
     */
    private File photoFile;
    private Uri photoUri;
    private int fieldPosition;

    @Override
    protected int getScreenId() {
        return 1000008;
    }

    /**
     * With null args no arguments are set, and onViewCreated then returns before loading any
     * fields.
     */
    public static FieldPhotoFragment newInstance(Bundle args) {
        FieldPhotoFragment f = new FieldPhotoFragment();
        if (args != null) {
            f.setArguments(args);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = (DynamicFieldLayout) inflater.inflate(R.layout.fragment_financial_dynamic_field_main_layout, container, false);
        return layout;
    }

    @Override
    protected Bundle createStartArguments() {
        return model != null ? model.toBundle() : null;
    }

    /**
     * Removes every field of app type -18, then inserts the selected option's parts right after
     * the field named by getTemplateFileField. Each part gets that field's tooltip, and the
     * template field plus any field whose value equals its display-style group are made visible.
     * Example: fields [A, T, B] with template T and parts [p1, p2] become [A, T, p1, p2, B].
     * Returns true only when parts were applied and pushed with setFields(…, true).
     */
    private boolean applyOptionParts(DynamicField field) {
        ArrayList<DynamicField> fields = model.getFields();
        PojoNameValue currentValue = field.getSelectedOption();
        if (currentValue == null) {
            return false;
        }
        List<DynamicField> parts = currentValue.getParts();
        if (parts != null && !currentValue.getParts().isEmpty()) {
            // The first pass over the list only removes entries, so a fresh iterator is needed for
            // the insert pass.
            ListIterator<DynamicField> it = fields.listIterator();
            while (it.hasNext()) {
                DynamicField next = it.next();
                if (next.getAppType() == -18) {
                    it.remove();
                }
            }
            it = fields.listIterator();
            while (it.hasNext()) {
                DynamicField next = it.next();
                String templateFile = field.getTemplateFileField();
                if (templateFile != null && TextUtils.equals(next.getName(), templateFile)) {
                    next.setVisible(true);
                    for (DynamicField part : parts) {
                        part.setTooltip(next.getTooltip());
                        // ListIterator.add places each part after the current element and ahead of
                        // the cursor, so the parts keep their order and the loop does not visit
                        // them.
                        it.add(part);
                    }
                    for (DynamicField f : fields) {
                        if (next.getDisplayStyle().getGroup().equals(f.getValue())) {
                            f.setVisible(true);
                        }
                    }
                }
            }
            model.setFields(fields, true);
            return true;
        }
        return false;
    }

    /**
     * handleImage stores the image rotation in the field's validation min length, so the preview
     * gets both the saved uri and that rotation from the field.
     */
    @Override
    public void onCodeChosen(int position) {
        DynamicField field = model.getFields().get(position);
        ImagePreviewDialog dialog = ImagePreviewDialog.newInstance(model.getUri(field.getWsPath()),
                field.getValidationOrCreate().getMinLength());
        dialog.show(getChildFragmentManager(), "preview_dialog");
    }

    /**
     * Recorded now because the capture result reaches onActivityResult later with no data of its
     * own.
     */
    @Override
    public void onPhotoCaptured(Uri photoUri, File photoFile) {
        this.photoUri = photoUri;
        this.photoFile = photoFile;
    }

    @Override
    public void onFieldUpdated(int fieldPosition, DynamicField field) {
        this.fieldPosition = fieldPosition;
        this.field = field;
    }

    /**
     * For a field of app type 10 with a disableIfChecked list, its value is read as a boolean and
     * the named fields are toggled. "true" disables them, and any other text (parseBoolean gives
     * false) re-enables them. Otherwise, if the new value is non-empty and equals the value of the
     * field at index resultCode, nothing changes. In every other case option parts are reapplied.
     */
    @Override
    public void onDynamicFieldResult(DynamicField field, int resultCode) {
        super.onDynamicFieldResult(field, resultCode);
        ArrayList<DynamicField> arrayFields = model.getFields();
        if (10 == field.getAppType() && field.getDisableIfChecked() != null && !field.getDisableIfChecked().isEmpty()) {
            boolean enable = Boolean.parseBoolean(field.getValue());
            List<String> disableIfChecked = field.getDisableIfChecked();
            for (String disabled : disableIfChecked) {
                for (int i = 0; i < arrayFields.size(); i++) {
                    DynamicField f = arrayFields.get(i);
                    if (TextUtils.equals(disabled, f.getName())) {
                        f.setEnabled(!enable);
                        model.replaceField(f, i);
                    }
                }
            }
        } else if (!TextUtils.isEmpty(field.getValue()) && arrayFields.get(resultCode).getValue().equals(field.getValue())) {
            return;
        } else {
            applyOptionParts(field);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // For code 1000 the uri comes from the result intent. Clearing photoFile makes
            // uploadStream name the upload from the uri's display name.
            if (requestCode == 1000) {
                photoFile = null;
                if (data != null) {
                    photoUri = data.getData();
                    handleImage(photoUri);
                } else {
                    Toast.makeText(getActivity(), "Gallery error", Toast.LENGTH_SHORT).show();
                }
            } else if(requestCode == 1001) {
                handleImage(photoUri);
            }
        }
    }

    /**
     * Returns early, with no message, when the uri is null, there is no network or no stream
     * opens. An image over 10 MB is rejected. Anything over 5 MB is either rescaled, if it is an
     * image, or rejected. Example: a 7 MB photo passes the first check and is rescaled, while a 7
     * MB non-image file gets the error.
     */
    private void handleImage(Uri photoUri) {
        if (photoUri == null) {
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        ContentResolver contentResolver = requireActivity().getContentResolver();
        InputStream is = openStream(contentResolver, photoUri);
        if (is == null) {
            return;
        }
        try {
            int size = is.available();
            boolean isImage = AppUtils.isImageUri(photoUri);
            if (isImage) {
                if (size > 10 * 1024 * 1024) {
                    FinancialBaseFragment.showErrorMessage(getActivity(), getString(R.string.file_upload_error), -1);
                    return;
                } else {
                    model.putUri(field.getWsPath(), photoUri);
                    int rotation = AppUtils.getImageRotation(photoUri);
                    field.getValidationOrCreate().setMinLength(rotation);
                }
            } else {
                // Non-images keep no preview uri, and the min length is set to -1 instead of a
                // rotation.
                model.putUri(field.getWsPath(), null);
                field.getValidationOrCreate().setMinLength(-1);
            }
            if (size > 5 * 1024 * 1024) {
                is.close();
                boolean resized = false;
                if (isImage) {
                    // The stream was closed above because the rescale path reopens the uri itself
                    // on a worker thread.
                    resized = uploadInBackground();
                }
                if (!resized) {
                    FinancialBaseFragment.showErrorMessage(getActivity(), getString(R.string.file_upload_error), -1);
                }
            } else {
                // The stream is reopened after the EXIF call so the upload reads the content from
                // its start.
                if (isImage && photoFile != null) {
                    AppUtils.copyExifAndComment(photoFile.getAbsolutePath(), null);
                    is.close();
                    is = openStream(contentResolver, photoUri);
                }
                // Loading is cleared in onUploaded, or by errorHandler on failure.
                getFlowCallback().setLoading(true);
                uploadStream(is, photoFile);
            }
        } catch (IOException e) {

        }
    }

    /**
     * предназначение: инициализирует модель
     */
    private void initModel() {
        model = new DynamicFieldsModel(getFlowCallback(), 1000008);
    }

    /**
     * Always returns true, so handleImage shows no error here. Later failures are reported by
     * onSizeReady or onBitmapFailed.
     */
    private boolean uploadInBackground() {
        getFlowCallback().setLoading(true);
        new Thread(() -> {
            computeSize();
        }).start();
        return true;
    }

    /**
     * Picasso decodes the uri scaled down to at most the computed size, skips the memory cache and
     * network cache, and hands the bitmap to the target. Re-encoding runs on a new thread to keep
     * it off the main thread.
     */
    private void loadPreview(Pair<Integer, Integer> imageSize, Uri photoUri) {
        previewTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // The load can finish after the screen is gone, and uploading then would touch a
                // dead activity.
                if (isActivityGone()) {
                    return;
                }
                new Thread(() -> {
                    saveBitmap(bitmap);
                }).start();
            }

            private void saveBitmap(Bitmap bitmap) {
                try {
                    // A captured photo is written as a quality-100 JPEG to a new file with the
                    // original's EXIF copied over, then uploaded from that file. Other sources are
                    // encoded to PNG in memory and uploaded with no file, so the name comes from
                    // photoUri.
                    if (photoFile != null) {
                        File file = AppUtils.createImageFile(true);
                        FileOutputStream fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        AppUtils.copyExifAndComment(file.getAbsolutePath(), photoFile);
                        uploadFile(file);
                    } else {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                        byte[] data = os.toByteArray();
                        ByteArrayInputStream is = new ByteArrayInputStream(data);
                        uploadStream(is, null);
                    }
                } catch (OutOfMemoryError | Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(() -> onBitmapFailed(null, null));
                    }
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                getFlowCallback().setLoading(false);
                FinancialBaseFragment.showErrorMessage(getActivity(), getString(R.string.file_upload_error_2), -1);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Both dimensions come from readImageSize. onlyScaleDown stops Picasso from enlarging an
        // image that is already smaller.
        Picasso.get().load(photoUri)
                .tag(requireActivity())
                .resize(AppUtils.unboxIntOrZero(imageSize.first), AppUtils.unboxIntOrZero(imageSize.second))
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .onlyScaleDown()
                .noPlaceholder()
                .noFade()
                .into(previewTarget);
    }

    /**
     * Order matters here. The model must exist before saved uris, the error handler and the layout
     * are wired to it. The layout must observe the model before setFields runs so it sees the
     * initial fields.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerReceiver();
        initModel();
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("PARAM_PREVIEWS")) {
                Map mapFromBundle = (Map) savedInstanceState.getSerializable("PARAM_PREVIEWS");
                model.setUris(mapFromBundle);
            }
            if (savedInstanceState.containsKey("PARAM_POS_FOR_FILE")) {
                fieldPosition = savedInstanceState.getInt("PARAM_POS_FOR_FILE");
            }
            if (savedInstanceState.containsKey("PARAM_FIELD_FOR_FILE")) {
                field = savedInstanceState.getParcelable("PARAM_FIELD_FOR_FILE");
            }
            if (savedInstanceState.containsKey("PARAM_CURRENT_PHOTO_URI")) {
                photoUri = Uri.parse(savedInstanceState.getString("PARAM_CURRENT_PHOTO_URI"));
            }
        }
        // see what dialog is there
        Fragment chooser = getChildFragmentManager().findFragmentByTag("choose_photo");
        // A picture dialog that survived recreation still points at the old fragment, so it is
        // rewired to this one.
        if (chooser instanceof UploadPictureDialog) {
            ((UploadPictureDialog) chooser).setListener(this);
        }
        errorHandler = new FieldErrorHandler(getActivity(), model, getFlowCallback());
        layout.setModel(model);
        model.addListener(layout);
        layout.setViewListener(viewListener);
        // Initial fields come only from the COMPLIANCE_CONFIG argument, filled from the
        // transaction storage. Without that key the screen stays unpopulated.
        if (model.getFields() == null) {
            Bundle arguments = getArguments();
            if (arguments == null || !arguments.containsKey("COMPLIANCE_CONFIG")) {
                return;
            }
            ArrayList<DynamicField> fields = arguments.getParcelableArrayList("COMPLIANCE_CONFIG");
            if (fields != null) {
                TransferJsonBuilder.populateFieldsFromJson(fields, getFlowCallback().getTransactionStorage());
            }
            model.setFields(fields, false);
            model.hideDependentFields();
            ArrayList<DynamicField> changedFields = model.getFields();
            int count = changedFields.size();
            boolean fieldVisibilityChanged = false;
            for (int i = 0; i < count; i++) {
                DynamicField f = changedFields.get(i);
                if (f.getSelectedOption() != null) {
                    // The non-short-circuit | makes applyOptionParts run for every field with a
                    // selection, even after an earlier call has returned true.
                    fieldVisibilityChanged = fieldVisibilityChanged | applyOptionParts(f);
                }
            }
            // When some applyOptionParts call already pushed the fields with setFields(…, true),
            // the separate 1021 notification is skipped.
            if (!fieldVisibilityChanged) {
                model.notifyObservers(1021);
            }
        } else {
            model.setFields(model.getFields(), true);
        }
    }

    /**
     * Writes the same keys onViewCreated reads back, so a pending upload survives recreation.
     * Field and uri are written only when set.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("PARAM_PREVIEWS", (Serializable) model.getUris());
        outState.putInt("PARAM_POS_FOR_FILE", fieldPosition);
        if (field != null) {
            outState.putParcelable("PARAM_FIELD_FOR_FILE", field);
        }
        if (photoUri != null) {
            outState.putString("PARAM_CURRENT_PHOTO_URI", photoUri.toString());
        }
    }

    private void uploadFile(File photoFile) {
        InputStream is = null;
        try {
            is = new FileInputStream(photoFile);
            uploadStream(is, photoFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Activity.isDestroyed exists only from API 17, hence the version guard.
     */
    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing() || Build.VERSION.SDK_INT >= 17 && requireActivity().isDestroyed();
    }

    /**
     * Runs on the worker thread started by uploadInBackground and returns to the UI thread only if
     * the activity is still alive.
     */
    private void computeSize() {
        Pair<Integer, Integer> size = readImageSize(photoUri);
        if (isActivityGone()) {
            return;
        }
        requireActivity().runOnUiThread(() -> onSizeReady(size));
    }

    private void onSizeReady(Pair<Integer, Integer> size) {
        // A null size means the bounds could not be read, so loading is cleared and the error is
        // shown.
        if (size == null) {
            getFlowCallback().setLoading(false);
            FinancialBaseFragment.showErrorMessage(getActivity(), getString(R.string.file_upload_error_2), -1);
            return;
        }
        loadPreview(size, photoUri);
    }

    /**
     * Decodes only the bounds, with no pixels. The longer side is capped at 2000 and the other
     * side is scaled by the same factor. Smaller images are simply halved. Example: 4000x3000
     * gives factor 2.0 and 2000x1500, 3000x4500 gives factor 2.25 and 1333x2000, and 1600x1200
     * gives 800x600. Any failure returns null.
     */
    private Pair<Integer, Integer> readImageSize(Uri photoUri) {
        InputStream is = null;
        try {
            ContentResolver resolver = requireContext().getContentResolver();
            is = openStream(resolver, photoUri);
            if (is == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inSampleSize = 1;
            BitmapFactory.decodeStream(is, null, options);
            int originalWidth = options.outWidth;
            int originalHeight = options.outHeight;
            int boundingSize = 2000;
            int scaledHeight;
            int scaledWidth;
            if (Math.max(originalWidth, originalHeight) > boundingSize) {
                if (originalHeight > originalWidth) {
                    // portrait
                    float coef = originalHeight / (float) boundingSize;
                    scaledWidth = (int) (originalWidth / coef);
                    scaledHeight = boundingSize;
                } else {
                    // landscape
                    float coef = originalWidth / (float) boundingSize;
                    scaledHeight = (int) (originalHeight / coef);
                    scaledWidth = boundingSize;
                }
            } else {
                scaledHeight = originalHeight / 2;
                scaledWidth = originalWidth / 2;
            }
            return Pair.create(scaledWidth, scaledHeight);
        } catch (Exception e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Tries openInputStream first and falls back to a read-only file descriptor if that throws.
     * Returns null when the resolver is null or both attempts fail.
     */
    private InputStream openStream(ContentResolver resolver, Uri photoUri) {
        InputStream is = null;
        if (resolver == null) {
            return null;
        }
        try {
            is = resolver.openInputStream(photoUri);
        } catch (IOException e) {
            e.printStackTrace();
            try {
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(photoUri, "r");
                is = new ParcelFileDescriptor.AutoCloseInputStream(pfd);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return is;
    }

    /**
     * The file name comes from the file when there is one, else from the display name of the
     * photoUri field, not from the stream. The endpoint path is the field's ws path appended to a
     * fixed base.
     */
    private void uploadStream(InputStream is, File photoFile) {
        String fileName = photoFile != null ? photoFile.getName() : null;
        if (TextUtils.isEmpty(fileName)) {
            fileName = AppUtils.getDisplayName2(photoUri);
        }
        FinancialApiClient.getInstance().uploadDocument(getActivity(), is, fileName, "https://webservice.example" + field.getWsPath(),
                response -> {
                    onUploaded(response);
                }, errorHandler);
    }

    /**
     * Stores the server's response data as the field value and marks the field uploaded. Then, in
     * each field sharing the same template file field, every option part with the same ws path is
     * replaced by this field. That way a later applyOptionParts inserts the uploaded version and
     * not the stale part.
     */
    private void onUploaded(ApiResponse response) {
        getFlowCallback().setLoading(false);
        field.setValue((String) response.getData());
        field.setUploadStatus(UploadStatus.UPLOADED);
        ArrayList<DynamicField> fields = model.getFields();
        for (DynamicField fld : fields) {
            String templatePath = field.getTemplateFileField();
            if (TextUtils.isEmpty(fld.getName()) || TextUtils.isEmpty(templatePath)
                    || !templatePath.equals(fld.getTemplateFileField())) {
                continue;
            }
            ArrayList<PojoNameValue> options = fld.getOptions();
            if (options == null || options.isEmpty()) {
                continue;
            }
            for (PojoNameValue option : options) {
                List<DynamicField> parts = option.getParts();
                if (parts == null || parts.isEmpty()) {
                    continue;
                }
                for (int i = 0; i < parts.size(); i++) {
                    DynamicField part = parts.get(i);
                    if (!TextUtils.isEmpty(part.getWsPath())
                            && TextUtils.equals(part.getWsPath(), field.getWsPath())) {
                        parts.set(i, field);
                    }
                }
            }
        }
        // Relies on fieldPosition still pointing at this field. It is set by onFieldUpdated or
        // restored from saved state.
        model.replaceField(field, fieldPosition);
    }

    /**
     * Registered as a local broadcast and undone in onDestroyView.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("REGIONS_UPDATED");
        BroadcastUtil.registerLocalReceiver(regionsReceiver, filter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_compliance);
    }

    /**
     * Undoes onViewCreated: stops observing, unregisters the receiver, cancels queued network
     * requests tagged with the activity, and cancels any pending Picasso decode.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        model.removeListener(layout);
        BroadcastUtil.unregisterLocalReceiver(regionsReceiver);
        RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
        if (previewTarget != null) {
            Picasso.get().cancelRequest(previewTarget);
        }
    }
}
