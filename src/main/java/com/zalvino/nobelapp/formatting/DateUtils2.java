/*
 * Builds display strings for dates and checks card expiry. formatDeliveryDate picks a day offset
 * from the pair of payment type and receipt method and from today's weekday, adds it to the
 * current date, and formats the result through formatDate into the delivery_date string resource;
 * getDeliveryDate feeds it the transfer's own payment type. formatIsoDate relies on parseDate and
 * formatLocalDate, and isCardExpired relies on isExpiredYear, both of which widen two-digit years
 * with expandYear.
 */
package com.zalvino.nobelapp.formatting;

import android.content.res.Resources;
import android.text.format.DateFormat;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date utility class.
 */
public class DateUtils2 {

    public static String getDeliveryDate(String partition, Transfer transfer) {
        // A null transfer gives a null payment type here, and formatDeliveryDate then returns an
        // empty string.
        String methodOfPaymentType = transfer != null ? transfer.getMethodOfPaymentType() : null;

        return formatDeliveryDate(partition, transfer, methodOfPaymentType);
    }

    /**
     * Estimates the delivery date from the payment method, the receiving method
     * and the current day of the week.
     */
    public static String formatDeliveryDate(String partition, Transfer transfer, String methodOfPaymentType) {
        if(transfer == null) return "";

        // Any payment and receipt pair that no branch below matches keeps this at zero, so the
        // current date is shown.
        int daysToAdd = 0;
        String methodOfReceipt = transfer.getPaymentMethod();
        Calendar now = Calendar.getInstance(Locale.ENGLISH);
        // DAY_OF_WEEK values are fixed constants (SUNDAY is 1), so the English locale does not
        // change these comparisons.
        int day = now.get(Calendar.DAY_OF_WEEK);
        if("CREDIT_CARD".equalsIgnoreCase(methodOfPaymentType) && "CASH".equalsIgnoreCase(methodOfReceipt))
        {
            if(day == Calendar.SATURDAY)
            {
                daysToAdd = 2;
            }
            else if(day == Calendar.SUNDAY)
            {
              daysToAdd = 1;
            }
        }
        else if("CREDIT_CARD".equalsIgnoreCase(methodOfPaymentType) &&
                ("BANK_TRANSFER".equalsIgnoreCase(methodOfReceipt) ||
                        "MOBILE_MONEY".equalsIgnoreCase(methodOfReceipt)))
        {
            // Worked case: a card payment to a bank account on a Friday adds 3 days and lands on
            // Monday; on a Sunday it adds 2, also landing on Monday.
            if(day == Calendar.FRIDAY || day == Calendar.SATURDAY)
            {
                daysToAdd = 3;
            }
            else if(day == Calendar.SUNDAY)
            {
                daysToAdd = 2;
            }
            else
            {
                daysToAdd = 1;
            }
        }
        else if("ACH_TRANSFER".equalsIgnoreCase(methodOfPaymentType) && "CASH".equalsIgnoreCase(methodOfReceipt))
        {
            // Thursday with 4 days lands on Monday, and Sunday with 3 lands on Wednesday, as do
            // the two days that other weekdays add.
            if(day == Calendar.THURSDAY || day == Calendar.FRIDAY || day == Calendar.SATURDAY)
            {
                daysToAdd = 4;
            }
            else if(day == Calendar.SUNDAY)
            {
                daysToAdd = 3;
            }
            else
            {
                daysToAdd = 2;
            }
        }
        else if("ACH_TRANSFER".equalsIgnoreCase(methodOfPaymentType) && "BANK_TRANSFER".equalsIgnoreCase(methodOfReceipt))
        {
            // Wednesday with 5 days lands on Monday, and Sunday with 4 lands on Thursday; the
            // remaining weekdays add 3.
            if(day == Calendar.WEDNESDAY || day == Calendar.THURSDAY || day == Calendar.FRIDAY || day == Calendar.SATURDAY)
            {
                daysToAdd = 5;
            }
            else if(day == Calendar.SUNDAY)
            {
                daysToAdd = 4;
            }
            else
            {
                daysToAdd = 3;
            }
        }

        if(daysToAdd > 0)
        {
            // Calendar.add rolls the month and year over, so adding 3 days to the last day of a
            // month yields a date in the next month.
            now.add(Calendar.DAY_OF_MONTH, daysToAdd);
        }

        Resources resources = NobelAppApplication.getInstance().getResources();
        String format;
        // The partition check is case-sensitive: only this exact value gives the day-first
        // pattern, and every other value, null included, gives the month-first one.
        if("NFP_EEA".equals(partition)) {
            format = "dd MMM yyyy";
        }
        else
        {
            format = "MMM dd, yyyy";
        }

        // The formatted date is passed as the format argument of the delivery_date resource
        // string.
        return resources.getString(R.string.delivery_date, formatDate(now.getTime(), format));
    }

    public static String formatDate(Date date, String format) {
        // A new formatter is built on each call, and the English locale keeps month names in
        // English whatever the device language.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        return dateFormat.format(date);
    }


    public static String formatIsoDate(String isoDate) {
        // Only the yyyy-MM-dd pattern is tried. A blank or unparsable input leaves result as the
        // original string, so callers always get text back.
        Calendar calendar = parseDate(isoDate, "yyyy-MM-dd", false);
        String result = isoDate;
        if(calendar != null) {
            result = formatLocalDate(calendar.getTime());
        }

        return result;
    }

    public static String formatLocalDate(Date date) {
        // Uses the device's short date format, which follows the user's locale and settings,
        // unlike the fixed English patterns above.
        return DateFormat.getDateFormat(NobelAppApplication.getInstance()).format(date);
    }

    /**
     *
     * Returns true if the card is expired, false otherwise.
     *
     * @param expYear year
     * @param expMonth month
     * @return true if expired, false otherwise.
     */
    public static boolean isCardExpired(int expYear, int expMonth) {
        if(isExpiredYear(expYear)) {
            return true;
        }

        Calendar now = Calendar.getInstance();
        // expMonth is compared with MONTH + 1 because Calendar months start at 0. Expiry in the
        // current month therefore still counts as valid.
        int fullYear = expandYear(expYear);
        return fullYear == now.get(Calendar.YEAR) && expMonth < now.get(Calendar.MONTH) + 1;
    }

    public static boolean isExpiredYear(int expYear) {
        Calendar now = Calendar.getInstance();
        int fullYear = expandYear(expYear);
        return fullYear < now.get(Calendar.YEAR);
    }

    // Turns a two-digit year into a full year of the current century.
    private static int expandYear(int expYear) {
        int fullYear = expYear;
        // Only values from 0 to 99 are widened; larger values are taken as full years as they
        // stand.
        if(fullYear < 100 && fullYear >= 0) {
            Calendar now = Calendar.getInstance();
            String s = String.valueOf(now.get(Calendar.YEAR));
            // The current year keeps its leading digits and its last two are swapped for the
            // zero-padded input, so 7 becomes the year ending in 07 of this century.
            s = s.substring(0, s.length() - 2) + String.format(Locale.US, "%02d", fullYear);
            fullYear = Integer.parseInt(s);
        }
        return fullYear;
    }

    /**
     *
     * Parses a date.
     *
     * @param date the date in String form.
     * @param format format of the date string.
     * @param returnCurrentDateIfInvalid whether to return the current date if the
     *                                   received one is null or empty.
     * @return A Calendar object representing the parsed {@code date}, or null if {@code returnCurrentDateIfInvalid}
     * is false and {@code date} is null or empty or {@code date} is invalid for the given format.
     */
    public static Calendar parseDate(String date, String format, boolean returnCurrentDateIfInvalid) {
        Calendar calendar = null;
        if(!AppUtils.isBlank(date)) {
            try {
                // The calendar is created before parsing, so the catch must reset it to null so
                // that no current-time value leaks out on failure.
                calendar = Calendar.getInstance(Locale.ENGLISH);
                SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
                Date d = formatter.parse(date);
                calendar.setTimeInMillis(d.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
                calendar = null;
            }
        } else if(returnCurrentDateIfInvalid) {
            calendar = Calendar.getInstance(Locale.ENGLISH);
        }

        return calendar;
    }
}
