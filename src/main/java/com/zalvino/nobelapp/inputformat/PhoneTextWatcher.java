/*
 * Keeps a phone field in international form and shows a matching country flag. onTextChanged
 * copies the raw text into the DynamicField and resets the label mode unless keepMode is set. It
 * also finds the number's region through the chat manager to pick a flag, falling back to a globe.
 * afterTextChanged normalises the digits, prepends "+" when missing and replaces an international
 * dialling prefix with "+". It remembers the digits in previousCode so an unchanged number is
 * skipped.
 */
package com.zalvino.nobelapp.inputformat;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.UiHelper;

public class PhoneTextWatcher
        implements TextWatcher {
    private FloatLabelTextView input;
    private ImageView flagView;
    private DynamicField field;
    private String previousCode;
    private boolean keepMode = false;

    public PhoneTextWatcher(final FloatLabelTextView input, final ImageView flagView) {
        super();
        this.input = input;
        this.flagView = flagView;
        previousCode = "";
    }

    private void updateFlag(final String text) {
        // Blank text leaves the current flag in place.
        if (AppUtils.isBlank(text)) {
            return;
        }//if

        NobelAppManager manager = NobelAppManager.getInstance();
        Region closestRegion = manager.getChatManager().findRegionForNumber(text.trim());

        if (closestRegion != null) {
            int flagResource = UiHelper.getCountryFlagResId(closestRegion.getIsoCode());
            flagView.setImageResource(flagResource);
        } else {
            flagView.setImageResource(R.drawable.globe);
        }//if
    }

    //region Overridden methods
    @Override
    public void onTextChanged(final CharSequence s, final int start, int before, int count) {
        String text = s.toString();

        if (field != null) {
            field.setValue(text);
        }

        if (!keepMode) {
            input.setMode(FloatLabelTextView.MODE.UNSET);
        }

        updateFlag(text);
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, int count, int after) { }

    @Override
    public void afterTextChanged(final Editable et) {
        String str = et.toString();
        String code = PhoneNumbers.digitsOnly(str);
        code = PhoneNumbers.formatPhoneNumber(code);

        // Nothing to do when the normalised code matches the one stored after the last pass.
        if (previousCode.equalsIgnoreCase(code)) {
            return;
        }//if

        // The "+" goes into both code and the Editable, so the cases below see it and the text
        // shows it.
        if (!str.startsWith("+")) {
            code = "+" + code;
            et.insert(0, "+");
        }//if

        // replace international call prefixes with "+"
        switch (code) {
            // Cases match the whole code, so a prefix is replaced only while it is all that has
            // been typed; e.g. "+00" becomes "+".
            case "011":
            case "+00":       {
                String last = code.substring(3);
                code = "+" + last;
                et.replace(0, 3, "+");
                break;
            }

            case "+011": {
                String last = code.substring(3);
                code = "+" + last;
                et.replace(0, 4, "+");
                break;
            }

            // The Editable already holds the "+" inserted above, so three characters are replaced
            // although the code has two.
            case "00": {
                String last = code.substring(2);
                code = "+" + last;
                et.replace(0, 3, "+");
                break;
            }
        }//switch

        // Digits only, to compare against on the next change.
        previousCode = PhoneNumbers.digitsOnly(code);
    }
    //endregion

    //region Getters
    public DynamicField getField() {
        return field;
    }
    //endregion

    //region Setters
    public void setField(final DynamicField field, final boolean keepMode) {
        this.field = field;
        this.keepMode = keepMode;
    }
    //endregion
}
