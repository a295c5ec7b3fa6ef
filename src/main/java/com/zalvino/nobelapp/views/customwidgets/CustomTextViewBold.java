/*
 * DrawableTextView subclass shown in the bold Roboto typeface, except in the layout editor, where
 * the font cache is not consulted.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvino.nobelapp.util.FontCache;

public class CustomTextViewBold extends DrawableTextView {

    public CustomTextViewBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    protected void applyFont() {
        if (!isInEditMode()) {
            setTypeface(FontCache.getRobotoBold());
        }
    }
}
