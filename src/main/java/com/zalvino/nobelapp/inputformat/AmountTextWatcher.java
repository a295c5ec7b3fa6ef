/*
 * Formats a currency amount in an EditText while the user types, using US symbols, comma grouping
 * and at most two decimals. onTextChanged records whether the text has a decimal point.
 * afterTextChanged runs only while this field has focus or no activity is attached. It tells the
 * TransferModel which key is being edited, trims the input to its length and decimal limits, and
 * reformats it. Finally it writes the text back with the cursor kept and remembers it as
 * lastValue. attach must be called before editing, since afterTextChanged uses the controller.
 */
package com.zalvino.nobelapp.inputformat;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.zalvino.nobelapp.callbacks.TransferModel;
import com.zalvino.nobelapp.util.AppUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class AmountTextWatcher implements TextWatcher {
    private EditText editText;
    private DecimalFormat decimalFormat = new DecimalFormat("#,###.##", DecimalFormatSymbols.getInstance(Locale.US));
    private DecimalFormat integerFormat = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.US));
    private TransferModel controller;
    private String key;
    private boolean hasDecimal = false;
    /**
     * Last accepted formatted text; trimInput returns it to reject an edit.
     */
    private String lastValue = "";
    private Activity activity;

    public AmountTextWatcher(final EditText editText, final String key) {
        // Keeps the point visible so a value the user is still typing, such as "12.", formats as
        // "12." rather than "12".
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        this.editText = editText;
        this.key = key;
    }

    private boolean hasDecimalSeparator(final String s) {
        return s.contains(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
    }

    /**
     * Limits count every character, grouping commas included: up to 13 with a decimal point and 10
     * without. An edit that breaks the limits is rejected by returning lastValue.
     */
    private String trimInput(final String s) {
        String outputStr = s;
        int decimalCharLoc = outputStr.indexOf(".");
        int strLength = outputStr.length();

        // A third digit after the point is dropped; e.g. "12.345" has point at 2 and length 6, so
        // 5 - 2 = 3 and it becomes "12.34".
        if (decimalCharLoc > -1 && ((strLength - 1) - decimalCharLoc) >= 3) {
            outputStr = outputStr.substring(0, outputStr.length() - 1);
            strLength = outputStr.length();
        }

        if (strLength > 13) {
            return lastValue;

        } else if (strLength > 10 && strLength < 13 &&
                !lastValue.contains(".") && !outputStr.contains(".")) {
            return lastValue;

        } else if (strLength > 10 && strLength <= 13 && lastValue.contains(".") && outputStr.contains(".")) {
            int valueBefPointLast = lastValue.indexOf(".");
            int valueBefPointNew = outputStr.substring(0, decimalCharLoc).length();

            // With points in both texts, more than 10 characters before the point is rejected.
            if (valueBefPointNew > 10) {
                outputStr = lastValue;
                return outputStr;
            }//if

            int valueAftPointLast = lastValue.substring(valueBefPointLast + 1).length();
            int valueAftPointNew = outputStr.substring(decimalCharLoc + 1).length();

            // A new decimal digit is refused once the previous value already had two.
            if (valueAftPointLast < valueAftPointNew) {
                if (valueAftPointLast == 2) { //if user adds a third digit after the decimal point
                    return lastValue;
                }//if
            }//if
        } else if (strLength <= 10 && lastValue.contains(".") && outputStr.contains(".")) {
            //check values before and after point.
            int valueBefPointLast = lastValue.substring(0, lastValue.indexOf(".")).length();
            int valueBefPointNew = outputStr.substring(0, outputStr.indexOf(".")).length();
        }//if

        // A final hard cut to 13 characters with a point or 10 without, which catches the
        // 13-character case passed through above.
        if (strLength >= 10 && outputStr.contains(".")) {
            int amountOfDigits = strLength > 13 ? 13 : strLength;
            outputStr = outputStr.substring(0, amountOfDigits);

        } else if (strLength >= 10 && !outputStr.contains(".")) {
            int amountOfDigits = strLength > 10 ? 10 : strLength;
            outputStr = outputStr.substring(0, amountOfDigits);
        }//if

        return outputStr;
    }

    /**
     * Grouping commas are stripped before parsing and added back by the format.
     */
    private String formatNumber(final String s,
                                final boolean hasDecimal) {
        String formattedStr = "";

        try {
            if (hasDecimal) {
                char groupingSeparator = decimalFormat.getDecimalFormatSymbols().getGroupingSeparator();
                String newStr = s.replace(String.valueOf(groupingSeparator), "");
                Number number = decimalFormat.parse(newStr);
                formattedStr = decimalFormat.format(number.doubleValue());

                // The decimal format drops zero fractions, so they are re-added; e.g. "12.0"
                // formats as "12." and becomes "12.0", while "12.00" gets "00" back.
                if (newStr.endsWith(".0")) {
                    formattedStr += "0";
                } else if (newStr.endsWith(".00")) {
                    formattedStr += "00";
                }//if
            } else {
                char groupingSeparator = decimalFormat.getDecimalFormatSymbols().getGroupingSeparator();
                String newStr = s.replace(String.valueOf(groupingSeparator), "");
                Number number = integerFormat.parse(newStr);
                formattedStr = integerFormat.format(number);
            }//if
        } catch (Exception ex) {
            ex.printStackTrace();
            formattedStr = s;
        }//try

        return formattedStr;
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence,
                                  final int i,
                                  final int i1,
                                  final int i2) { }
    @Override
    public void onTextChanged(final CharSequence charSequence,
                              final int i,
                              final int i1,
                              final int i2) {
        // Changes made while another view holds focus neither format the text nor update
        // hasDecimal.
        if (activity != null && activity.getCurrentFocus() != editText) {
            return;
        }//if

        // Android calls onTextChanged before afterTextChanged, so this flag is ready when
        // formatting runs.
        hasDecimal = hasDecimalSeparator(charSequence.toString());
    }

    /**
     * For values set from outside: detects the point in the value itself instead of using the
     * typing flag, and skips trimInput.
     */
    public String formatDisplay(final String value) {
        return formatNumber(value, hasDecimalSeparator(value));
    }

    public void attach(final TransferModel mainTrigger, final Activity activity) {
        this.controller = mainTrigger;
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
        if (activity != null && activity.getCurrentFocus() != editText) {
            return;
        }

        // Reports the key given in the constructor on every accepted edit, before the text is
        // checked.
        controller.setDirection(key);
        String newValue = editable.toString();

        // Empty text is left alone and lastValue keeps its previous content.
        if (AppUtils.isBlank(newValue)) {
            return;
        }//if

        String fixed = trimInput(newValue);
        fixed = formatNumber(fixed, hasDecimal);
        AppUtils.setTextPreservingCursor(editText, fixed, this);
        // Saved after the write-back so the next trimInput compares against the displayed text.
        lastValue = fixed;
    }
}
