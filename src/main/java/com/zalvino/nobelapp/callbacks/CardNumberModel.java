/*
 * Observable holder for a card number and a maximum length. The number can be read raw or split by
 * dashes, and observers get code 1021 only when setMaxLength is asked to notify.
 */
package com.zalvino.nobelapp.callbacks;

import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class CardNumberModel
        extends SimpleObservable<CardNumberModel> {
    private String number;
    private int maxLength;

    public String getFormattedNumber(final boolean isFormatted) {
        if (isFormatted) {
            // The number must have been set before asking for the formatted form, since a null
            // string cannot seed the StringBuilder.
            StringBuilder sb = new StringBuilder(number);

            // The first dash goes after three characters and each later one four places on, since
            // each inserted dash shifts the text; e.g. "12345678" becomes "123-45678" and then
            // "123-456-78", so groups are three long.
            for (int i = 3; i < sb.length(); i += 4) {
                sb.insert(i, "-");
            }

            return sb.toString();
        } else {
            return number;
        }
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setNumber(final String number) {
        this.number = number;
    }

    public void setMaxLength(final int maxLength, final boolean... asObservable) {
        this.maxLength = maxLength;

        if (asObservable.length > 0 && asObservable[0]) {
            notifyObservers(1021);
        }
    }
}
