/*
 * Builds Android notifications. buildNotification sets title, text, big-text style, icons, ticker,
 * sound, vibration, LED and ongoing or auto-cancel flags, and buildCallNotification fills in call
 * defaults before delegating to it. Sound and vibration are throttled through the shared
 * AppConfig.lastUpdateTime, which each ticker-enabled build updates, so builds that follow each
 * other closely stay quiet. On Android O and later the channel is registered on every build, using
 * the app name and default importance.
 */
package com.zalvino.nobelapp.views.customwidgets;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.BitmapScaler;
import com.zalvino.nobelapp.util.PrefsUtil;

public class NotificationHelper {
	public static Notification buildNotification(Context context, String channelId, String title, String contentText,
												 Bitmap largeIcon, boolean tickerEnabled, boolean permanent,
												 String tickerText, boolean silent, boolean lightEnabled,
												 PendingIntent intent, int smallIcon,
												 boolean allowVibrateAndTone, boolean isReceivingCall) {
		// Without a caller intent, an empty Intent is wrapped as an immutable activity
		// PendingIntent so the notification still has a content intent.
		if (intent == null) {
			intent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		NotificationCompat.Builder mNotifyBuilder;
		mNotifyBuilder = new NotificationCompat.Builder(context, channelId);
		mNotifyBuilder.setContentTitle(title);
		mNotifyBuilder.setContentText(contentText);
		mNotifyBuilder.setLargeIcon(largeIcon);//large icon on the right
		mNotifyBuilder.setContentIntent(intent);
		mNotifyBuilder.setSmallIcon(smallIcon);// small icon on the left
		if (tickerText != null && tickerEnabled) {
			// Tickers longer than 100 characters keep the first 100 plus "...", e.g. 150
			// characters become 103.
			if (tickerText.length() > 100) {
				tickerText = tickerText.substring(0, 100) + "...";// crop the string to 100 characters and add the dots
			}
			mNotifyBuilder.setTicker(tickerText);
		}
		// Throttle window in milliseconds, 500 for incoming calls and 20 otherwise, checked
		// against lastUpdateTime below.
		long difference = isReceivingCall ? 500 : 20;
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		bigTextStyle.bigText(contentText);
		mNotifyBuilder.setStyle(bigTextStyle);
		// do not infinitely update the notification, only after a period of time specified in 'difference'
		// if prefs settings dictate so
		if (tickerEnabled && allowVibrateAndTone && (AppConfig.lastUpdateTime + difference < System.currentTimeMillis())) {
			// regardless, check product type.
			if (NobelAppManager.getInstance().getProductManager().getCallCount() == 0) {
				// Reached only while the call count is 0. A normal ringer allows sound and
				// vibration, a vibrate-only ringer allows just vibration, and each preference
				// counts as on when unset.
				if (NobelAppManager.getInstance().getMediaManager().isRingerNormal()) {
					if (PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "preference_messages_play_sounds", true)) {
						mNotifyBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131755012"));
					}
					if (PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "preference_messages_vibrate", true)) {
						mNotifyBuilder.setVibrate(NobelAppManager.getInstance().getMediaManager().vibrationPattern);
					}
				}
				// otherwise only vibrate, if allowed
				else if (NobelAppManager.getInstance().getMediaManager().isRingerVibrate()) {
					if (PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "preference_messages_vibrate", true)) {
						mNotifyBuilder.setVibrate(NobelAppManager.getInstance().getMediaManager().vibrationPattern);
					}
				}
			}
		}

		// remember when the last ticker notification was built
		if (tickerEnabled) {
			// Stamped after the check, so every ticker build restarts the window even if it played
			// nothing; with the 20 ms window, a second build 10 ms later is quiet.
			AppConfig.lastUpdateTime = System.currentTimeMillis();
		}
		// Notifications on API 26+ need their channel to exist, so it is registered before
		// building.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final String name = context.getString(R.string.app_name);
			final int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(mChannel);
			}
		}
		Notification myNotification = mNotifyBuilder.build();
		// Permanent notifications become ongoing; others are removed when tapped.
		if (permanent)
			myNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		else myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// The condition holds when exactly one of silent and lightEnabled is true, e.g. silent
		// false with light true shows the orange LED, 500 ms on and 1000 ms off, while both false
		// shows none.
		if ((!silent && lightEnabled) || (!lightEnabled && silent)) {
			myNotification.ledARGB = NobelAppApplication.getInstance().getResources().getColor(R.color.gen_orange);
			myNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
			myNotification.ledOnMS = 500;
			myNotification.ledOffMS = 1000;
		}
		return myNotification;
	}

	public static Notification buildCallNotification(Context context, String title, String callerName, Bitmap image,
													 Intent mainActivityIntent, boolean tickerEnabled, boolean isCallActive) {
		final int notification_flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent intent = PendingIntent.getActivity(context, 0, mainActivityIntent, notification_flag);
		final boolean lightEnabled = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "preference_calls_play_light", true);
		// The caller's image is scaled to icon size before it becomes the large icon.
		image = BitmapScaler.scaleToIconSize(context, image);

		// The ticker flag passed here is false, so the sound and vibration block and the
		// lastUpdateTime stamp are both skipped. Calls use a fixed channel and are permanent and
		// not silent, so the LED follows the light preference alone. The caller's tickerEnabled
		// and isCallActive go in as allowVibrateAndTone and isReceivingCall.
		return buildNotification(context, "com.zalvino.nobelapp.NOTIFICATION_CALL", title, callerName, image,
				false, true, null, false, lightEnabled, intent,
				R.drawable.active_call_green, tickerEnabled, isCallActive);
	}
}
