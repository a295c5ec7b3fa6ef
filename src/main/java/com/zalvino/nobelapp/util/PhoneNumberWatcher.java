package com.zalvino.nobelapp.util;

import android.telephony.PhoneNumberFormattingTextWatcher;

/**
 * Formats a phone number while it is typed: numbers starting with "+" in the format of their
 * country, others in the format of the device's country.
 */
public class PhoneNumberWatcher extends PhoneNumberFormattingTextWatcher {

    /**
     * The no-argument form takes the country of the default locale once, when the watcher is
     * created.
     */
    public PhoneNumberWatcher() {
        super();
    }
}
