package com.zalvino.nobelapp.managers;

import java.util.Calendar;

/**
 * Call history helpers.
 */
public class CallHistoryManager {

    private CallHistoryManager() {
    }

    /**
     * The day stamp of a time: the start of its local day, in seconds since the epoch.
     */
    public static int toDayStamp(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return (int) (calendar.getTimeInMillis() / 1000L);
    }
}
