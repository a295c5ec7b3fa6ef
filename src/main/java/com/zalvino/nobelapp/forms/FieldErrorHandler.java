/*
 * Handles server errors for forms built from dynamic fields. A validation error (status 422)
 * carries a JSON object whose keys are field names and whose values are messages. Each field that
 * matches a key, ignoring case, is marked invalid with its message, and the list is handed back to
 * the model together with the index of the first field marked. An OutOfMemoryError cause shows a
 * file upload message; every other common error goes to the base handler.
 */
package com.zalvino.nobelapp.forms;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.callbacks.FieldsValidationModel;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.ArrayList;
import java.util.Set;

/**
 * Error response from the server handler.
 */
public class FieldErrorHandler extends ApiErrorHandler {

    private FieldsValidationModel adapter;
    private PageHost progressIndicator;

    public FieldErrorHandler(FragmentActivity activity, FieldsValidationModel adapter, PageHost indicator) {
        super(activity);
        this.adapter = adapter;
        this.progressIndicator = indicator;
    }

    /**
     * Returns the index of the first field marked, in the order the JSON keys are visited, or -1
     * when nothing matched. With keys visited as email then name and fields [name, email], the
     * result is 1.
     */
    private int markFieldErrors(ApiError error, ArrayList<DynamicField> fields) {
        int index = -1;
        JsonObject errorJson = error.getErrorJson();
        if(errorJson != null && 422 == error.getStatusCode()) {
            Set<String> fieldNames = errorJson.keySet();
            for (String name : fieldNames) {
                if(TextUtils.isEmpty(name)) {
                    continue;
                }
                // The inner loop does not break, so every field sharing a matching name is marked,
                // not just the first.
                int size = fields.size();
                for (int i = 0; i < size; i++) {
                    DynamicField field = fields.get(i);
                    String fieldName = field.getName();
                    if(!TextUtils.isEmpty(fieldName) && fieldName.equalsIgnoreCase(name)) {
                        field.setMode(FloatLabelTextView.MODE.INVALID);
                        // The JSON value is read as a string, so each error entry is expected to
                        // be a single primitive message.
                        field.setErrorMsg(errorJson.get(name).getAsString());
                        if(index == -1) {
                            index = i;
                        }
                    }
                }
            }
        }

        return index;
    }

    @Override
    public void onErrorHandled(ApiError error, boolean fromServer) {
        if(progressIndicator != null) {
            // The host's buttons are disabled before the null-adapter return, so this happens even
            // when no fields can be marked.
            progressIndicator.setButtonsEnabled(false);
        }
        if(adapter == null) return;
        // Process invalid fields.
        ArrayList<DynamicField> fields = adapter.getFields();
        // The fields are changed in place; setFields and setFirstInvalidIndex run only when at
        // least one field was marked.
        int index = markFieldErrors(error, fields);
        if (index != -1) {
            adapter.setFields(fields);
            adapter.setFirstInvalidIndex(index);
        }
    }

    @Override
    public boolean handleCommonError(ApiError error) {
        boolean handled = false;
        // Only an OutOfMemoryError cause is handled here, with a short snackbar about the file
        // upload, and it is reported as handled.
        if (error.getCause() instanceof OutOfMemoryError) {
            FinancialBaseFragment.showErrorMessage(getActivity(),  getActivity().getString(R.string.file_upload_error_2), Snackbar.LENGTH_SHORT);
            handled = true;
        } else {
            handled = super.handleCommonError(error);
        }

        return handled;
    }
}
