/*
 * DrawableTextView in the regular Roboto typeface, skipped in the layout editor, that refuses the
 * cut action from the text context menu.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvino.nobelapp.util.FontCache;

public class CustomTextViewRegular extends DrawableTextView {

    public CustomTextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    protected void applyFont() {
        if (!isInEditMode()) {
            setTypeface(FontCache.getRobotoRegular());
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
