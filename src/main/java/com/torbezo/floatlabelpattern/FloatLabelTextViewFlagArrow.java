package com.torbezo.floatlabelpattern;

import android.content.Context;
import android.util.AttributeSet;

/** {@link FloatLabelTextView} with a country flag (view id flag1), for a country picked from a list. */
public class FloatLabelTextViewFlagArrow extends FloatLabelTextView {

	public FloatLabelTextViewFlagArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		// Read during the super constructor, so it must return a constant id.
		return R.layout.float_label_flag_arrow;
	}
}
