package com.zalvino.nobelapp.activities.settings;

import com.zalvino.nobelapp.activities.BaseActivity;

/**
 * Call settings (data / access-number calling, job J24). Only the class that BaseActivity and the dialpad
 * start is here so far; its screen comes with the issue that brings in J24.
 */
public class CallSettingsActivity extends BaseActivity
{
}
