/*
 * Base for dynamic-field forms that merges a field edited on another screen back into the shared
 * model. A subclass creates model. onActivityResult reads the returned field and position, first
 * passes them to the onDynamicFieldResult hook, then replaces the model's field at that position
 * when the position and app type fit.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvino.nobelapp.callbacks.DynamicFieldsModel;
import com.zalvino.nobelapp.financial.pojos.DynamicField;

import java.util.ArrayList;

public abstract class DynamicFieldBaseFragment extends FinancialBaseFragment {
    public static int requestCode = 1000;
    public static String dynamicFieldKey = "PARAM_DYNAMIC_FIELD";
    public static String positionKey = "PARAM_POSITION";
    protected DynamicFieldsModel model;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        Bundle resultData = data != null ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;
        if (resultData == null)
            return;
        // -1 marks a missing position, and a result without both a position and a field is
        // ignored.
        int position = resultData.getInt(positionKey, -1);
        DynamicField dynamicField = resultData.getParcelable(dynamicFieldKey);
        if (position != -1 && dynamicField != null) {
            onDynamicFieldResult(dynamicField, position);
            if (model == null || model.getFields() == null)
                return;
            ArrayList<DynamicField> fields = model.getFields();
            // Range check: with 3 fields, only positions 0 to 2 pass. The field is replaced only
            // when its app type matches the one already in that slot, so a field of another type
            // is never put there.
            if (position < 0 || position > fields.size() - 1)
                return;
            DynamicField current = fields.get(position);
            if (current.getAppType() == dynamicField.getAppType()) {
                model.replaceField(dynamicField, position);
            }
        }
    }

    /**
     * Hook that runs for every result with a position and a field, before the model is touched and
     * even when there is no model; it is empty by default.
     */
    public void onDynamicFieldResult(DynamicField dynamicField, int position) {
    }
}
