/*
 * Declares a SimpleDialog subclass with a public fixed tag, which limits it to one instance per
 * fragment manager, and a builder that adds a country and a phone number to the base options under
 * KEY_COUNTRY and KEY_PHONE_NUMBER.
 */
package com.zalvino.nobelapp.views.dialogs;

import androidx.fragment.app.DialogFragment;

public class PhoneNumberDialog extends SimpleDialog {

    public static final String TAG = PhoneNumberDialog.class.getSimpleName();

    public static class Builder extends BaseDialogFragment.Builder {

        @Override
        protected DialogFragment newDialog() {
            return new PhoneNumberDialog();
        }

        @Override
        protected String getTag() {
            return TAG;
        }

        public Builder setCountry(String country) {
            dialogArgs.putString("KEY_COUNTRY", country);
            return this;
        }

        public Builder setPhoneNumber(String phoneNumber) {
            dialogArgs.putString("KEY_PHONE_NUMBER", phoneNumber);
            return this;
        }
    }

}
