package com.zalvino.nobelapp.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.zalvino.nobelapp.NobelAppApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formatting of dates, day counts and name initials for display.
 */
public class DisplayUtil {

    private DisplayUtil() {
    }

    /**
     * Whole days from now until the given time (epoch ms), rounded up, never below 0.
     */
    public static String daysUntil(long time) {
        long left = time - System.currentTimeMillis();
        // Ceiling division. For example, 25 h left gives 2, exactly 24 h gives 1, and any time
        // already past gives 0.
        long days = left <= 0 ? 0 : (left + DateUtils.DAY_IN_MILLIS - 1) / DateUtils.DAY_IN_MILLIS;
        return String.valueOf(days);
    }

    /**
     * The date (epoch ms) in the user's medium date format.
     */
    public static String formatDate(Context context, long time) {
        return DateFormat.getMediumDateFormat(context).format(new Date(time));
    }

    /**
     * The date in a short form relative to today: the time alone for today, no year for this year.
     * @param dateOnly true to leave the time of day out
     */
    public static String formatRelativeDate(Date date, boolean dateOnly) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Same-day requires the same year, because day-of-year alone repeats each year. Both use
        // the default time zone.
        boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        boolean sameDay = sameYear && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);

        int flags;
        // Today's date with dateOnly set still shows the date, with its weekday, not the time.
        if (sameDay && !dateOnly) {
            flags = DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH;
            if (!sameYear) {
                flags |= DateUtils.FORMAT_SHOW_YEAR;
            }
            if (dateOnly) {
                flags |= DateUtils.FORMAT_SHOW_WEEKDAY;
            } else {
                flags |= DateUtils.FORMAT_SHOW_TIME;
            }
        }
        return DateUtils.formatDateTime(NobelAppApplication.getInstance(), date.getTime(), flags);
    }

    /**
     * Up to two initials: the first letter (or digit) of the first and of the last word.
     */
    public static String initials(String name) {
        // Null gives "". A blank name also gives "", since it splits to a single empty word.
        if (name == null) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        // split always returns at least one element. For example, "Ana María López" gives "AL" and
        // "(Bob)" gives "B".
        appendInitial(initials, words[0]);
        if (words.length > 1) {
            appendInitial(initials, words[words.length - 1]);
        }
        return initials.toString().toUpperCase(Locale.getDefault());
    }

    private static void appendInitial(StringBuilder initials, String word) {
        // Leading punctuation is skipped. A word with no letter or digit adds nothing.
        for (int i = 0; i < word.length(); i++) {
            if (Character.isLetterOrDigit(word.charAt(i))) {
                initials.append(word.charAt(i));
                return;
            }
        }
    }
}
