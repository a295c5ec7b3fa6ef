/*
 * FontEditText subclass, so it gets compound drawables from its attributes and no cut action, set
 * to the regular Roboto typeface outside the layout editor.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import com.zalvino.nobelapp.util.FontCache;

public class CustomEditTextRegular extends FontEditText {

    public CustomEditTextRegular( Context context, AttributeSet attrs ) {
        super( context, attrs );
        applyFont();
    }
    protected void applyFont() {
        if( !isInEditMode() ) {
            setTypeface( FontCache.getRobotoRegular() );
        }
    }
}
