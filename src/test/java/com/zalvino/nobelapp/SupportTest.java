package com.zalvino.nobelapp;

import static com.zalvino.nobelapp.CallsTabTest.drawerEntry;
import static com.zalvino.nobelapp.CallsTabTest.mainScreen;
import static com.zalvino.nobelapp.CallsTabTest.next;
import static com.zalvino.nobelapp.CallsTabTest.screen;
import static com.zalvino.nobelapp.CallsTabTest.signedIn;
import static com.zalvino.nobelapp.CallsTabTest.tapInDialog;
import static com.zalvino.nobelapp.StartTest.await;
import static com.zalvino.nobelapp.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.settings.LiveChatActivity;
import com.zalvino.nobelapp.activities.settings.LiveChatHistoryActivity;
import com.zalvino.nobelapp.gcm.MyFirebaseMessagingService;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.host.SupportRoutes;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Live chat (J44), web chat (J45), feedback (J46), rating (J47), help (J67), tutorials (J68), legal pages (J69), QA menus (J70). */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    @Before
    public void resetServer() {
        NobelServer.get().reset();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, next(from, type)).setup().get();
    }

    private static void write(LiveChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.bottom_bar_write_message_edittext)).setText(text);
        chat.findViewById(R.id.bottom_bar_write_message_send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a push message to the app's messaging service as Firebase does. */
    private static void push(String... keyValues) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
        for (int i = 0; i < keyValues.length; i += 2) message.putExtra(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /** J44: a first message opens a thread; support's answer comes by push and is read; the thread is deleted from the history. */
    @Test
    public void aLiveChatThreadIsWrittenAnsweredReadAndDeleted() {
        ServerAccount account = signedIn("5");
        MainActivity main = mainScreen();
        drawerEntry(main, R.id.drawer_live_chat);
        ActivityController<LiveChatActivity> newChat = Robolectric.buildActivity(LiveChatActivity.class, next(main, LiveChatActivity.class)).setup();
        LiveChatActivity chat = newChat.get(); // no thread yet: a new chat
        write(chat, "My call dropped");
        await(() -> SupportRoutes.get().threads(account).size() == 1);
        String thread = SupportRoutes.get().threads(account).get(0);
        write(chat, "Twice");
        await(() -> texts(chat.findViewById(R.id.activity_live_chat_listview)).contains("Twice"));
        assertEquals(1, SupportRoutes.get().threads(account).size());
        newChat.pause().stop().destroy();

        // support answers: the push fetches it, its notification opens the thread, which reads it
        SupportRoutes.get().reply(account, thread, "Which number?");
        push("type", "MESSAGE", "alert", "Which number?", "badge", "1", "new", "true", "thread_id", thread);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(thread.hashCode()) != null);
        Intent[] opens = shadowOf(shadowOf(notifications).getNotification(thread.hashCode()).contentIntent).getSavedIntents();
        LiveChatActivity answered = Robolectric.buildActivity(LiveChatActivity.class, opens[opens.length - 1]).setup().get();
        ListView messages = answered.findViewById(R.id.activity_live_chat_listview);
        await(() -> texts(messages).contains("Which number?") && SupportRoutes.get().unread(account, thread) == 0);
        // the next answer refreshes the open chat
        SupportRoutes.get().reply(account, thread, "Thanks");
        push("type", "MESSAGE", "alert", "Thanks", "badge", "1", "new", "true", "thread_id", thread);
        await(() -> texts(messages).contains("Thanks") && texts(messages).contains("My call dropped"));

        // the threads: delete mode, the row's delete button, confirmed: the thread is gone and the screen closes
        drawerEntry(main, R.id.drawer_live_chat);
        LiveChatHistoryActivity history = open(main, LiveChatHistoryActivity.class);
        ListView threads = history.findViewById(R.id.activity_live_chat_history_listview);
        await(() -> texts(threads).contains("Thanks"));
        history.findViewById(R.id.activity_live_chat_history_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        threads.getChildAt(0).findViewById(R.id.row_live_chat_history_item_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(history, history.getString(R.string.yes));
        await(history::isFinishing);
        assertTrue(SupportRoutes.get().threads(account).isEmpty());
    }
}
