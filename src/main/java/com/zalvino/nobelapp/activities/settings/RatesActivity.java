package com.zalvino.nobelapp.activities.settings;

import com.zalvino.nobelapp.activities.BaseActivity;

/**
 * Calling rates: hosts the country picker, which takes its toolbar from here. Nothing in the app starts it yet.
 */
public class RatesActivity extends BaseActivity
{
	/**
	 * @return the toolbar in this screen's layout, or null when it has none
	 */
	public com.zalvino.nobelapp.views.MyToolbar getToolbar()
	{
		return CallSettingsActivity.findToolbar(getWindow().getDecorView());
	}
}
