/*
 * DrawableTextView in the medium Roboto typeface, skipped in the layout editor, that refuses the
 * cut action from the text context menu.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvino.nobelapp.util.FontCache;

public class CustomTextViewMedium extends DrawableTextView {

    public CustomTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    protected void applyFont() {
        if (!isInEditMode()) {
            setTypeface(FontCache.getRobotoMedium());
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Returning false for cut means the action is not handled, so the text stays unchanged.
        if( id == android.R.id.cut ) {
            return false;
        }
        return super.onTextContextMenuItem(id);
    }
}
