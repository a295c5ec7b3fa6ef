/*
 * Menu row that inflates layout_menu_item into itself and fills its label and icon from
 * StyleableIds.viewAttrs.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.StyleableIds;

public class MenuItem extends RelativeLayout {

    private AppCompatImageView icon;

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_menu_item, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.viewAttrs, 0, 0);
        // Index 21 of viewAttrs supplies the label and index 20 the icon resource.
        String labelText = a.getString(21);
        // -1 marks a missing icon, and the layout's default image is then left in place.
        int iconResource = a.getResourceId(20, -1);

        a.recycle();
        TextView label = findViewById(R.id.menu_item_text);
        label.setText(labelText);
        icon = findViewById(R.id.menu_item_icon);
        if (iconResource != -1) {
            icon.setImageResource(iconResource);
        }
    }

    /**
     * Exposed so that MenuGroup can tint the icon when it expands or collapses.
     */
    public AppCompatImageView getIcon() {
        return icon;
    }
}
