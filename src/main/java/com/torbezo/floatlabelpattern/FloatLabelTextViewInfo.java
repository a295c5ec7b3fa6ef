/*
 * A float-label text view with an info icon that dims to half opacity when the view is disabled.
 */
package com.torbezo.floatlabelpattern;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class FloatLabelTextViewInfo extends FloatLabelTextView {
	
	private ImageView infoIcon;
	
	public FloatLabelTextViewInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		infoIcon = (ImageView)findViewById(R.id.info_icon);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.float_label_info;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Full opacity when enabled, 0.5 when disabled.
		infoIcon.setAlpha(enabled? 1.0f : 0.5f);
	}
}
