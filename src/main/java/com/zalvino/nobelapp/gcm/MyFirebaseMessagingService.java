/*
 * Turns Firebase data messages into tray notifications. handleMessageData routes by "type": a
 * "MESSAGE" that is new and has a positive badge goes through a live-chat fetch, a "NOTIFICATION"
 * picks a target screen by "target", and anything else is dropped. Chat lines accumulate in the
 * static pendingMessages map, keyed by notification id, so repeated messages in one thread show as
 * an inbox list. dismissNotification cancels a notification and clears its list. A refreshed token
 * is stored under "gcmRegId".
 */
package com.zalvino.nobelapp.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.settings.AddCreditActivity;
import com.zalvino.nobelapp.activities.settings.AutorechargeActivity;
import com.zalvino.nobelapp.activities.settings.LiveChatActivity;
import com.zalvino.nobelapp.activities.settings.LiveChatHistoryActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PersistentPrefs;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	/**
	 * Id used by the live-chat fallback, which groups every chat message that could not be tied to
	 * a known thread into one notification.
	 */
	public static final Integer LIVE_CHAT_NOTIFICATION_ID = 100;
	private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
	// Messages shown in a notification, keyed by notification id
	private static HashMap<Integer, ArrayList<String>> pendingMessages = new HashMap<>();
	/**
	 * Shared by every "NOTIFICATION" target, so each new one replaces whatever notification was
	 * shown last under this id.
	 */
	private static int DEFAULT_NOTIFICATION_ID = 1030;

	/**
	 * Dismiss a notification
	 *
	 * @param notificationId The id of the notification to dismiss
	 */
	public static void dismissNotification(int notificationId)
	{
		NobelAppManager.getInstance().getLocalDataManager().cancelNotification(notificationId);
		removePendingMessages(notificationId);
	}

	/**
	 * Called after the notification is cancelled, so the next message for this id starts a fresh
	 * list instead of re-showing old lines.
	 */
	private static void removePendingMessages(int id)
	{
		if (pendingMessages != null)
		{
			pendingMessages.remove(id);
		}
	}

	/**
	 * Push a notification to the tray
	 *
	 * @param openIntent   An intent pointing to what should be launched when pressing the notification
	 * @param dismissIntent An intent pointing to what should happen when the notification is dismissed
	 * @param message      The message to show on the notification
	 * @param notmId       Used as the key to tie notification to a specific feature
	 */
	private static void showNotification(Intent openIntent, PendingIntent dismissIntent, String message, int notmId)
	{
		Context context = NobelAppApplication.getInstance();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager == null)
		{
			return;
		}

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(NobelAppApplication
											 .getInstance());
		stackBuilder.addNextIntentWithParentStack(openIntent);
		// Using the notification id as the request code gives each notification its own
		// PendingIntent. FLAG_UPDATE_CURRENT swaps in the latest extras when the same id is
		// reused, and FLAG_ONE_SHOT lets the intent fire only once.
		PendingIntent openPendingIntent = stackBuilder.getPendingIntent(notmId,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Bitmap bitmap = com.zalvino.nobelapp.util.DrawableUtils.toBitmap(R.mipmap.ic_launcher_new);

		// Must equal the channel id created below on Android O and later, or the notification has
		// no channel to post to.
		String channelId = "com.zalvino.nobelapp.NOTIFICATION_CHAT";
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context, channelId);
		mBuilder.setLargeIcon(bitmap);
		mBuilder.setSmallIcon(R.drawable.ic_notification);
		mBuilder.setColor(androidx.core.content.ContextCompat.getColor(context, R.color.gen_rosu));
		mBuilder.setContentTitle(context.getString(R.string.app_name));
		mBuilder.setAutoCancel(true);
		mBuilder.setSound(soundUri);
		mBuilder.setContentIntent(openPendingIntent);

		if (dismissIntent != null)
		{
			mBuilder.setDeleteIntent(dismissIntent);
		}

		// Create notification channel specifically for chat notifications
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			String CHANNEL_ID = "com.zalvino.nobelapp.NOTIFICATION_CHAT";
			CharSequence name = context.getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;

			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			// Runs for every notification; creating a channel whose id already exists does not add
			// a second channel.
			notificationManager.createNotificationChannel(mChannel);
		}

		ArrayList<String> entriesToShow = pendingMessages.get(notmId);
		// The inbox branch is taken only when message is null and lines are pending, which is how
		// the chat paths call this method. For example, a thread with the lines "Hi" and "There"
		// shows "Hi" as its ticker and text, with both lines in the inbox.
		if (entriesToShow != null && entriesToShow.size() > 0 && message == null)
		{
			String title = entriesToShow.get(0);
			mBuilder.setTicker(title);
			mBuilder.setContentText(title);
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(mBuilder);

			int size = entriesToShow.size();
			for (int i = 0; i < size; ++i)
			{
				inboxStyle.addLine(entriesToShow.get(i));
			}
			mBuilder.setStyle(inboxStyle);
			// inboxStyle was built around mBuilder, so building the style builds the configured
			// notification.
			notificationManager.notify(notmId, inboxStyle.build());
		}
		else
		{
			// Callers that pass a text reach this branch; the pending list for that id is left
			// untouched.
			mBuilder.setTicker(message);
			NotificationCompat.BigTextStyle bigTextStyle =
					new NotificationCompat.BigTextStyle();
			bigTextStyle.bigText(message);
			mBuilder.setStyle(bigTextStyle);
			mBuilder.setContentText(message);
			notificationManager.notify(notmId, mBuilder.build());
		}
	}

	private static void refreshAccountThen(final MessageCallback callback)
	{
		// Fetches live-chat messages and calls back only on success. The error handler does
		// nothing, so a failed fetch shows no notification for that message.
		ApiRequests.getInstance().fetchLiveChatMessages(TAG, false, response ->
		{
			if (callback != null)
			{
				callback.onReady();
			}
		}, new ApiErrorHandler()
		{
			@Override
			public void onErrorHandled(ApiErrorHandler.ApiError error, boolean handled)
			{
			}
		});
	}

	private static void showLiveChatFallback(final Map<String, String> data)
	{
		// The "alert" text is appended to the shared fallback list, and the notification opens the
		// chat history rather than a single thread.
		String messageContent = data.get("alert");
		ArrayList<String> entriesToShow = pendingMessages.get(LIVE_CHAT_NOTIFICATION_ID);
		if (entriesToShow == null)
		{
			entriesToShow = new ArrayList<>();
		}
		entriesToShow.add(messageContent);
		pendingMessages.put(LIVE_CHAT_NOTIFICATION_ID, entriesToShow);

		Intent onOpenIntent = new Intent(NobelAppApplication.getInstance(),
		                                 LiveChatHistoryActivity.class);
		onOpenIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION", "com.zalvino.nobelapp.ACTION_LIVECHAT_OPENED");

		Intent onDismissIntent = new Intent("com.zalvino.nobelapp.ACTION_LIVEHELP_DISMISSED");
		PendingIntent onDismissPendingIntent =
				PendingIntent.getBroadcast(NobelAppApplication
						                           .getInstance(), 0, onDismissIntent, PendingIntent.FLAG_IMMUTABLE);
		showNotification(onOpenIntent, onDismissPendingIntent, null, LIVE_CHAT_NOTIFICATION_ID);
	}

	private static void handleChatMessage(final Map<String, String> data)
	{
		refreshAccountThen(new MessageCallback()
		{
			@Override
			public void onReady()
			{
				// Read only after the fetch, so the local database can already contain the message
				// for this thread.
				String target = data.get("thread_id");
				LiveChatMessage chatMessage =
						NobelAppManager.getInstance().getAccountRepository().getDatabase().
								getLiveChatMessageByThreadId(target);
				if (chatMessage != null &&
						!AppUtils.isBlank(target))
				{
					// Each thread gets its own notification and its own pending list, keyed by the
					// hash of its thread_id.
					int notmId = target.hashCode();
					String messageContent = data.get("alert");

					ArrayList<String> entriesToShow = pendingMessages.get(notmId);
					if (entriesToShow == null)
					{
						entriesToShow = new ArrayList<>();
					}
					entriesToShow.add(messageContent);
					pendingMessages.put(notmId, entriesToShow);

					Intent onOpenIntent = new Intent(NobelAppApplication
							                                 .getInstance(),
					                                 LiveChatActivity.class);
					onOpenIntent.putExtra("LIVE_CHAT_EXTRA_ENTRY", chatMessage);
					onOpenIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
					                      "com.zalvino.nobelapp.ACTION_LIVECHAT_OPENED");

					Intent onDismissIntent = new Intent("com.zalvino.nobelapp.ACTION_LIVEHELP_DISMISSED");
					PendingIntent onDismissPendingIntent =
							PendingIntent.getBroadcast(NobelAppApplication
									                           .getInstance(), 0, onDismissIntent, PendingIntent.FLAG_IMMUTABLE);

					showNotification(onOpenIntent, onDismissPendingIntent, null, notmId);
				}
				else
				{
					showLiveChatFallback(data);
				}
			}
		});
	}

	public static void handleMessageData(Map<String, String> data)
	{
		if (data == null)
		{
			DebugLog.log("MyFirebaseMessagingService onMessageReceived data null");
			return;
		}

		String type = data.get("type");
		String target = data.get("target");
		// A missing badge, or one that fails to parse, leaves 0, which keeps the message off the
		// chat path.
		int badge = 0;
		try
		{
			badge = AppUtils.parseIntOrZero(data.get("badge"));
		}
		catch (Exception e)
		{
		}

		boolean isNew = "true".equalsIgnoreCase(data.get("new"));

		// For example, type "message", badge "3" and new "TRUE" all pass, because the string
		// checks ignore case.
		if ("MESSAGE".equalsIgnoreCase(type) && badge > 0 && isNew)
		{
			handleChatMessage(data);
		}
		else if ("NOTIFICATION".equalsIgnoreCase(type))
		{
			Intent onDismissIntent;
			PendingIntent onDismissPendingIntent;
			Intent onOpenIntent;
			// String.valueOf turns a null target into "null", which reaches the default case
			// instead of failing in the switch.
			switch (String.valueOf(target))
			{
				case "invite":
					onDismissIntent = new Intent("com.zalvino.nobelapp.ACTION_INVITE_FRIEND_DISMISSED");
					onDismissPendingIntent =
							PendingIntent.getBroadcast(NobelAppApplication
									                           .getInstance(), 0, onDismissIntent, PendingIntent.FLAG_IMMUTABLE);
					onOpenIntent = MainActivity.getLaunchIntent(NobelAppApplication.getInstance());
					onOpenIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
					                      "com.zalvino.nobelapp.ACTION_INVITE_FRIEND_OPENED");
					showNotification(onOpenIntent, onDismissPendingIntent,
					                 NobelAppApplication.getInstance().getString(
							                 R.string.notify_invite), DEFAULT_NOTIFICATION_ID);
					break;
				case "autorecharge":
					onDismissIntent = new Intent("com.zalvino.nobelapp.ACTION_AUTORECHARGE_DISMISSED");
					onDismissPendingIntent =
							PendingIntent.getBroadcast(NobelAppApplication
									                           .getInstance(), 0, onDismissIntent, PendingIntent.FLAG_IMMUTABLE);

					onOpenIntent = new Intent(NobelAppApplication
							                          .getInstance(),
					                          AutorechargeActivity.class);
					onOpenIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
					                      "com.zalvino.nobelapp.ACTION_AUTORECHARGE_OPENED");

					showNotification(onOpenIntent, onDismissPendingIntent,
					                 NobelAppApplication.getInstance().getString(
							                 R.string.notify_autorecharge), DEFAULT_NOTIFICATION_ID);
					break;

				case "money_transfer":
					Analytics.getInstance().logEventByResources(-1,
					                                            R.string.ganalytics_money_transfer_notif_received,
					                                            R.string.ganalytics_category_attitudinal,
					                                            R.string.ganalytics_action_tap);
					onOpenIntent = FinancialFragment.getOnboardingIntent(NobelAppApplication
							                                                     .getInstance());
					// The analytics event above is logged even when no intent is available and
					// nothing is shown.
					if (onOpenIntent == null) return;
					onOpenIntent.putExtra("com.zalvino.nobelapp.ANALYTICS_ACTION",
					                      "com.zalvino.nobelapp.ACTION_MONEY_TRANSFER_OPENED");
					// dismissing notification should only remove it
					showNotification(onOpenIntent, null, data.get("alert"), DEFAULT_NOTIFICATION_ID);
					break;

				default:
					// Any other target, including a missing one, opens the add-credit screen and
					// shows the message's "alert" text.
					onOpenIntent = new Intent(NobelAppApplication
							                          .getInstance(),
					                          AddCreditActivity.class);
					showNotification(onOpenIntent, null, data.get("alert"), DEFAULT_NOTIFICATION_ID);
					break;
			}
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);
		Map<String, String> data = remoteMessage.getData();
		handleMessageData(data);
	}

	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);
		// The token is only stored here; nothing in this class sends it anywhere.
		PersistentPrefs.getInstance().setString("gcmRegId", token);
	}

	private interface MessageCallback
	{
		void onReady();
	}
}
