/*
 * A flag view variant that adds a plus icon, hidden while editable and drawn at half opacity while
 * disabled, and points the base class at its own layout.
 */
package com.torbezo.floatlabelpattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FloatLabelTextViewFlagPlus extends FloatLabelTextViewFlag {

	private ImageView plusIcon;
	
	public FloatLabelTextViewFlagPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
		plusIcon = (ImageView)findViewById(R.id.plus_icon);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.float_label_flag_plus;
	}
	
	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		// This only toggles visibility; setEnabled only changes alpha, so the two states combine
		// without overriding each other.
		plusIcon.setVisibility(editable? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		plusIcon.setAlpha(enabled? 1.0f : 0.5f);
	}
}
