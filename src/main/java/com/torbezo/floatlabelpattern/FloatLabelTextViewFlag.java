package com.torbezo.floatlabelpattern;

import android.content.Context;
import android.util.AttributeSet;

/** {@link FloatLabelTextView} with a country flag (view id flag). */
public class FloatLabelTextViewFlag extends FloatLabelTextView {

	public FloatLabelTextViewFlag(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		// Read during the super constructor, so it must return a constant.
		return R.layout.float_label_flag;
	}
}
