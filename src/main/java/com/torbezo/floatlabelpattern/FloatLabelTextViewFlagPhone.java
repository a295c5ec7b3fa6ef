/*
 * A float-label text view variant that supplies its own layout and drives a flag icon and a plus
 * icon from the editable and enabled states, on top of the base class behaviour.
 */
package com.torbezo.floatlabelpattern;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class FloatLabelTextViewFlagPhone extends FloatLabelTextView {

	private ImageView flagIcon;
	private ImageView plusIcon;
	
	public FloatLabelTextViewFlagPhone(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The icons are looked up only after the superclass constructor has returned.
		flagIcon = (ImageView)findViewById(R.id.flag_icon);
		plusIcon = (ImageView)findViewById(R.id.phone_plus_icon);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.float_label_flag_phone;
	}
	
	@Override
	public void setEditable(boolean editable) {
		super.setEditable(editable);
		// The plus sign is shown only while the field is read-only.
		plusIcon.setVisibility(editable? View.INVISIBLE : View.VISIBLE);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		flagIcon.setAlpha(enabled? 1.0f : 0.5f);
		// Both setters write the plus icon's visibility, so the later call wins. For example,
		// setEditable(false) followed by setEnabled(false) leaves the icon invisible.
		plusIcon.setVisibility(enabled? View.VISIBLE : View.INVISIBLE);
	}
}
