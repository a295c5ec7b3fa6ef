package com.zalvino.nobelapp.views.customwidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalvino.nobelapp.StyleableIds;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * TextView that reads start, end, left, right, top and bottom drawables from custom
 * attributes and applies them as compound drawables, keeping the existing ones
 * where no attribute is set. Start and left share the first slot, end and right
 * share the third slot.
 */
public class DrawableTextView extends AppCompatTextView {

	/**
	 * The attributes are applied after super, so drawables set through the standard XML attributes
	 * already exist and can be kept.
	 */
	public DrawableTextView(Context context,  AttributeSet attrs) {
		super(context, attrs);
		applyCompoundDrawables(context, attrs, this);
	}

	/**
	 * Static so any TextView can reuse it. Null attrs leave the current drawables untouched.
	 */
	public static void applyCompoundDrawables(Context context, AttributeSet attrs, TextView textView) {
		if (attrs == null) {
			return;
		}
		// get default drawables
		Drawable[] old = textView.getCompoundDrawables();
		// obtain styled attributes and get drawables
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.buttonAttrs);
		Drawable left, right, top, bottom, start, end;
		// The indices point into StyleableIds.buttonAttrs (0 bottom, 1 end, 2 left, 3 right, 4
		// start, 5 top), so they must follow that array's order. Before Lollipop, drawables are
		// loaded by resource id through AppCompatResources, and -1 marks an attribute that is not
		// set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			start = typedArray.getDrawable(4);
			end = typedArray.getDrawable(1);
			bottom = typedArray.getDrawable(0);
			top = typedArray.getDrawable(5);
			left = typedArray.getDrawable(2);
			right = typedArray.getDrawable(3);
		} else {
			int startResId = typedArray.getResourceId(4, -1);
			int endResId = typedArray.getResourceId(1, -1);
			int bottomResId = typedArray.getResourceId(0, -1);
			int topResId = typedArray.getResourceId(5, -1);
			int leftResId = typedArray.getResourceId(2, -1);
			int rightResId = typedArray.getResourceId(3, -1);
			start = startResId == -1 ? null : AppCompatResources.getDrawable(context, startResId);
			left = leftResId == -1 ? null : AppCompatResources.getDrawable(context, leftResId);
			end = endResId == -1 ? null : AppCompatResources.getDrawable(context, endResId);
			right = rightResId == -1 ? null : AppCompatResources.getDrawable(context, rightResId);
			bottom = bottomResId == -1 ? null : AppCompatResources.getDrawable(context, bottomResId);
			top = topResId == -1 ? null : AppCompatResources.getDrawable(context, topResId);
		}
		// if new drawables are null, then keep old ones
		if (start  == null) start  = old[0];
		// Start takes the start attribute, else the existing first-slot drawable, else the left
		// attribute. So left only counts when both of the others are absent. End, right and the
		// third slot follow the same rule.
		if (left   == null) left   = old[0];
		if (start  == null) start  = left;
		if (end    == null) end    = old[2];
		if (right  == null) right  = old[2];
		if (end    == null) end    = right;
		if (bottom == null) bottom = old[3];
		if (top    == null) top    = old[1];

		// actual setting of drawable
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// relative drawables are only available on API 17+
			textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
		}
		else {
			textView.setCompoundDrawables(start, top, end, bottom);
		}

		// Recycled only after every value has been read. The array must not be used after this.
		typedArray.recycle();
	}
}
