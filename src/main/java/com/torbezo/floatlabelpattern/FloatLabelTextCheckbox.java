/*
 * Adds a check box to the float-label field: the parent constructor inflates the layout named by
 * getLayoutId, then this class finds the box in it and forwards check listeners and the enabled
 * state to it.
 */
package com.torbezo.floatlabelpattern;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** {@link FloatLabelTextView} with a check box beside the field (e.g. "show password"). */
public class FloatLabelTextCheckbox extends FloatLabelTextView {

	private CheckBox checkBox;

	public FloatLabelTextCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must follow super, because the parent constructor is what inflates float_label_checkbox
		// through the overridden getLayoutId.
		checkBox = (CheckBox) findViewById(R.id.checkbox);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.float_label_checkbox;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Keeps the box in step with the field, so disabling the field also stops the box from
		// being toggled.
		checkBox.setEnabled(enabled);
	}
}
