package com.torbezo.floatlabelpattern;

import android.content.Context;
import android.util.AttributeSet;

/** {@link FloatLabelTextView} with an arrow, for values picked from a list. */
public class FloatLabelTextViewArrow extends FloatLabelTextView {

	public FloatLabelTextViewArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		// Read during the super constructor, so it must return a constant.
		return R.layout.float_label_arrow;
	}
}
