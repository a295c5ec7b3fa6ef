/*
 * Serves as the base for every payment list holder, giving no-op hooks for enabled state and field
 * binding, shared field validation, row hiding, and the picker dialogs. showFieldPicker chooses a
 * dialog by field id: a year picker, a month picker or an option picker, each built on a fragment
 * from the given page and tagged with the caller's dialog id. validateField first locates a
 * FloatLabelTextView in or under the given view and only then asks the field to validate itself.
 * The static suppressFocusHandling flag is shared by all holders and read by
 * FloatLabelViewHolder's focus handler.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.dialogs.DatePickerFieldDialog;
import com.zalvino.nobelapp.dialogs.NumberPickerDialog;
import com.zalvino.nobelapp.flow.base.BasePage;

import java.util.Calendar;
import java.util.Locale;

/**
 * Base class for a {@link RecyclerView.ViewHolder} which also handles
 * showing the picker dialogs.
 */

public abstract class PaymentViewHolder extends RecyclerView.ViewHolder {

    /**
     * Static, so setting it affects every holder in the process until it is reset.
     */
    public static boolean suppressFocusHandling = false;

    public PaymentViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * No-op by default; the card and bank holders override it to restyle the row for the selected
     * state.
     */
    public void setEnabledState(boolean enabled) {
    }

    /**
     * No-op hook that subclasses may override to react after a field is bound.
     */
    public void onFieldBound(DynamicField field, boolean modeKept) {
    }

    /**
     * The dialog id is passed as the builder's position, so the result can be matched to the field
     * that opened it.
     */
    private void showOptionPicker(BasePage page, DynamicField field, int dialogId) {
        Fragment fragment = page.createFragment();
        DatePickerFieldDialog.Builder builder = new DatePickerFieldDialog.Builder();
        builder.setField(field);
        builder.setPosition(dialogId);
        builder.setTransparentBackground(false);
        builder.show(fragment);
    }

    /**
     * The range runs from min to max as given; the caller's requestCode is stored as the dialog
     * position.
     */
    private void showNumberPicker(BasePage page, int min, int max, int titleRes, DynamicField field,
                                  int requestCode) {
        Fragment fragment = page.createFragment();
        NumberPickerDialog.Builder builder = new NumberPickerDialog.Builder();
        builder.setField(field);
        builder.setPosition(requestCode);
        builder.setMin(min);
        builder.setMax(max);
        builder.setTitleRes(titleRes);
        builder.show(fragment);
    }

    /**
     * Only direct children of a ViewGroup are searched, not deeper descendants.
     */
    FloatLabelTextView.MODE validateField(View v, DynamicField field) {
        FloatLabelTextView floatLabelView = null;
        if (v instanceof FloatLabelTextView) {
            //v is the field itself
            floatLabelView = (FloatLabelTextView) v;
        } else if (v instanceof ViewGroup) {
            //find the float label among the children
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                if (vg.getChildAt(i) instanceof FloatLabelTextView) {
                    floatLabelView = (FloatLabelTextView) vg.getChildAt(i);
                    break;
                }
            }
        }
        // No FloatLabelTextView found means INVALID; otherwise the result comes only from the
        // field's own validate, not from the view's content.
        if (floatLabelView == null) {
            //can't find the base view.
            return FloatLabelTextView.MODE.INVALID;
        }
        return field.validate();
    }

    /**
     * Returns early when the visibility is unchanged, which avoids replacing the layout params on
     * every call.
     */
    public void setContainerVisibility(int visibility) {
        if(this.itemView.getVisibility() == visibility) {
            return;
        }
        this.itemView.setVisibility(visibility);
        // A hidden row also gets zero-size layout params so it takes no space in the list; making
        // it visible again restores full width and content height.
        if(visibility == View.GONE) {
            this.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            this.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Ids other than -12, -13 and 5 open no dialog.
     */
    void showFieldPicker(BasePage freeformFragment, int id,
                         DynamicField field, int dialogId) {
        switch(id) {
            case -12://expiry year
                // With current year Y the picker offers Y through Y + 10, eleven choices.
                int currYear = Calendar.getInstance(Locale.ENGLISH).get(Calendar.YEAR);
                showNumberPicker(freeformFragment, currYear, currYear + 10,
                        R.string.expiry_year, field, dialogId);
                break;
            case -13://expiry month
                showNumberPicker(freeformFragment, 1, 12,
                        R.string.expiry_month, field, dialogId);
                break;
            case 5://options field
                showOptionPicker(freeformFragment, field, dialogId);
                break;
        }
    }
}
