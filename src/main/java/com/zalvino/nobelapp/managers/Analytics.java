package com.zalvino.nobelapp.managers;

import android.content.Context;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.DebugLog;

/**
 * Screen views and events of the app. They go to no outside service: each one is written to the
 * debug log.
 */
public class Analytics {
    private static Analytics instance;

    private Analytics() {
    }

    public static Analytics getInstance() {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics();
                }
            }
        }
        return instance;
    }

    /** The tracking id the web shop pages receive. */
    public String getTrackingId() {
        return text(R.string.tracking_id);
    }

    /**
     * An event named by string resources; an id of -1 leaves that part out.
     *
     * @param valueId    resource of the screen or value the event belongs to
     * @param labelId    resource of the event's label
     * @param categoryId resource of the category
     * @param actionId   resource of the action
     */
    public void logEventByResources(int valueId, int labelId, int categoryId, int actionId) {
        // Any id of -1 or 0 becomes null. Only a null value is left out; a null label, category or
        // action prints as "null".
        logEvent(text(valueId), text(labelId), text(categoryId), text(actionId));
    }

    public void logEvent(String value, String label, String category, String action) {
        // For example, logEvent(null, "tap", "cat", "act") records "event cat / act / tap".
        record("event " + category + " / " + action + " / " + label + (value == null ? "" : " / " + value));
    }

    public void logViewItemByResource(int screenId) {
        logViewItem(text(screenId));
    }

    public void logViewItem(String screen) {
        record("screen " + screen);
    }

    private void record(String event) {
        DebugLog.log("Analytics: " + event);
    }

    private static String text(int resId) {
        Context context = NobelAppApplication.getInstance();
        // Gives null before the application exists or when there is no id. An unknown resource
        // gives the number as text instead of throwing.
        if (resId == -1 || resId == 0 || context == null) return null;
        try {
            return context.getString(resId);
        } catch (Exception e) {
            return String.valueOf(resId);
        }
    }
}
