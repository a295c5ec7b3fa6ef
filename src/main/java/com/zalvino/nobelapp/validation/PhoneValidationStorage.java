package com.zalvino.nobelapp.validation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalvino.nobelapp.pojos.views.PhoneValidationStatus;

public final class PhoneValidationStorage {

	/**
	 * Clear the persisted phone validation status
	 *
	 * @param context the current context
	 */
	public static void clearPhoneValidationStatus(Context context) {
		// Clearing stores an empty string rather than removing the key. The read path treats empty
		// the same as a missing value.
		savePhoneValidationStatus(context, null);
	}

	/**
	 * Return the persisted phone validation status.
	 * <p/>
	 *
	 * @param context Context from which to load the status.
	 */
	public static PhoneValidationStatus getPhoneValidationStatus(Context context) {
		return readPhoneValidationStatus(context, true);
	}

	/**
	 * Return the persisted phone validation status and optionally return a default status.
	 * <p/>
	 *
	 * @param context             Context from which to load the status.
	 * @param returnDefaultStatus Whether to return a default or null in the case that no status is
	 *                            found.
	 */
	public static PhoneValidationStatus readPhoneValidationStatus(Context context, boolean
			returnDefaultStatus) {
		// The file name and key here must match the ones in savePhoneValidationStatus, or a saved
		// status will not be found.
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.zalvino.nobelapp.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		String serialized = sharedPref.getString("PhoneValidationStatus", null);

		// A missing value, an empty value or JSON that fails to parse all fall through to the
		// default-or-null branch below.
		if (!TextUtils.isEmpty(serialized)) {
			Gson gson = new Gson();
			try {
				return gson.fromJson(serialized, PhoneValidationStatus.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (returnDefaultStatus) {
			// The default has an empty number and SMS type. It is a new object each call and is
			// not persisted.
			return new PhoneValidationStatus("", PhoneValidationStatus.PhoneValidationType.SMS, 1);
		}
		return null;
	}

	/**
	 * Persist the phone validation status.
	 * <p/>
	 *
	 * @param context       Context from which to save the status.
	 * @param phoneValidate Optional status object. A null value will result in the flushing of the
	 *                      phone validation status.
	 */
	@SuppressLint("ApplySharedPref")
	public static void savePhoneValidationStatus(Context context,
	                                             PhoneValidationStatus phoneValidate) {
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.zalvino.nobelapp.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		Gson gson = new Gson();
		SharedPreferences.Editor editor = sharedPref.edit();

		if (phoneValidate == null) {
			editor.putString("PhoneValidationStatus", "");
		} else {
			editor.putString("PhoneValidationStatus", gson.toJson(phoneValidate));
		}

		// commit() writes synchronously and blocks the calling thread, so a read straight after
		// sees the new value. The annotation silences the lint hint to use apply().
		editor.commit();
	}
}
