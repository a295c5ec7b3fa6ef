/*
 * Turns the app's broadcasts into notifications and analytics events. After a device boot it asks
 * NotificationScheduler to schedule all notifications again. Eight scheduled "notify" actions each
 * post a notification through showScheduledNotification: it reads the intent extras, builds a tap
 * intent that carries an analytics tag from putAnalyticsExtra, posts the notification with
 * showNotification, and then logs an event with trackNotificationAction. The dismissed and opened
 * actions only log an analytics event. For notification ids 1018 and 1019, showNotification also
 * records in preferences that the notification was shown.
 */
package com.zalvino.nobelapp.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.core.app.TaskStackBuilder;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.NotificationScheduler;
import com.zalvino.nobelapp.util.BitmapScaler;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.DrawableUtils;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.views.customwidgets.NotificationHelper;

public class NobelBroadcastReceiver extends BroadcastReceiver {

    @SuppressWarnings("unchecked")
    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent is logged and dropped, because every branch below reads its action.
        if (null == intent) {
            DebugLog.log("intent == null");
            return;
        }
        String intentAction = intent.getAction();

        // The boot action is compared case-sensitively, and nothing is shown on this path; the
        // scheduler decides what gets posted later. All other actions below are matched ignoring
        // case.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction)) {
            NotificationScheduler.getInstance().scheduleAllNotifications();
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_NO_FREE_CALLS_1_DAY".equalsIgnoreCase(intentAction)) {
            // An action that matches here only when case is ignored still posts a notification.
            // However, putAnalyticsExtra and trackNotificationAction compare exactly, so such an
            // action gets no analytics extra and no logged event.
            showScheduledNotification(context, intent);
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_NO_FREE_CALLS_3_DAY".equalsIgnoreCase(intentAction)) {
            showScheduledNotification(context, intent);
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_FREE_CREDIT_5_DAYS_LEFT".equalsIgnoreCase(intentAction)) {
            showScheduledNotification(context, intent);
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_FREE_CREDIT_LAST_DAY".equalsIgnoreCase(intentAction)) {
            showScheduledNotification(context, intent);
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_2_DAY_ORDER".equalsIgnoreCase(intentAction)) {
            showScheduledNotification(context, intent);
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_5_DAY_ORDER".equalsIgnoreCase(intentAction)) {
            showScheduledNotification(context, intent);
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_INACTIVITY_3_DAYS".equalsIgnoreCase(intentAction)) {
            showScheduledNotification(context, intent);
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_INACTIVITY_7_DAYS".equalsIgnoreCase(intentAction)) {
            showScheduledNotification(context, intent);
        } else if ("com.zalvino.nobelapp.ACTION_INVITE_FRIEND_DISMISSED".equalsIgnoreCase(intentAction) ||
                "com.zalvino.nobelapp.ACTION_AUTORECHARGE_DISMISSED".equalsIgnoreCase(intentAction)) {
            // Dismissed and opened actions post nothing; they are only forwarded to analytics.
            trackNotificationAction(intentAction);
        } else if ("com.zalvino.nobelapp.ACTION_LIVEHELP_DISMISSED".equalsIgnoreCase(intentAction) ||
                "com.zalvino.nobelapp.ACTION_LIVECHAT_OPENED".equalsIgnoreCase(intentAction)) {
            trackNotificationAction(intentAction);

        }

    }

    /**
     * Builds and posts one scheduled notification from the extras of the broadcast that triggered
     * it, then logs the matching event.
     */
    private void showScheduledNotification(Context context, Intent intent) {
        // Any exception here is printed, and the rest of the method is skipped. In that case no
        // notification is posted and no event is logged.
        try {
            // Defaults to id 0 when the extra is absent. That id also decides which notification a
            // later post replaces and whether a preference flag is set.
            int notificationId = intent.getIntExtra("NOTIFICATION_ID", 0);
            // The fallback -1 is not a valid resource id, so getString throws
            // Resources.NotFoundException when this extra is missing, and the catch below drops
            // the whole notification.
            int subtextResId = intent.getIntExtra("NOTIFICATION_SUBTEXT", -1);
            String subtext = context.getString(subtextResId);
            Class notificationClass = (Class) intent.getSerializableExtra("NOTIFICATION_CLASS");
            String title = context.getString(R.string.app_name);
            Bitmap largeIcon = DrawableUtils.toBitmap(R.mipmap.ic_launcher_new);
            Intent clickIntent = new Intent(context, notificationClass);
            // The tutorial key is always put on the tap intent, as -1 when the broadcast did not
            // carry it.
            int tutorialSectionId = intent.getIntExtra("tutorialkey", -1);
            clickIntent.putExtra("tutorialkey", tutorialSectionId);
            subtext = resolveSubtext(intent.getAction(), subtext);
            clickIntent = putAnalyticsExtra(clickIntent, intent.getAction());
            showNotification(context, title, subtext, largeIcon, clickIntent, notificationId);
            // Logging runs only after showNotification returns without throwing.
            trackNotificationAction(intent.getAction());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the subtext to show for the given action; currently the subtext is left unchanged.
     *
     * @param intentAction notification action
     * @param oldSubtext   subtext read from the intent
     * @return subtext to show
     */
    private String resolveSubtext(@NonNull String intentAction, @NonNull String oldSubtext) {
        String result = oldSubtext;
        return result;
    }

    /**
     * Posts the notification with a back stack built for the tap intent, then sets a preference
     * flag for two specific ids.
     */
    private void showNotification(
            Context context,
            String title,
            String subtext,
            Bitmap largeIcon,
            Intent clickIntent,
            int notificationId) {

        // The stack is built from the application instance, not the receiver context.
        // addNextIntentWithParentStack puts the target's declared parent activities under the tap
        // intent, so Back goes up through them.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(NobelAppApplication.getInstance());
        taskStackBuilder.addNextIntentWithParentStack(clickIntent);

        // Every notification uses request code 0. With FLAG_UPDATE_CURRENT, a later notification
        // whose intents match an earlier one (extras are not compared) replaces the extras of the
        // earlier pending intent. For example, two notifications that open the same class both end
        // up with the later analytics tag. FLAG_ONE_SHOT makes the pending intent usable once.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent
                .FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Only the large icon changes per call; it is scaled by BitmapScaler first. The channel id
        // and the remaining arguments are the same for every scheduled notification.
        Notification notification = NotificationHelper.buildNotification(
                context,
                "com.zalvino.nobelapp.NOTIFICATION_PROMO",
                title, subtext, BitmapScaler.scaleToIconSize(context, largeIcon), false, false, null,
                true, false, pendingIntent, R.drawable.abc_ic_ab_back_material, true, false);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null. Posting is then skipped, but the preference flags
        // below are still written.
        if (null != notificationManager) {
            // Posting with an id that is already showing replaces that notification instead of
            // adding a second one.
            notificationManager.notify(notificationId, notification);
        }

        // Only ids 1018 and 1019 record a flag, and each flag is set to true after the post
        // attempt. Any other id, including the default 0, leaves preferences untouched.
        switch (notificationId) {
            case 1018:
                PrefsUtil.putBooleanPref(NobelAppApplication
                        .getInstance(),
                        "PREF_ARE_NO_FREE_CALL_NOTIFICATION_1_DAY_SET", true);
                break;
            case 1019:
                PrefsUtil.putBooleanPref(NobelAppApplication
                        .getInstance(),
                        "PREF_ARE_NO_FREE_CALL_NOTIFICATION_3_DAY_SET", true);
                break;
            default:
                break;
        }
    }

    /**
     * Adds the analytics action matching the notification action to the click intent.
     *
     * @param notificationIntent intent opened when the notification is tapped
     * @param intentAction       notification action
     * @return the same intent
     */
    private Intent putAnalyticsExtra(
            @NonNull Intent notificationIntent,
            @NonNull String intentAction) {

        // The same intent object is changed and returned; no copy is made.
        Intent clickIntent = notificationIntent;
        // Comparison is exact. An action matching none of the eight branches returns the intent
        // without the analytics extra.
        if ("com.zalvino.nobelapp.ACTION_NOTIFY_NO_FREE_CALLS_1_DAY".equals(intentAction)) {
            clickIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
                    "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_NO_FREE_CALLS_1_DAY");
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_NO_FREE_CALLS_3_DAY".equals(intentAction)) {
            clickIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
                    "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_NO_FREE_CALLS_3_DAY");
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_FREE_CREDIT_5_DAYS_LEFT".equals(intentAction)) {
            clickIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
                    "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_FREE_CREDIT_5_DAYS_LEFT");
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_FREE_CREDIT_LAST_DAY".equals(intentAction)) {
            clickIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
                    "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_FREE_CREDIT_LAST_DAY");
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_2_DAY_ORDER".equals(intentAction)) {
            clickIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
                    "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_2_DAY_ORDER");
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_5_DAY_ORDER".equals(intentAction)) {
            clickIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
                    "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_5_DAY_ORDER");
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_INACTIVITY_3_DAYS".equals(intentAction)) {
            clickIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
                    "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_INACTIVITY_3_DAYS");
        } else if ("com.zalvino.nobelapp.ACTION_NOTIFY_INACTIVITY_7_DAYS".equals(intentAction)) {
            clickIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
                    "com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_INACTIVITY_7_DAYS");
        }
        return clickIntent;
    }

    /**
     * Maps each known action to one analytics event made of string resources. The no-free-calls
     * and live help actions use the tap action resource; the others use the system one.
     */
    private void trackNotificationAction(String intentAction) {
        // String.valueOf turns a null action into "null" so the switch cannot throw. That value
        // and any unknown action fall to default and log nothing.
        switch (String.valueOf(intentAction)) {
            case "com.zalvino.nobelapp.ACTION_NOTIFY_NO_FREE_CALLS_1_DAY":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_one_day_no_calls_sent,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_tap);
                break;
            case "com.zalvino.nobelapp.ACTION_NOTIFY_NO_FREE_CALLS_3_DAY":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_three_days_no_calls_sent,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_tap);
                break;
            case "com.zalvino.nobelapp.ACTION_NOTIFY_FREE_CREDIT_5_DAYS_LEFT":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_five_days_mins_sent,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_system);
                break;
            case "com.zalvino.nobelapp.ACTION_NOTIFY_FREE_CREDIT_LAST_DAY":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_last_day_mins_sent,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_system);
                break;
            case "com.zalvino.nobelapp.ACTION_NOTIFY_2_DAY_ORDER":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_two_days_order_sent,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_system);
                break;
            case "com.zalvino.nobelapp.ACTION_NOTIFY_5_DAY_ORDER":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_five_days_order_sent,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_system);
                break;
            case "com.zalvino.nobelapp.ACTION_NOTIFY_INACTIVITY_3_DAYS":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_three_days_inact_sent,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_system);
                break;
            case "com.zalvino.nobelapp.ACTION_NOTIFY_INACTIVITY_7_DAYS":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_seven_days_inact_sent,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_system);
                break;
            case "com.zalvino.nobelapp.ACTION_INVITE_FRIEND_DISMISSED":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_invite_notif_dismissed,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_system);
                break;
            case "com.zalvino.nobelapp.ACTION_AUTORECHARGE_DISMISSED":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_autorecharge_notif_dismissed,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_system);
                break;
            case "com.zalvino.nobelapp.ACTION_LIVEHELP_DISMISSED":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_live_help_notif_dismissed,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_tap);
                break;
            case "com.zalvino.nobelapp.ACTION_LIVECHAT_OPENED":
                Analytics.getInstance().logEventByResources(
                        -1,
                        R.string.ganalytics_live_help_notif_open,
                        R.string.ganalytics_category_attitudinal,
                        R.string.ganalytics_action_tap);
                break;
            default:
                // nothing
                break;
        }
    }

}
