package com.zalvino.nobelapp.activities.settings;

import com.zalvino.nobelapp.activities.BaseActivity;

/**
 * Call settings (data / access-number calling, job J24). Only the class that BaseActivity and the dialpad
 * start is here so far; its screen comes with the issue that brings in J24.
 */
public class CallSettingsActivity extends BaseActivity
{
	/**
	 * @return the toolbar in this screen's layout, or null when it has none
	 */
	public com.zalvino.nobelapp.views.MyToolbar getToolbar()
	{
		return findToolbar(getWindow().getDecorView());
	}

	static com.zalvino.nobelapp.views.MyToolbar findToolbar(android.view.View view)
	{
		if (view instanceof com.zalvino.nobelapp.views.MyToolbar)
			return (com.zalvino.nobelapp.views.MyToolbar) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				com.zalvino.nobelapp.views.MyToolbar found = findToolbar(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
