/*
 * Hands out one shared DecimalFormat that prints numbers with a comma as decimal separator, a dot
 * as grouping separator and exactly two decimals. The format is created together with the lazily
 * built singleton.
 */
package com.zalvino.nobelapp.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatter {
    private static NumberFormatter instance;
    private DecimalFormat numberFormat;

    private NumberFormatter() {
        initFormats();
    }

    private void initFormats() {
        //number with 2 digits after the comma separator
        DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        // Starting from US symbols and swapping both separators gives the same output regardless
        // of the device locale.
        otherSymbols.setDecimalSeparator(',');
        otherSymbols.setGroupingSeparator('.');
        // For example, 1234.5 formats as "1.234,50" and 0.456 as "0,46".
        numberFormat = new DecimalFormat("#,##0.00", otherSymbols);

        //number with 1 digit after the comma separator
        DecimalFormatSymbols otherSymbols1 = DecimalFormatSymbols.getInstance(Locale.US);
        otherSymbols1.setDecimalSeparator(',');
        otherSymbols1.setGroupingSeparator('.');
        new DecimalFormat("#,##0.0", otherSymbols1);

        //number without digits after the comma separator
        DecimalFormatSymbols otherSymbols2 = DecimalFormatSymbols.getInstance(Locale.US);
        otherSymbols2.setGroupingSeparator('.');
        new DecimalFormat("#,##0", otherSymbols2);
    }

    public static NumberFormatter getInstance() {
        if (instance == null) {
            instance = new NumberFormatter();
        }

        return instance;
    }

    public DecimalFormat getFormat() {
        return numberFormat;
    }

}
