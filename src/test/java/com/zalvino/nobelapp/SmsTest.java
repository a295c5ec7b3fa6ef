/*
 * Robolectric tests that drive the SMS screens against the in-process NobelServer, checking both
 * what the screens show and what the server recorded: calls, stored messages and balance. The
 * server starts once for the class and is reset before each test, so tests share the process but
 * not accounts or messages. The helpers open Ann's thread from her contact details, fill in and
 * send a message, and count the server's SMS calls. Server answers arrive asynchronously, so
 * assertions that depend on them go through await rather than a single looper idle.
 */
package com.zalvino.nobelapp;

import static com.zalvino.nobelapp.CallsTabTest.ANN;
import static com.zalvino.nobelapp.CallsTabTest.contacts;
import static com.zalvino.nobelapp.CallsTabTest.drawerEntry;
import static com.zalvino.nobelapp.CallsTabTest.mainScreen;
import static com.zalvino.nobelapp.CallsTabTest.next;
import static com.zalvino.nobelapp.CallsTabTest.row;
import static com.zalvino.nobelapp.CallsTabTest.screen;
import static com.zalvino.nobelapp.CallsTabTest.signedIn;
import static com.zalvino.nobelapp.CallsTabTest.tapInDialog;
import static com.zalvino.nobelapp.StartTest.await;
import static com.zalvino.nobelapp.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.zalvino.nobelapp.activities.ContactDetailsActivity;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.activities.settings.SMSHistoryActivity;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.host.SmsRoutes;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.OfflineRequestManager;
import com.zalvino.nobelapp.pojos.SMSEntry;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS threads and writing and reading one, against the backend stand-in's SMS calls. */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; starting it per test is unnecessary because each test resets
        // it instead.
        NobelServer.start();
    }

    @Before
    public void resetServer() {
        // Clears accounts, messages and the call log, so counts such as smsCalls("create") start
        // at zero in every test.
        NobelServer.get().reset();
    }

    /** The thread to Ann, opened from her contact details. */
    private static SMSActivity threadWithAnn() {
        // The contact details screen takes the contact id the account manager finds for Ann's
        // number, not the number itself.
        Intent details = new Intent(RuntimeEnvironment.getApplication(), ContactDetailsActivity.class)
                .putExtra("CONTACT_ID_KEY", NobelAppManager.getInstance().getAccountManager().findContactByPhone(ANN));
        ContactDetailsActivity contact = Robolectric.buildActivity(ContactDetailsActivity.class, details).setup().get();
        // Taps the SMS button in the row for Ann's number; the screen then records an SMSActivity
        // start, which next picks up.
        row(contact.findViewById(R.id.contact_details_phones_list), ANN).findViewById(R.id.row_details_sms).performClick();
        SMSActivity thread = Robolectric.buildActivity(SMSActivity.class, next(contact, SMSActivity.class)).setup().get();
        // Runs the thread's posted startup work, so its header is filled in before callers read
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return thread;
    }

    private static void write(SMSActivity thread, String from, String message) {
        ((EditText) thread.findViewById(R.id.activity_settings_sms_from_edittext)).setText(from);
        ((EditText) thread.findViewById(R.id.bottom_bar_write_message_edittext)).setText(message);
        // The idle runs only what the click posted to the main looper; a server reply comes later,
        // so callers await its effects.
        thread.findViewById(R.id.bottom_bar_write_message_send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long smsCalls(String action) {
        // Matches the whole log entry, for example "create /webservice-8.0/sms" for a send and
        // "get /webservice-8.0/sms" for a fetch.
        return NobelServer.get().calls().stream().filter(call -> call.equals(action + " /webservice-8.0/sms")).count();
    }

    @Test
    public void aMessageIsSentChargedAndShownInItsThreadOrQueuedOffline() {
        ServerAccount account = signedIn("5");
        contacts();
        // The fetch count from before opening the thread, so the await below passes only on a
        // fetch made by the thread itself.
        long fetches = smsCalls("get");
        SMSActivity thread = threadWithAnn();
        assertTrue(texts(thread.getWindow().getDecorView()).contains("Ann Lee"));
        await(() -> smsCalls("get") > fetches); // the thread is fetched since the last fetch

        write(thread, "Kim", "Hello Ann");
        await(() -> texts(thread.findViewById(R.id.activity_settings_sms_listview)).contains("Hello Ann. Kim\n"));
        assertTrue(texts(thread.findViewById(R.id.activity_settings_sms_listview)).contains(thread.getString(R.string.settings_msg_delivered)));
        JsonObject sms = SmsRoutes.messagesOf(account).get(0);
        assertEquals("442071234567", sms.get("destination").getAsString());
        assertEquals("SENT", sms.get("status").getAsString());
        // Worked from the asserts: one SMS takes the balance from 5 to 4.93, a charge of 0.07.
        assertEquals(new BigDecimal("4.93"), account.getBalance());

        // 200 characters make two SMS: sent once the warning is accepted, and charged twice
        write(thread, "Kim", "x".repeat(200));
        assertTrue(screen(thread).contains(thread.getString(R.string.sms_multiple_warning_message, 2)));
        tapInDialog(thread, thread.getString(R.string.dialpad_sms_anyway));
        await(() -> SmsRoutes.messagesOf(account).size() == 2);
        // Two SMS at 0.07 each: 4.93 − 0.14 = 4.79.
        assertEquals(new BigDecimal("4.79"), account.getBalance());

        // without network the message waits in the queue, and goes out when the app starts again
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, the send is stored as a cached request instead of reaching the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        long sends = smsCalls("create");
        write(thread, "Kim", "Later");
        await(() -> NobelAppManager.getInstance().getAccountRepository().getDatabase().getCachedWsRequests() != null);
        assertEquals(1, NobelAppManager.getInstance().getAccountRepository().getDatabase().getCachedWsRequests().size());
        // The create count is unchanged, which shows the cached request was not sent.
        assertEquals(sends, smsCalls("create"));
        OfflineRequestManager.getInstance().startSync();
        await(() -> SmsRoutes.messagesOf(account).size() == 3);
        // The server stores the text with the sender appended after ". ".
        assertEquals("Later. Kim", SmsRoutes.messagesOf(account).get(2).get("text").getAsString());
    }

    @Test
    public void anEmptyMessageOrOneWithoutCreditIsRefused() {
        // With a zero balance, the send is refused before any request, as the create count of 0
        // confirms.
        ServerAccount account = signedIn("0");
        contacts();
        SMSActivity thread = threadWithAnn();
        write(thread, "Kim", "Hello Ann");
        await(() -> screen(thread).contains(thread.getString(R.string.not_enough_credit)));
        assertEquals(0, smsCalls("create"));

        // Opened as the history screen's add button opens it (checked in the last test), with no
        // recipient set.
        Intent compose = new Intent(RuntimeEnvironment.getApplication(), SMSActivity.class).putExtra("from", "SMSHistoryActivity");
        SMSActivity empty = Robolectric.buildActivity(SMSActivity.class, compose).setup().get();
        write(empty, "Kim", "Hello");
        assertTrue(screen(empty).contains(empty.getString(R.string.sms_empty_body_message)));
        assertEquals(0, smsCalls("create"));
        assertEquals(0, SmsRoutes.messagesOf(account).size());
    }

    @Test
    public void theDrawersThreadsOpenWriteAddCreditAndDelete() {
        ServerAccount account = signedIn("5");
        contacts();
        // A one-element array, so the lambda can set it. An error reaches the empty handler and
        // leaves it false, so the await below does not pass.
        boolean[] sent = {false};
        // Seeds one message to Ann directly through the API, so the history screen has a thread to
        // list.
        ApiRequests.getInstance().sendSms(null, "+442071234567", "Hello", response -> sent[0] = true, new ApiErrorHandler() {
            @Override
            public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
            }
        });
        await(() -> sent[0]);
        MainActivity main = mainScreen();
        drawerEntry(main, R.id.drawer_sms);
        SMSHistoryActivity threads = Robolectric.buildActivity(SMSHistoryActivity.class, next(main, SMSHistoryActivity.class)).setup().get();
        RecyclerView list = threads.findViewById(R.id.activity_sms_history_list);
        // A row shows the contact's name, then the last message's text.
        await(() -> texts(list).contains("Ann Lee\nHello\n"));
        // The credit line fills in only after its own request returns.
        await(() -> texts(threads.findViewById(R.id.bottombar_sms_credit_textview)).contains("$"));

        row(list, "Ann Lee").performClick();
        SMSEntry opened = next(threads, SMSActivity.class).getParcelableExtra("SMS_EXTRA");
        assertEquals("Hello", opened.getSms().getMessageToDisplay());
        threads.findViewById(R.id.topbar_sms_history_add_button).performClick();
        // The add button starts its screen only after its work runs on the looper, so the test
        // waits for the start.
        await(() -> shadowOf(threads).peekNextStartedActivity() != null);
        assertEquals("SMSHistoryActivity", next(threads, SMSActivity.class).getStringExtra("from"));
        threads.findViewById(R.id.bottombar_sms_add_credit_button).performClick();
        // The add-credit button opens the tutorial screen with this key in its extras.
        assertEquals(853, next(threads, TutorialActivity.class).getIntExtra("tutorialkey", 0));

        // a deleted thread is gone here and on the server
        threads.findViewById(R.id.topbar_sms_history_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(list, "Ann Lee").findViewById(R.id.row_sms_history_item_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(threads, threads.getString(R.string.yes));
        // The test waits for the history screen to finish after the deletion is confirmed, then
        // checks both sides.
        await(threads::isFinishing);
        assertEquals(List.of(), SmsRoutes.messagesOf(account));
        // The local database must no longer hold any SMS either, not just the server.
        assertFalse(NobelAppManager.getInstance().getAccountRepository().getDatabase().getSmsCount() > 0);
    }
}
