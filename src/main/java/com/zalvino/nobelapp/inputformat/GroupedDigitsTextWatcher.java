/*
 * Formats a card number as groups of four digits separated by spaces, e.g. "1234 5678". After a
 * deletion it repairs the text, then puts a space at indexes 4, 9, 14 and so on, and deletes other
 * non-digits. It saves the result in previousText; the other callbacks do nothing.
 */
package com.zalvino.nobelapp.inputformat;

import android.text.Editable;
import android.text.TextUtils;

public class GroupedDigitsTextWatcher extends CardNumberTextWatcher {
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, int count, int after) { }

    @Override
    public void onTextChanged(final CharSequence s, final int start, int before, int count) { }

    @Override
    public void afterTextChanged(final Editable et) {
        if (!deleting && previousText.length() > et.length() && !selfEdit) {
            // drop a trailing group separator left after deleting
            if (et.length() > 0 &&
                    et.length() % 5 == 0 && ' ' == et.charAt(et.length() - 1)) {
                selfEdit = true;
                et.delete(et.length() - 1, et.length());
            }//if

            String[] groups = TextUtils.split(et.toString(), String.valueOf(' '));

            for (int i = 0; i < groups.length; i++) {
                String group = groups[i];

                // A group longer than four means its separator was deleted. i * 5 + 3 is that
                // group's last digit in the spaced layout, so it is removed too; e.g. "12345678"
                // loses index 3 and becomes "1235 678" below.
                if (group.length() > 4) {
                    int pos = i * 5 + 3;
                    selfEdit = true;
                    et.delete(pos, pos + 1);
                }//if
            }//for
        } else {
            selfEdit = false;
        }//if

        for (int i = 0; i < et.length(); i++) {
            char chr = et.charAt(i);
            int sec = i + 1;

            // sec = i + 1 puts separators at indexes 4, 9, 14; a space already there is kept
            // because this branch never deletes.
            if ((sec) % 5 == 0) {
                if (Character.isDigit(chr)
                        && TextUtils.split(et.toString(), String.valueOf(' ')).length <= 4) {
                    selfEdit = true;
                    et.insert(i, String.valueOf(' '));
                }//if
            } else if (!Character.isDigit(chr)) {
                selfEdit = true;
                et.delete(i, i + 1);
            }//if
        }//for

        previousText = et.toString();
    }
}
