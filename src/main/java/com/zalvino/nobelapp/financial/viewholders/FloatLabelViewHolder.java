/*
 * Binds one DynamicField to a floating-label input row. The constructor attaches a FieldWatcher as
 * text listener, a focus handler and a click handler on the info icon; bindField then hands the
 * field to the watcher and copies its placeholder, label, error, input type, value, max length and
 * IME action onto the view. The display mode is recomputed by validation when focus leaves the
 * field, reset to UNSET when an invalid field gains focus, and either recomputed or restored from
 * the field on bind. The field's stored mode and the view's mode are always updated together.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.torbezo.floatlabelpattern.FloatLabelTextViewInfo;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.dialogs.CvvInfoDialog;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.inputformat.FieldWatcher;

/**
 * {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} with a {@link FloatLabelTextViewInfo}
 * and a {@link FieldWatcher}.
 */

public class FloatLabelViewHolder extends PaymentViewHolder implements View.OnClickListener {

    private FloatLabelTextViewInfo inputView;
    private FieldWatcher fieldBinder;

    public FloatLabelViewHolder(View itemView) {
        super(itemView);
        // The item view may be the input itself or a layout holding it under main_edit_text; the
        // info icon is then looked up inside that input.
        if(itemView instanceof FloatLabelTextViewInfo) {
            inputView = (FloatLabelTextViewInfo) itemView;
        } else {
            inputView = (FloatLabelTextViewInfo) itemView.findViewById(R.id.main_edit_text);
        }
        ImageView info = (ImageView) inputView.findViewById(R.id.info);
        info.setOnClickListener(this);
        fieldBinder = new FieldWatcher(inputView);
        inputView.addTextChangedListener(fieldBinder);
        inputView.setOnFocusChangeListener((v, hasFocus) -> {
            onFocusChanged(v, hasFocus);
        });
    }

    /**
     * An empty input is left in its current mode, so a blank field is not flagged until the user
     * types something.
     */
    private void updateMode() {
        if(inputView.length() > 0) {
            FloatLabelTextView.MODE mode = validateField(inputView, fieldBinder.getField());
            fieldBinder.getField().setMode(mode);
            inputView.setMode(mode);
        }
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        // The shared static flag lets the list switch off every holder's focus logic at once, for
        // example while focus moves during rebinding.
        if(suppressFocusHandling) {
            return;
        }
        if(hasFocus) {
            // Clears the error display of an invalid field while it is edited; a valid field keeps
            // its mode.
            if(!fieldBinder.getField().isValid()) {
                fieldBinder.getField().setMode(FloatLabelTextView.MODE.UNSET);
                inputView.setMode(FloatLabelTextView.MODE.UNSET);
            }
        } else {
            updateMode();
        }
    }

    public static void showInfo(FragmentActivity activity) {
        new CvvInfoDialog.Builder().show(activity);
    }

    /**
     * The field is given to the watcher before the text is set, so a change caused by setText is
     * already tied to the new field. With modeKept the stored mode is shown as is; otherwise a
     * non-empty value is validated again.
     */
    public void bindField(DynamicField field, boolean modeKept, boolean hasNext) {
        fieldBinder.setField(field, modeKept);
        inputView.setHint(field.getPlaceholder());
        inputView.setFloatingHint(field.getLabel());
        inputView.setError(field.getErrorMsg());
        inputView.setInputType(DynamicFieldUtils.toInputType(field.getAppType()));
        inputView.setText(field.getValue());
        // getValidationOrCreate is used so a field without validation data still yields a max
        // length.
        inputView.setMaxLength(field.getValidationOrCreate().getMaxLength());
        inputView.setImeOptions(hasNext ? EditorInfo.IME_ACTION_NEXT : EditorInfo.IME_ACTION_DONE);

        if(!modeKept) {
            updateMode();
        } else {
            inputView.setMode(field.getMode());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info:
                // Assumes the row lives in a FragmentActivity; another context type would fail
                // this cast.
                FragmentActivity activity = (FragmentActivity) v.getContext();
                showInfo(activity);
                break;
        }
    }
}
