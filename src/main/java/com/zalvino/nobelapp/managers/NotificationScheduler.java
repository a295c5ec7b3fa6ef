/*
 * Schedules and cancels reminder alarms from the state of the free-credit bundle in the account
 * database and from timestamps and flags kept in preferences. scheduleAllNotifications runs five
 * steps in a set order: no-free-call, free-credit five-days-left, free-credit last day, order
 * reminders, then inactivity. Later steps read preferences that earlier steps write, so the order
 * matters. Each alarm is a broadcast PendingIntent keyed by a notification id and an action.
 * Cancel paths rebuild that same intent to cancel the alarm, remove any shown notification and
 * reset the matching preferences. In every long preference, -1 means "no time stored".
 */
package com.zalvino.nobelapp.managers;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.CallActivity;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.settings.AddCreditActivity;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.views.customwidgets.NotificationHelper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class NotificationScheduler {

    /**
     * Taken from the application context in the constructor; every schedule and cancel in this
     * class goes through it.
     */
    private AlarmManager alarmManager;
    /**
     * Broadcast actions. Together with the request code, the action is what tells one alarm from
     * another, so the cancel calls must pass exactly the same action string that was used to
     * schedule.
     */
    private static final java.lang.String ACTION_NOTIFY_2_DAY_ORDER = "com.zalvino.nobelapp.ACTION_NOTIFY_2_DAY_ORDER";
    private static final java.lang.String ACTION_NOTIFY_5_DAY_ORDER = "com.zalvino.nobelapp.ACTION_NOTIFY_5_DAY_ORDER";
    private static final java.lang.String ACTION_NOTIFY_INACTIVITY_3_DAYS = "com.zalvino.nobelapp.ACTION_NOTIFY_INACTIVITY_3_DAYS";
    private static final java.lang.String ACTION_NOTIFY_INACTIVITY_7_DAYS = "com.zalvino.nobelapp.ACTION_NOTIFY_INACTIVITY_7_DAYS";
    private static final java.lang.String ACTION_NOTIFY_NO_FREE_CALLS_1_DAY = "com.zalvino.nobelapp.ACTION_NOTIFY_NO_FREE_CALLS_1_DAY";
    private static final java.lang.String ACTION_NOTIFY_NO_FREE_CALLS_3_DAY = "com.zalvino.nobelapp.ACTION_NOTIFY_NO_FREE_CALLS_3_DAY";
    /**
     * Boolean flags set to true when the matching alarm is scheduled and reset to false on cancel;
     * the inactivity step reads six of them to build checkA.
     */
    private static final java.lang.String PREF_ARE_FREE_CREDIT_LAST_DAY_NOTIFICATIONS_SET = "com.zalvino.nobelapp.pref_are_free_credit_last_day_notifications_set";
    private static final java.lang.String PREF_ARE_FREE_CREDIT_3_DAYS_NOTIFICATIONS_SET = "com.zalvino.nobelapp.pref_are_free_credit_3_days_notifications_set";
    private static final java.lang.String PREF_ARE_FREE_CREDIT_5_DAYS_NOTIFICATIONS_SET = "com.zalvino.nobelapp.pref_are_free_credit_5_days_notifications_set";
    private static final java.lang.String PREF_ARE_ORDER_1_DAY_NOTIFICATIONS_SET = "com.zalvino.nobelapp.pref_are_order_notifications_set_1_days";
    private static final java.lang.String PREF_ARE_ORDER_3_DAYS_NOTIFICATIONS_SET = "com.zalvino.nobelapp.pref_are_order_notifications_set_3_days";
    private static final java.lang.String PREF_ARE_ORDER_2_DAYS_NOTIFICATIONS_SET = "com.zalvino.nobelapp.pref_are_order_notifications_set_2_days";
    private static final java.lang.String PREF_ARE_ORDER_5_DAYS_NOTIFICATIONS_SET = "com.zalvino.nobelapp.pref_are_order_notifications_set_5_days";
    private static final java.lang.String PREF_ARE_ORDER_7_DAYS_NOTIFICATIONS_SET = "com.zalvino.nobelapp.pref_are_order_notifications_set_7_days";
    /**
     * Read only with a default of the current time, so when it is missing the no-free-call
     * reminders are counted from now.
     */
    private static final String PREF_FIRST_LOGIN_TIMESTAMP = "PREF_FIRST_LOGIN_TIMESTAMP";
    private static final String PREF_ARE_NO_FREE_CALL_NOTIFICATION_1_DAY_SET = "PREF_ARE_NO_FREE_CALL_NOTIFICATION_1_DAY_SET";
    private static final String PREF_ARE_NO_FREE_CALL_NOTIFICATION_3_DAY_SET = "PREF_ARE_NO_FREE_CALL_NOTIFICATION_3_DAY_SET";
    /**
     * Fire time of the last scheduled no-free-call alarm. It is reset to -1 on cancel, and the
     * inactivity step uses it as its base time while the bundle is AVAILABLE.
     */
    private static final String PREF_LATEST_NO_FREE_CALL_NOTIFICATION_TIMESTAMP = "PREF_LATEST_NO_FREE_CALL_NOTIFICATION_TIMESTAMP";

    /**
     * Each of these holds the fire time of a scheduled alarm in epoch millis, or -1 when none is
     * stored; a stored value is reused instead of being computed again.
     */
    private static final String PREF_TIMESTAMP_FREE_CREDIT_5_DAYS_NOTIFICATION = "com.zalvino.nobelapp.pref_timestamp_free_credit_5_days_notification";
    private static final String PREF_TIMESTAMP_FREE_CREDIT_3_DAYS_NOTIFICATION = "com.zalvino.nobelapp.pref_timestamp_free_credit_3_days_notification";
    private static final String PREF_TIMESTAMP_FREE_CREDIT_LAST_DAY_NOTIFICATION = "com.zalvino.nobelapp.pref_timestamp_free_credit_last_day_notification";
    private static final String PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_1_DAY = "com.zalvino.nobelapp.PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_1_DAY";
    private static final String PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_3_DAY = "com.zalvino.nobelapp.PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_3_DAY";
    private static final String PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_2_DAY = "com.zalvino.nobelapp.PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_2_DAY";
    private static final String PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_5_DAY = "com.zalvino.nobelapp.PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_5_DAY";
    private static final String PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_7_DAY = "com.zalvino.nobelapp.PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_7_DAY";

    /**
     * Only read in this class; when it is true, order reminders are cancelled and a USED bundle
     * counts as activity for the inactivity step.
     */
    private static final String PREF_HAS_MADE_ORDER = "com.zalvino.nobelapp.pref_has_made_order";
    /**
     * Only read here; any value other than -1 means the free bundle was used, and the order
     * reminders are then timed from the moment of use.
     */
    private static final String PREF_TIMESTAMP_FREE_BUNDLE_USED = "com.zalvino.nobelapp.PREF_TIMESTAMP_FREE_BUNDLE_USED";
    private static final String ACTION_NOTIFY_FREE_CREDIT_5_DAYS_LEFT = "com.zalvino.nobelapp.ACTION_NOTIFY_FREE_CREDIT_5_DAYS_LEFT";
    private static final String ACTION_NOTIFY_FREE_CREDIT_3_DAYS_LEFT = "com.zalvino.nobelapp.ACTION_NOTIFY_FREE_CREDIT_3_DAYS_LEFT";
    private static final String ACTION_NOTIFY_FREE_CREDIT_LAST_DAY = "com.zalvino.nobelapp.ACTION_NOTIFY_FREE_CREDIT_LAST_DAY";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static NotificationScheduler instance;
    private NotificationManager notificationManager;

    /**
     * Needs the application instance to exist already, since both system services are looked up
     * through it.
     */
    private NotificationScheduler() {
        alarmManager = (AlarmManager) NobelAppApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        notificationManager = (NotificationManager) NobelAppApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Rebuilds the PendingIntent with the same action and request code as the one that was
     * scheduled, so the cancel matches it, and then removes the shown notification 1023.
     */
    private void cancelInactivity3DaysNotification(int notificationId, int notificationSubtextId) {
        PendingIntent pendingIntent = createPendingIntent(ACTION_NOTIFY_INACTIVITY_3_DAYS, notificationId, notificationSubtextId, MainActivity.class);
        alarmManager.cancel(pendingIntent);
        cancelNotification(notificationId);
    }

    private void cancelInactivity7DaysNotification(int notificationId, int notificationSubtextId) {
        PendingIntent pendingIntent = createPendingIntent(ACTION_NOTIFY_INACTIVITY_7_DAYS, notificationId, notificationSubtextId, MainActivity.class);
        alarmManager.cancel(pendingIntent);
        cancelNotification(notificationId);
    }

    /**
     * Also resets the latest no-free-call time to -1, so the inactivity step no longer uses it as
     * a base. With two calls in a row, whatever the second call leaves is the value that stays.
     */
    private void cancelNoFreeCallNotification(int notificationId, int notificationSubtextId, String action) {
        PendingIntent pendingIntent = createPendingIntent(action, notificationId, notificationSubtextId, MainActivity.class);
        alarmManager.cancel(pendingIntent);
        cancelNotification(notificationId);
        PrefsUtil.putLongPref(NobelAppApplication.getInstance(), PREF_LATEST_NO_FREE_CALL_NOTIFICATION_TIMESTAMP, -1);
    }

    /**
     * Cancels the alarm and resets its preferences, then also removes a notification that is
     * already on screen.
     */
    private void cancelScheduledNotification(int notificationSubtextId, String action, String timestampMillisPref, String isDisplayedPref, int notificationId, Class<?> notificationClass) {
        cancelScheduledAlarm(notificationSubtextId, action, timestampMillisPref, isDisplayedPref, notificationId, notificationClass);
        cancelNotification(notificationId);
    }

    /**
     * A null preference name skips that reset. This only cancels the pending alarm, so a
     * notification already shown stays on screen.
     */
    private void cancelScheduledAlarm(int notificationSubtextId, String action, String timestampMillisPref, String isDisplayedPref, int notificationId, Class<?> notificationClass) {
        PendingIntent pendingIntent = createPendingIntent(action, notificationId, notificationSubtextId, notificationClass);
        alarmManager.cancel(pendingIntent);
        if (isDisplayedPref != null)
            PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), isDisplayedPref, false);
        if (timestampMillisPref != null)
            PrefsUtil.putLongPref(NobelAppApplication.getInstance(), timestampMillisPref, -1);
    }

    public static NotificationScheduler getInstance() {
        if (instance == null) {
            instance = new NotificationScheduler();
        }
        return instance;
    }

    /**
     * Returns -1 for a missing key, which is the "not stored" sentinel checked throughout.
     */
    private long getLongPref(String pref) {
        return PrefsUtil.getLongPref(NobelAppApplication.getInstance(), pref, -1);
    }

    private long getLongPrefWithDefault(String pref, long defaultValue) {
        return PrefsUtil.getLongPref(NobelAppApplication.getInstance(), pref, defaultValue);
    }

    /**
     * The system matches PendingIntents by request code and intent action, not by extras. So
     * notifyId plus action name one alarm, and FLAG_UPDATE_CURRENT replaces the extras of an
     * existing match. For AddCreditActivity, the class to open and the tutorialkey extra are taken
     * from its start intent instead of the class passed in. The subtext extra is a string resource
     * id, not text.
     */
    private PendingIntent createPendingIntent(String action, int notifyId, int notificationSubtextId, Class<?> notifyClass) {
        Intent intent = new Intent(action);
        if (notifyClass.getName().equalsIgnoreCase(AddCreditActivity.class.getName())) {
            Intent credit = AddCreditActivity.getStartIntent(true);
            intent.putExtra("tutorialkey", credit.getIntExtra("tutorialkey", -1));
            notifyClass = (Class<?>) credit.getSerializableExtra("EXTRA_CLASS");
        }
        intent.putExtra("NOTIFICATION_ID", notifyId);
        intent.putExtra("NOTIFICATION_SUBTEXT", notificationSubtextId);
        intent.putExtra("NOTIFICATION_CLASS", notifyClass);
        return PendingIntent
                .getBroadcast(NobelAppApplication.getInstance(), notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Counts fixed 24-hour days, for example 5 gives 432,000,000 ms. Calendar.add(DATE) further
     * down instead follows calendar days.
     */
    public static long daysToMillis(int days) {
        return TimeUnit.DAYS.toMillis(days);
    }

    /**
     * RTC_WAKEUP uses wall-clock time and wakes the device. A trigger time already in the past
     * fires almost at once, and from API 19 on the system may delay set() alarms.
     */
    @SuppressLint("NewApi")
    private void scheduleAlarm(PendingIntent pendingIntent, long alarmTimeMillis) {
        // Every API level range schedules the alarm with the same call.
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion < 19) { // Before API 19
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, pendingIntent);
        } else if (apiVersion >= 19 && apiVersion <= 22) { // API 19-22
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, pendingIntent);
        } else if (apiVersion > 22) { // API 23+
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeMillis, pendingIntent);
        }
    }

    /**
     * Fires at 09:00:00 local on the day five 24-hour periods before the bundle end. For example,
     * an end on day 20 at 15:00 gives day 15 at 09:00. Milliseconds are not cleared, so those of
     * the end date carry over.
     */
    private void scheduleFreeCredit5DaysNotification() {
        NobelBundle bundle = NobelAppManager.getInstance().getAccountRepository().getDatabase().getFreeCreditBundle();
        if (bundle != null) {
            NobelBundle.STATUS status = bundle.getStatusAsEnum();
            int remainingMinutes = bundle.getRemainingMinutes();
            long bundleEnd = bundle.getEndDate();
            long now = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(bundleEnd - daysToMillis(5));
            cal.set(Calendar.HOUR_OF_DAY, 9);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            long fire5DaysBeforeOrderStop = cal.getTimeInMillis();
            // Only an ACTIVE bundle with at least one minute left keeps the reminder; any other
            // state, or a fire time already passed, goes to the cancel branch.
            boolean hasRemainingMinutes = remainingMinutes > 0 && status == NobelBundle.STATUS.ACTIVE;
            boolean hasNextFire = fire5DaysBeforeOrderStop > now;
            if (hasRemainingMinutes && hasNextFire) {
                // A stored time wins over the computed one, so repeated calls keep the first fire
                // time even if the bundle end date changes later.
                long whenFireNotification5Days = getLongPref(PREF_TIMESTAMP_FREE_CREDIT_5_DAYS_NOTIFICATION);
                if (whenFireNotification5Days == -1)
                    whenFireNotification5Days = cal.getTimeInMillis();
                // Request code 1020 with this action must match the cancel call in the else
                // branch.
                PendingIntent pendingIntent = createPendingIntent(ACTION_NOTIFY_FREE_CREDIT_5_DAYS_LEFT, 1020, R.string.notify_free_credit_5_days_left, MainActivity.class);
                scheduleAlarm(pendingIntent, whenFireNotification5Days);
                PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_FREE_CREDIT_5_DAYS_NOTIFICATIONS_SET, true);
                PrefsUtil.putLongPref(NobelAppApplication.getInstance(), PREF_TIMESTAMP_FREE_CREDIT_5_DAYS_NOTIFICATION, whenFireNotification5Days);
            } else {
                cancelScheduledNotification(R.string.notify_free_credit_5_days_left, ACTION_NOTIFY_FREE_CREDIT_5_DAYS_LEFT, PREF_TIMESTAMP_FREE_CREDIT_5_DAYS_NOTIFICATION, PREF_ARE_FREE_CREDIT_5_DAYS_NOTIFICATIONS_SET, 1020, MainActivity.class);
            }
            // Always clears the 3-days-left alarm and its preferences.
            cancelScheduledAlarm(R.string.notify_free_credit_5_days_left, ACTION_NOTIFY_FREE_CREDIT_3_DAYS_LEFT, PREF_TIMESTAMP_FREE_CREDIT_3_DAYS_NOTIFICATION, PREF_ARE_FREE_CREDIT_3_DAYS_NOTIFICATIONS_SET, 1020, MainActivity.class);
        }
    }

    /**
     * Fires at 09:00 on the end day, or on the day before when the bundle ends before 09:00. For
     * example, an end at 07:30 on day 10 gives day 9 at 09:00, and an end at 14:00 gives day 10 at
     * 09:00.
     */
    private void scheduleFreeCreditLastDayNotification() {
        NobelBundle bundle = NobelAppManager.getInstance().getAccountRepository().getDatabase().getFreeCreditBundle();
        if (bundle != null) {
            NobelBundle.STATUS status = bundle.getStatusAsEnum();
            int remainingMinutes = bundle.getRemainingMinutes();
            long bundleEnd = bundle.getEndDate();
            long now = System.currentTimeMillis();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(bundleEnd);
            // Without this step, an end time before 09:00 would give a fire time after the end, on
            // the same day.
            if (cal.get(Calendar.HOUR_OF_DAY) < 9) {
                cal.add(Calendar.DATE, -1);
            }
            cal.set(Calendar.HOUR_OF_DAY, 9);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            long fireOnOrderStop = cal.getTimeInMillis();
            boolean hasRemainingMinutes = remainingMinutes > 0 && status == NobelBundle.STATUS.ACTIVE;
            boolean hasNextFire = fireOnOrderStop > now;
            if (hasRemainingMinutes && hasNextFire) {
                // A stored fire time is reused, as in the five-day step.
                long whenFireNotification = getLongPref(PREF_TIMESTAMP_FREE_CREDIT_LAST_DAY_NOTIFICATION);
                if (whenFireNotification == -1)
                    whenFireNotification = cal.getTimeInMillis();
                PendingIntent pendingIntent = createPendingIntent(ACTION_NOTIFY_FREE_CREDIT_LAST_DAY, 1021, R.string.notify_free_credit_last_day, MainActivity.class);
                scheduleAlarm(pendingIntent, whenFireNotification);
                PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_FREE_CREDIT_LAST_DAY_NOTIFICATIONS_SET, true);
                PrefsUtil.putLongPref(NobelAppApplication.getInstance(), PREF_TIMESTAMP_FREE_CREDIT_LAST_DAY_NOTIFICATION, whenFireNotification);
            } else {
                // Cancels by hand instead of through cancelScheduledNotification, because the flag
                // has to be read before it is cleared.
                PendingIntent pendingIntent = createPendingIntent(ACTION_NOTIFY_FREE_CREDIT_LAST_DAY, 1021, R.string.notify_free_credit_last_day, MainActivity.class);
                alarmManager.cancel(pendingIntent);
                cancelNotification(1021);
                boolean isNotificationDisplayed = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_FREE_CREDIT_LAST_DAY_NOTIFICATIONS_SET, false);
                // When the last-day alarm had been set, the 2-day and 5-day order times are
                // cleared. scheduleOrderNotification runs later and then works out fresh times
                // instead of reusing the stored ones.
                if (isNotificationDisplayed) {
                    PrefsUtil.putLongPref(NobelAppApplication.getInstance(), PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_2_DAY, -1);
                    PrefsUtil.putLongPref(NobelAppApplication.getInstance(), PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_5_DAY, -1);
                }
                PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_FREE_CREDIT_LAST_DAY_NOTIFICATIONS_SET, false);
                PrefsUtil.putLongPref(NobelAppApplication.getInstance(), PREF_TIMESTAMP_FREE_CREDIT_LAST_DAY_NOTIFICATION, -1);
            }
        }
    }

    /**
     * Chooses a base time and schedules reminders three and seven days after it, or cancels both
     * when no rule gives a base.
     */
    private void scheduleInactivityNotifications() {
        boolean is1DaysNoFreeCallSet = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_NO_FREE_CALL_NOTIFICATION_1_DAY_SET, false);
        boolean is3DaysNoFreeCallSet = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_NO_FREE_CALL_NOTIFICATION_3_DAY_SET, false);
        boolean is2DayOrderSet = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_ORDER_2_DAYS_NOTIFICATIONS_SET, false);
        boolean is5DayOrderSet = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_ORDER_5_DAYS_NOTIFICATIONS_SET, false);
        boolean is5DaysFreeCreditSet = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_FREE_CREDIT_5_DAYS_NOTIFICATIONS_SET, false);
        boolean isLastDayFreeCreditSet = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_FREE_CREDIT_LAST_DAY_NOTIFICATIONS_SET, false);
        // True only when all six flags are set; when it is false and no earlier rule matched, the
        // reminders are counted from now.
        boolean checkA = (is1DaysNoFreeCallSet &&
                is3DaysNoFreeCallSet &&
                is2DayOrderSet &&
                is5DayOrderSet &&
                is5DaysFreeCreditSet &&
                isLastDayFreeCreditSet);

        boolean hasCreatedOrder = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_HAS_MADE_ORDER, false);

        NobelBundle bundle = NobelAppManager.getInstance().getAccountRepository().getDatabase().getFreeCreditBundle();
        NobelBundle.STATUS status = null;
        if (bundle != null)
            status = bundle.getStatusAsEnum();

        // The first rule that matches gives the base time. An AVAILABLE bundle with a stored
        // no-free-call time uses that time, and a stored 5-day order time is used next. A USED
        // bundle with an order made, no bundle at all, or checkA false all use the current time.
        // When none match, isSet stays false and both alarms are cancelled.
        boolean isSet = false;
        long latestUserActivityTimestamp = 0;
        if (status == NobelBundle.STATUS.AVAILABLE && getLongPref(PREF_LATEST_NO_FREE_CALL_NOTIFICATION_TIMESTAMP) != -1) {
            isSet = true;
            latestUserActivityTimestamp = getLongPref(PREF_LATEST_NO_FREE_CALL_NOTIFICATION_TIMESTAMP);
        } else if (getLongPref(PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_5_DAY) != -1) {
            isSet = true;
            latestUserActivityTimestamp = getLongPref(PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_5_DAY);
        } else if (status == NobelBundle.STATUS.USED && hasCreatedOrder) {
            latestUserActivityTimestamp = System.currentTimeMillis();
            isSet = true;
        } else if (bundle == null) {
            isSet = true;
            latestUserActivityTimestamp = System.currentTimeMillis();
        } else if (!checkA) {
            latestUserActivityTimestamp = System.currentTimeMillis();
            isSet = true;
        }

        if(isSet) {
            long currentTimestamp = System.currentTimeMillis();

            Calendar cal = Calendar.getInstance();
            // Three 24-hour periods after the base, then moved to 09:00 on that day. For example,
            // a base on day 1 at 20:00 gives day 4 at 09:00.
            cal.setTimeInMillis(latestUserActivityTimestamp + daysToMillis(3));
            cal.set(Calendar.HOUR_OF_DAY, 9);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            long threeDays = cal.getTimeInMillis();
            // The <= keeps a fire time equal to now scheduled instead of cancelled.
            boolean hasNextFireInactivity3DayNotification = currentTimestamp <= threeDays;
            if (hasNextFireInactivity3DayNotification) {
                // Request codes 1023 and 1024 with these actions must match the ones used in
                // cancelInactivity3DaysNotification and cancelInactivity7DaysNotification.
                PendingIntent pendingIntent = createPendingIntent(ACTION_NOTIFY_INACTIVITY_3_DAYS, 1023, R.string.notify_inactivity_3_days, MainActivity.class);
                scheduleAlarm(pendingIntent, threeDays);
            } else {
                cancelInactivity3DaysNotification(1023, R.string.notify_inactivity_3_days);
            }

            cal = Calendar.getInstance();
            // The seven-day alarm uses the same base and the same 09:00 rule. Each alarm is
            // checked on its own, so the 3-day one can be cancelled while the 7-day one is still
            // scheduled.
            cal.setTimeInMillis(latestUserActivityTimestamp + daysToMillis(7));
            cal.set(Calendar.HOUR_OF_DAY, 9);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            long sevenDays = cal.getTimeInMillis();
            boolean hasNextFireInactivity7DayNotification = currentTimestamp <= sevenDays;
            if (hasNextFireInactivity7DayNotification) {
                PendingIntent pendingIntent = createPendingIntent(ACTION_NOTIFY_INACTIVITY_7_DAYS, 1024, R.string.notify_inactivity_7_days, MainActivity.class);
                scheduleAlarm(pendingIntent, sevenDays);
            } else {
                cancelInactivity7DaysNotification(1024, R.string.notify_inactivity_7_days);
            }
        } else {
            // No rule matched, so both alarms are cancelled and any shown inactivity notification
            // is removed.
            cancelInactivity3DaysNotification(1023, R.string.notify_inactivity_3_days);
            cancelInactivity7DaysNotification(1024, R.string.notify_inactivity_7_days);
        }
    }

    /**
     * Counts from the first-login day to a fixed 09:00 reminder, `days` calendar days later.
     */
    private void scheduleNoFreeCallNotification(NobelBundle bundle, int notifyId, int days, int notificationSubtextId, String action) {
        long currentTimestamp = System.currentTimeMillis();
        NobelBundle.STATUS status = bundle.getStatusAsEnum();
        long firstLoginTimestamp = getLongPrefWithDefault(PREF_FIRST_LOGIN_TIMESTAMP, System.currentTimeMillis());
        boolean wasNotificationSet = false;
        // Only ids 1018 and 1019 map to a flag; any other id leaves wasNotificationSet false.
        if (notifyId == 1018) {
            wasNotificationSet = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_NO_FREE_CALL_NOTIFICATION_1_DAY_SET, false);
        } else if (notifyId == 1019) {
            wasNotificationSet = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_ARE_NO_FREE_CALL_NOTIFICATION_3_DAY_SET, false);
        }

        // The hour is set first and the days are added after. For example, a first login on day 1
        // at 22:00 with days 3 gives day 4 at 09:00.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(firstLoginTimestamp);
        cal.set(Calendar.HOUR_OF_DAY, 9);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.add(Calendar.DATE, days);
        boolean hasNextFire = currentTimestamp <= cal.getTimeInMillis();
        long whenFireNotification = cal.getTimeInMillis();
        // Schedules only for an AVAILABLE bundle whose fire time has not passed and whose flag is
        // false. The fire time is stored as the inactivity base; the flag itself is not written
        // here.
        if (status == NobelBundle.STATUS.AVAILABLE && hasNextFire && !wasNotificationSet) {
            PendingIntent pendingIntent = createPendingIntent(action, notifyId, notificationSubtextId, MainActivity.class);
            scheduleAlarm(pendingIntent, whenFireNotification);
            PrefsUtil.putLongPref(NobelAppApplication.getInstance(), PREF_LATEST_NO_FREE_CALL_NOTIFICATION_TIMESTAMP, whenFireNotification);
        } else {
            cancelNoFreeCallNotification(notifyId, notificationSubtextId, action);
        }
    }

    /**
     * The 3-day call runs second, so the stored latest no-free-call time ends as whatever that
     * call leaves.
     */
    private void scheduleNoFreeCallNotifications() {
        NobelBundle bundle = NobelAppManager.getInstance().getAccountRepository().getDatabase().getFreeCreditBundle();
        if (bundle != null) {
            scheduleNoFreeCallNotification(bundle, 1018, 1, R.string.notify_no_free_call_1_days, ACTION_NOTIFY_NO_FREE_CALLS_1_DAY);
            scheduleNoFreeCallNotification(bundle, 1019, 3, R.string.notify_no_free_call_3_days, ACTION_NOTIFY_NO_FREE_CALLS_3_DAY);
        } else {
            cancelNoFreeCallNotification(1018, R.string.notify_no_free_call_1_days, ACTION_NOTIFY_NO_FREE_CALLS_1_DAY);
            cancelNoFreeCallNotification(1019, R.string.notify_no_free_call_3_days, ACTION_NOTIFY_NO_FREE_CALLS_3_DAY);
        }
    }

    /**
     * Works out when to remind the user to order and schedules it, unless an order was made or no
     * future time results.
     */
    private void scheduleOrderNotification(NobelBundle bundle, int days, int notificationSubtextId, String action, String timestampMillisPref, String isDisplayedPref, int notificationId) {
        long currentTimestamp = System.currentTimeMillis();

        long bundleEnd = bundle.getEndDate();
        NobelBundle.STATUS status = bundle.getStatusAsEnum();

        // Bundle end date at 19:00
        Calendar cal = Calendar.getInstance();
        // First the 19:00 on the bundle end day, which is the point used to tell if the end has
        // passed.
        cal.setTimeInMillis(bundleEnd);
        cal.set(Calendar.HOUR_OF_DAY, 19);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long whenFireNotification = cal.getTimeInMillis();

        // X days after the bundle end
        cal.add(Calendar.DATE, days);

        // Free-credit use takes priority over the bundle end date when choosing the time.
        boolean hasUsedFreeCredit = getLongPref(PREF_TIMESTAMP_FREE_BUNDLE_USED) != -1;
        boolean isBeyondEndDate = currentTimestamp > whenFireNotification;
        boolean hasCreatedOrder = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), PREF_HAS_MADE_ORDER, false);

        long notificationTimestamp = getLongPref(timestampMillisPref);
        // With the free credit used, a stored time is kept. Otherwise, if less than `days` 24-hour
        // periods have passed since use, the reminder fires `days` calendar days from now at
        // 19:00, and if not, there is none. For example, use one day ago with days 2 gives 86.4M <
        // 172.8M ms, so it fires two days from now at 19:00.
        if (hasUsedFreeCredit) {
            if (notificationTimestamp == -1) {
                long timeLapsedUsedFreeCredit = currentTimestamp - getLongPref(PREF_TIMESTAMP_FREE_BUNDLE_USED);
                if (timeLapsedUsedFreeCredit < TimeUnit.DAYS.toMillis(days)) {
                    cal = Calendar.getInstance();
                    cal.setTimeInMillis(currentTimestamp);
                    cal.add(Calendar.DATE, days);
                    cal.set(Calendar.HOUR_OF_DAY, 19);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    notificationTimestamp = cal.getTimeInMillis();
                } else {
                    notificationTimestamp = -1;
                }
            }
        } else {
            // Without use, the end day's 19:00 plus `days` days is used when the end has passed or
            // the bundle is still ACTIVE. This branch never reuses a stored time.
            if (isBeyondEndDate)
                notificationTimestamp = cal.getTimeInMillis();
            else if (!isBeyondEndDate && !hasUsedFreeCredit && status == NobelBundle.STATUS.ACTIVE) { // The user has free bundle minutes
                notificationTimestamp = cal.getTimeInMillis();
            } else {
                notificationTimestamp = -1;
            }
        }

        // A strict < test means a time equal to now is cancelled, not scheduled.
        boolean hasNextFire = currentTimestamp < notificationTimestamp;
        if (hasNextFire && !hasCreatedOrder) {
            // Passing AddCreditActivity makes createPendingIntent swap in the class from its start
            // intent; the cancel below passes the same class so the two intents match.
            PendingIntent pendingIntent = createPendingIntent(action, notificationId, notificationSubtextId, AddCreditActivity.class);
            scheduleAlarm(pendingIntent, notificationTimestamp);
            PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), isDisplayedPref, true);
            PrefsUtil.putLongPref(NobelAppApplication.getInstance(), timestampMillisPref, notificationTimestamp);
        } else {
            cancelScheduledNotification(notificationSubtextId, action, timestampMillisPref, isDisplayedPref, notificationId, AddCreditActivity.class);
        }
    }

    /**
     * Both order reminders share request code 1022 but use different actions, so they are separate
     * alarms. A cancel in either one removes any shown notification 1022.
     */
    private void scheduleOrderNotifications() {
        NobelBundle bundle = NobelAppManager.getInstance().getAccountRepository().getDatabase().getFreeCreditBundle();
        if (bundle != null) {
            scheduleOrderNotification(bundle, 2, R.string.notify_for_order_2_days, ACTION_NOTIFY_2_DAY_ORDER, PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_2_DAY, PREF_ARE_ORDER_2_DAYS_NOTIFICATIONS_SET, 1022);
            scheduleOrderNotification(bundle, 5, R.string.notify_for_order_5_days, ACTION_NOTIFY_5_DAY_ORDER, PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_5_DAY, PREF_ARE_ORDER_5_DAYS_NOTIFICATIONS_SET, 1022);

            // Always clears the 1, 3 and 7 day order alarms and their preferences.
            cancelScheduledAlarm(R.string.notify_for_order, "com.zalvino.nobelapp.ACTION_NOTIFY_1_DAY_ORDER", PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_1_DAY, PREF_ARE_ORDER_1_DAY_NOTIFICATIONS_SET, 1022, AddCreditActivity.class);
            cancelScheduledAlarm(R.string.notify_for_order, "com.zalvino.nobelapp.ACTION_NOTIFY_3_DAY_ORDER", PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_3_DAY, PREF_ARE_ORDER_3_DAYS_NOTIFICATIONS_SET, 1022, AddCreditActivity.class);
            cancelScheduledAlarm(R.string.notify_for_order, "com.zalvino.nobelapp.ACTION_NOTIFY_7_DAY_ORDER", PREF_TIMESTAMP_USED_ORDER_NOTIFICATION_7_DAY, PREF_ARE_ORDER_7_DAYS_NOTIFICATIONS_SET, 1022, AddCreditActivity.class);
        }
    }

    /**
     * The null check covers a NotificationManager lookup that returned null.
     */
    public void cancelNotification(int id) {
        if(notificationManager != null)
            notificationManager.cancel(id);
    }

    /**
     * Builds a notification that opens CallActivity for the given number, with CLEAR_TOP so an
     * existing instance is brought forward. The two booleans are passed on unchanged.
     */
    Notification buildNotification(String title, String content, Bitmap img, String number) {
        Context context = NobelAppApplication.getInstance();

        Intent intent = CallActivity.createIntent(context, number);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return NotificationHelper.buildCallNotification(context, title, content, img, intent, true, false);
    }

    /**
     * The last-day step may clear order times before the order step reads them. The inactivity
     * step reads the no-free-call time, the 5-day order time and the flags written by the steps
     * before it.
     */
    public void scheduleAllNotifications() {
        scheduleNoFreeCallNotifications();
        scheduleFreeCredit5DaysNotification();
        scheduleFreeCreditLastDayNotification();
        scheduleOrderNotifications();
        scheduleInactivityNotifications();
    }
}
