/*
 * Overlay that inflates layout_overlay and consumes every touch on itself, so touches do not reach
 * views underneath while it is shown.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.zalvino.nobelapp.R;

public class ProgressLayout extends RelativeLayout {

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_overlay, this, true);
        setOnTouchListener((v, e) -> true);
    }

}
