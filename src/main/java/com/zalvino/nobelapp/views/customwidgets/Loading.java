/*
 * Loading indicator that inflates layout_loading into itself and sets its loading_text label from
 * the first attribute in StyleableIds.labelAttrs.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.StyleableIds;

public class Loading extends LinearLayout {
    public Loading(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_loading, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.labelAttrs, 0, 0);
        // Index 0 is the first entry of labelAttrs; getString returns null when the attribute is
        // absent.
        String labelText = a.getString(0);
        // The TypedArray is recycled right after reading, before any views are looked up.
        a.recycle();

        TextView label = findViewById(R.id.loading_text);
        label.setText(labelText);
    }
}
