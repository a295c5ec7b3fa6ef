/*
 * Formats a card number as groups of four and six digits and then the rest, separated by spaces.
 * After a deletion it first repairs the text, then walks it inserting spaces at indexes 4 and 11
 * and deleting other non-digits. It ends by saving the result in previousText for the next
 * comparison. selfEdit marks edits the watcher made itself, so the repair branch skips them.
 */
package com.zalvino.nobelapp.inputformat;

import android.text.Editable;
import android.text.TextUtils;

public class AmexCardTextWatcher extends CardNumberTextWatcher {
    @Override
    public void beforeTextChanged(final CharSequence s, final int start, int count, int after) { }

    @Override
    public void onTextChanged(final CharSequence s, final int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(final Editable et) {
        // Repair runs only when the text got shorter than last time by a user edit; any other pass
        // just clears selfEdit.
        if (!deleting && previousText.length() > et.length() && !selfEdit) {
            // drop a trailing group separator left after deleting
            if ((et.length() == 5 || et.length() == 12) && ' ' == et.charAt(et.length() - 1)) {
                selfEdit = true;
                et.delete(et.length() - 1, et.length());
            }

                String[] groups = TextUtils.split(et.toString(), String.valueOf(' '));

                for (int i = 0; i < groups.length; i++) {
                    String group = groups[i];

                    // An over-long first group means its separator was deleted, so the digit
                    // before it goes too; e.g. "1234567890" loses index 3 and is regrouped below
                    // as "1235 67890".
                    if (i == 0 && group.length() > 4) {
                        selfEdit = true;
                        et.delete(3, 4);
                    } else if (i == 1 && group.length() > 6) {
                        selfEdit = true;
                        et.delete(10, 11);
                    }
                }////for
        } else {
            selfEdit = false;
        }

        // The length is re-read each pass because inserts and deletes change it; an existing space
        // at 4 or 11 is kept, as insertSpaceAt ignores non-digits.
        for (int i = 0; i < et.length(); i++) {
            char chr = et.charAt(i);

            if (i == 4) {
                insertSpaceAt(et, i, chr);
            } else if (i == 11) {
                insertSpaceAt(et, i, chr);
            } else if (!Character.isDigit(chr)) {
                selfEdit = true;
                et.delete(i, i + 1);
            }
        }////for

        previousText= et.toString();
    }
}
