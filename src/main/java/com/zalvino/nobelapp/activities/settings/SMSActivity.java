package com.zalvino.nobelapp.activities.settings;

import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.util.PhoneNumbers;

/**
 * Write and read an SMS thread (job J33). Only what the dialpad and the contact, history and transfer
 * screens reference is here so far; its screen comes with the issue that brings in J33.
 */
public class SMSActivity extends BaseActivity
{
	/**
	 * Same as {@link PhoneNumbers#formatPhoneNumber(String)}.
	 */
	public static String formatPhoneNumber(String phoneNumber)
	{
		return PhoneNumbers.formatPhoneNumber(phoneNumber);
	}
}
