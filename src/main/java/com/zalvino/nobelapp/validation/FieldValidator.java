package com.zalvino.nobelapp.validation;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.util.AppUtils;

public final class FieldValidator {

	/**
	 * Validate an email field.
	 *
	 * @param field The field to validate.
	 * @param errorStringResId The error string to display if validation fails.
	 */
	public static boolean validateStandardField(FloatLabelTextView field, int errorStringResId) {
		// A failed check both sets the error text and marks the field INVALID. A passing check
		// only sets VALID and does not touch the error text.
		if (!AppUtils.isValidEmail(field.getText().toString())) {
			field.setError(errorStringResId);
			field.setMode(FloatLabelTextView.MODE.INVALID);
			return false;
		}

		field.setMode(FloatLabelTextView.MODE.VALID);
		return true;
	}

	/**
	 * Validate a password field.
	 *
	 * @param field The field to validate.
	 * @param errorStringResId The error string to display if validation fails.
	 */
	public static boolean validateAlternateField(FloatLabelTextView field, int errorStringResId) {
		if (!AppUtils.isStrongPassword(field.getText().toString())) {
			field.setError(errorStringResId);
			field.setMode(FloatLabelTextView.MODE.INVALID);
			return false;
		}

		field.setMode(FloatLabelTextView.MODE.VALID);
		return true;
	}

	/**
	 * The check counts characters of the current text. A minLength of 0 or less always passes.
	 */
	public static boolean validateMinLength(FloatLabelTextView fieldWrapper, int
			minLength, int errorStringResId) {
		if (fieldWrapper.getText().toString().length() < minLength) {
			fieldWrapper.setError(errorStringResId);
			fieldWrapper.setMode(FloatLabelTextView.MODE.INVALID);
			return false;
		}

		fieldWrapper.setMode(FloatLabelTextView.MODE.VALID);
		return true;
	}
}
