package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Edit text that applies the compound drawables from its attributes and disables the cut action
 */
public class FontEditText extends AppCompatEditText {

    public FontEditText(Context context, AttributeSet attr){
        super(context, attr);
        // Reuses DrawableTextView's static helper so drawable attributes behave the same as on the
        // text views.
        DrawableTextView.applyCompoundDrawables(context, attr, this);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Cut is refused; copy, paste and the other actions still go through.
        if( id == android.R.id.cut ) {
            return false;
        }
        return super.onTextContextMenuItem(id);
    }
}
