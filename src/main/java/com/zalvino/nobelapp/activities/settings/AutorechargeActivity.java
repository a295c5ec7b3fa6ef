package com.zalvino.nobelapp.activities.settings;

import com.zalvino.nobelapp.activities.BaseActivity;

/**
 * Auto-recharge (job J38). Only the class that the tutorial and push messages start is here so far; its
 * screen comes with the issue that brings in J38.
 */
public class AutorechargeActivity extends BaseActivity
{
}
