/*
 * Turns the analytics action carried in a push notification's extras into one analytics event when
 * the user opens that notification. The action string is matched against eight known values, each
 * mapped to its own label string resource. Notifications without the extra, or with an action not
 * listed, produce no event.
 */
package com.zalvino.nobelapp.util;

import android.content.Intent;
import android.os.Bundle;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;

/**
 * Util class for analytics methods on push notifications
 */
public class NotificationAnalytics {
    /**
     * Track analytics event for opened notification
     *
     * @param intent received from push service with extras containing the action to track
     */
    public static void trackNotificationOpen(Intent intent) {
        // getExtras returns null for an intent that carries no extras, which the null check below
        // covers.
        Bundle extras = intent.getExtras();
        //Track the analytics event if the notification is one we must track
        if (extras != null && extras.containsKey("com.zalvino.nobelapp.ANALYTICS_ACTION")) {
            // The default also covers a key mapped to null, so the switch below never receives
            // null and cannot throw on it.
            String action = extras.getString("com.zalvino.nobelapp.ANALYTICS_ACTION", "");
            // Unmatched strings, including the empty default, fall through without logging an
            // event.
            switch (action) {
                case "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_INACTIVITY_3_DAYS":
                    // Every case sends the same first argument of -1, the same category and the
                    // same tap action; only the label resource differs. Adding a tracked
                    // notification therefore means adding one case with its own label.
                    Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_three_days_inact_opened, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
                    break;
                case "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_INACTIVITY_7_DAYS":
                    Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_seven_days_inact_opened, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
                    break;
                case "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_NO_FREE_CALLS_1_DAY":
                    Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_one_day_no_calls_opened, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
                    break;
                case "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_NO_FREE_CALLS_3_DAY":
                    Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_three_days_no_calls_opened, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
                    break;
                case "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_FREE_CREDIT_5_DAYS_LEFT":
                    Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_five_days_mins_opened, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
                    break;
                case "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_FREE_CREDIT_LAST_DAY":
                    Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_last_day_mins_opened, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
                    break;
                // These two action names lack the ANALYTICS segment used above, but they are
                // logged with the same category and action.
                case "com.zalvino.nobelapp.ACTION_INVITE_FRIEND_OPENED":
                    Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_invite_notif_opened, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
                    break;
                case "com.zalvino.nobelapp.ACTION_MONEY_TRANSFER_OPENED":
                    Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_money_transfer_notif_opened, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
                    break;
            }
        }
    }
}
