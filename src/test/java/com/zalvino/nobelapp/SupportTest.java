/*
 * End-to-end Robolectric tests of the app's support features: live chat, feedback and bug reports,
 * the store rating, the web chat, help and legal pages, and the QA menus. A test server is started
 * once for the class and reset before each test, so the server-side records the tests await
 * (threads, feedback, calls) start empty. Screens opened through open are kept in a shared static
 * list that closeScreens drains after every test. Small helpers stand in for user input, push
 * messages and network state, and each test checks both the screens and what reached the server or
 * the preferences.
 */
package com.zalvino.nobelapp;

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

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.zalvino.nobelapp.activities.HelpActivity;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.activities.TutorialListActivity;
import com.zalvino.nobelapp.activities.WebViewActivity;
import com.zalvino.nobelapp.activities.UserRatingActivity;
import com.zalvino.nobelapp.activities.WebViewActivityBuyFlow;
import com.zalvino.nobelapp.activities.settings.LiveChatActivity;
import com.zalvino.nobelapp.activities.settings.LiveChatHistoryActivity;
import com.zalvino.nobelapp.activities.settings.QAMenuCallingActivity;
import com.zalvino.nobelapp.activities.settings.QAMenuFinancialActivity;
import com.zalvino.nobelapp.gcm.MyFirebaseMessagingService;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.host.SupportRoutes;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.OfflineRequestManager;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.onboarding.activities.AboutActivity;
import com.zalvino.nobelapp.onboarding.activities.GdprActivity;
import com.zalvino.nobelapp.onboarding.activities.PhoneValidationActivity;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.views.dialogs.UserFeedbackDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Live chat, web chat, feedback, rating, help, tutorials, legal pages, QA menus. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    /**
     * Runs before every test so counts such as feedbackOf(account).size() == 1 count only this
     * test's requests.
     */
    @Before
    public void resetServer() {
        NobelServer.get().reset();
    }

    /**
     * Shared by every helper that opens a screen and emptied after each test; screens built
     * directly with Robolectric.buildActivity are not listed here and are not destroyed by
     * closeScreens.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** The chat screens listen for chat updates until they are destroyed: each test destroys the screens it opened. */
    @After
    public void closeScreens() {
        // A screen the test already destroyed is skipped rather than taken through pause, stop and
        // destroy a second time.
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        // Clearing matters because closeScreens is also called in the middle of a test; the @After
        // pass then only sees screens opened after that call.
        screens.clear();
    }

    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // setup takes the activity through create, start and resume to a visible screen, so its
        // views can be found and clicked at once.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Builds the screen from the Intent that next returns for from and type, so the screen
        // starts with the same extras the app gave it.
        return open(next(from, type), type);
    }

    private static void write(LiveChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.bottom_bar_write_message_edittext)).setText(text);
        chat.findViewById(R.id.bottom_bar_write_message_send_button).performClick();
        // The caller checks the outcome afterwards, for example the list rows or the
        // blocked-account dialog.
        await(() -> chat.findViewById(R.id.layout_overlay).getVisibility() == View.GONE); // sent, or refused
    }

    /** A list's row as its adapter makes it. */
    private static View rowView(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, with its listeners set, whether
        // or not the ListView has laid that row out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of a list's rows. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Each row's texts are appended with no separator; an empty adapter gives an empty string.
        for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(rowView(list, i)));
        return sb.toString();
    }

    /** Hands a push message to the app's messaging service as Firebase does. */
    private static void push(String... keyValues) {
        Intent message = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
        // The arguments alternate key and value, so push("type", "MESSAGE", "thread_id", t) sets
        // the extras type=MESSAGE and thread_id=t; an odd count fails on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) message.putExtra(keyValues[i], keyValues[i + 1]);
        // Starting the service with the receive action makes it handle the intent as an incoming
        // message; its result is read later through await, for example a posted notification.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    /** Sets the phone's Wi-Fi and mobile data (as FeedbackSendTask reads them). */
    private static void network(boolean wifi, boolean mobile) {
        ShadowConnectivityManager shadow = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Example: network(true, false) marks Wi-Fi CONNECTED and active and mobile
            // DISCONNECTED; with both on, mobile is set last and ends up as the active network.
            boolean on = type == ConnectivityManager.TYPE_WIFI ? wifi : mobile;
            NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            shadow.setNetworkInfo(type, info);
            if (on) shadow.setActiveNetworkInfo(info);
        }
        // With both off, the active network is cleared; otherwise the info made active by an
        // earlier call would still be read as connected.
        if (!wifi && !mobile) shadow.setActiveNetworkInfo(null);
    }

    /** Taps a view of the rating screen's current page. */
    private static void tap(UserRatingActivity rating, int id) {
        // The fragment tagged USER_RATING_TAG holds the page now shown; requireView throws if that
        // fragment has no view.
        rating.getSupportFragmentManager().findFragmentByTag("USER_RATING_TAG").requireView().findViewById(id).performClick();
        // Running the main looper applies the page change before the next tap, so two taps on the
        // same button in a row act on two different pages.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a row of the drawer's feedback dialog and returns the rating screen it opens. */
    private static UserRatingActivity feedback(MainActivity main, int row) {
        // The drawer entry opens the feedback dialog, and the row picked there starts the rating
        // screen that open then builds.
        drawerEntry(main, R.id.drawer_user_feedback);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(UserFeedbackDialog.TAG)).getDialog().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return open(main, UserRatingActivity.class);
    }

    private static void send(UserRatingActivity rating, String message) {
        ((EditText) rating.findViewById(R.id.user_rating_message_edittext)).setText(message);
        tap(rating, R.id.btn_user_rating_send);
    }

    /** A first message opens a thread; support's answer comes by push and is read; the thread is deleted from the history. */
    @Test
    public void aLiveChatThreadIsWrittenAnsweredReadAndDeleted() {
        ServerAccount account = signedIn("5");
        MainActivity main = mainScreen();
        drawerEntry(main, R.id.drawer_live_chat);
        // With no thread yet, the drawer entry starts a new chat rather than the history list.
        LiveChatActivity chat = open(main, LiveChatActivity.class); // no thread yet: a new chat
        write(chat, "My call dropped");
        // The first message creates the thread on the server; its id is kept for the reply, the
        // push and the notification lookup.
        await(() -> SupportRoutes.get().threads(account).size() == 1);
        String thread = SupportRoutes.get().threads(account).get(0);
        write(chat, "Twice");
        await(() -> rows(chat.findViewById(R.id.activity_live_chat_listview)).contains("Twice"));
        // The second message joins the same thread, so the server still holds exactly one.
        assertEquals(1, SupportRoutes.get().threads(account).size());
        // Destroys the chat so the answer below arrives with no chat screen open; the list is
        // cleared, so the @After pass does not handle it again.
        closeScreens();

        // support answers: the push fetches it, its notification opens the thread, which reads it
        SupportRoutes.get().reply(account, thread, "Which number?");
        push("type", "MESSAGE", "alert", "Which number?", "badge", "1", "new", "true", "thread_id", thread);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under the thread id's hashCode and only after the push is
        // handled, hence the wait.
        await(() -> shadowOf(notifications).getNotification(thread.hashCode()) != null);
        // The last saved intent of the notification's PendingIntent is the screen it opens; any
        // earlier entries are skipped.
        Intent[] opens = shadowOf(shadowOf(notifications).getNotification(thread.hashCode()).contentIntent).getSavedIntents();
        LiveChatActivity answered = open(opens[opens.length - 1], LiveChatActivity.class);
        ListView messages = answered.findViewById(R.id.activity_live_chat_listview);
        // Opening the thread reads the answer, which the server then records as read (unread count
        // 0).
        await(() -> rows(messages).contains("Which number?") && SupportRoutes.get().unread(account, thread) == 0);
        // the next answer refreshes the open chat
        SupportRoutes.get().reply(account, thread, "Thanks");
        push("type", "MESSAGE", "alert", "Thanks", "badge", "1", "new", "true", "thread_id", thread);
        // The open chat shows the new answer while keeping the first message of the thread.
        await(() -> rows(messages).contains("Thanks") && rows(messages).contains("My call dropped"));
        // a long press deletes a message
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            // Each row is a fresh view from the adapter; only the row holding "Twice" gets the
            // long click.
            if (texts(rowView(messages, i)).contains("Twice")) rowView(messages, i).findViewById(R.id.row_live_chat_item_message_layout).performLongClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The long press shows the dialog tagged SmsLongPressDialog; its first option, after the
        // yes confirmation, deletes the message.
        ListView options = ((DialogFragment) answered.getSupportFragmentManager().findFragmentByTag("SmsLongPressDialog")).getDialog().findViewById(R.id.dialog_sms_long_press_listview);
        options.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(answered, answered.getString(R.string.yes));
        await(() -> !rows(messages).contains("Twice"));
        // The message must be gone from both the list and the server, which logs the delete call
        // under that path.
        assertTrue(NobelServer.get().calls().contains("delete /webservice-8.0/liveChat"));

        // the threads: delete mode, the row's delete button, confirmed: the thread is gone and the screen closes
        drawerEntry(main, R.id.drawer_live_chat);
        LiveChatHistoryActivity history = open(main, LiveChatHistoryActivity.class);
        ListView threads = history.findViewById(R.id.activity_live_chat_history_listview);
        await(() -> rows(threads).contains("Thanks"));
        // Clicking a thread starts the chat with that thread in LIVE_CHAT_EXTRA_ENTRY, checked
        // through the thread id it carries.
        threads.performItemClick(rowView(threads, 0), 0, 0);
        assertEquals(thread, next(history, LiveChatActivity.class).<LiveChatMessage>getParcelableExtra("LIVE_CHAT_EXTRA_ENTRY").getThreadId());
        history.findViewById(R.id.activity_live_chat_history_new_button).performClick();
        // The new-chat button starts the chat with no extras at all, so a new thread is begun.
        assertEquals(null, next(history, LiveChatActivity.class).getExtras());
        // The delete button switches the list into delete mode, which gives each row its own
        // delete button.
        history.findViewById(R.id.activity_live_chat_history_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rowView(threads, 0).findViewById(R.id.row_live_chat_history_item_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(history, history.getString(R.string.yes));
        // Deleting the only thread closes the history screen.
        await(history::isFinishing);
        assertTrue(SupportRoutes.get().threads(account).isEmpty());
    }

    /** A bug report carries the logs, zipped by the engine's archiver, over Wi-Fi; feedback without network, or that fails to go out, waits in the queue. */
    @Test
    public void aBugReportCarriesTheZippedLogsAndFeedbackWaitsForTheNetwork() throws Exception {
        ServerAccount account = signedIn("5");
        // The log file must exist before the report is sent so its contents can be found in the
        // attachment.
        File log = new File(AppConfig.logsDir, "call.log");
        log.getParentFile().mkdirs();
        Files.writeString(log.toPath(), "SIP 200 OK");
        network(true, false);
        MainActivity main = mainScreen();
        UserRatingActivity report = feedback(main, R.id.user_feedback_report_problem);
        // With an empty message the send is refused with the bug_empty prompt; its edit button
        // returns to writing.
        tap(report, R.id.btn_user_rating_send); // nothing written: asked to describe it
        assertTrue(screen(report).contains(report.getString(R.string.user_feedback_bug_empty)));
        tapInDialog(report, report.getString(R.string.gen_edit));
        send(report, "No sound in calls");
        assertTrue(screen(report).contains(report.getString(R.string.user_rating_s5_message_text)));
        await(() -> SupportRoutes.get().feedbackOf(account).size() == 1);
        JsonObject bug = SupportRoutes.get().feedbackOf(account).get(0);
        // "B" marks a bug report; the general feedback sent from the rating prompt is "F".
        assertEquals("B", bug.get("type").getAsString());
        assertEquals("No sound in calls", bug.get("message").getAsString());
        // The attachment is a Base64 string of a zip archive, decoded and read in memory.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(bug.get("attachment").getAsString())));
        // Skips entries until the log is found under api_logs/; if it is missing, getNextEntry
        // returns null and the test fails there.
        while (!zip.getNextEntry().getName().equals("api_logs/call.log")) { }
        // readAllBytes reads only the current entry, since a ZipInputStream stops at the end of
        // each entry.
        assertEquals("SIP 200 OK", new String(zip.readAllBytes()));

        network(false, false);
        send(feedback(main, R.id.user_feedback_general_feedback), "Great app");
        // Without a network the feedback is stored as a single cached request instead of being
        // sent.
        await(() -> NobelAppManager.getInstance().getAccountRepository().getDatabase().getCachedWsRequests().size() == 1);
        network(true, false);
        // Once Wi-Fi is back, startSync sends the cached request, making it the account's second
        // feedback.
        OfflineRequestManager.getInstance().startSync();
        await(() -> SupportRoutes.get().feedbackOf(account).size() == 2);
        assertEquals("Great app", SupportRoutes.get().feedbackOf(account).get(1).get("message").getAsString());

        // The queue must be empty (read as null) before the next step, so the count of 1 below
        // counts only the new request.
        await(() -> NobelAppManager.getInstance().getAccountRepository().getDatabase().getCachedWsRequests() == null);
        // With the server closed, the send fails although the network is up, so the request waits
        // in the queue.
        NobelServer.get().close();
        try {
            send(feedback(main, R.id.user_feedback_general_feedback), "Calls drop");
            await(() -> NobelAppManager.getInstance().getAccountRepository().getDatabase().getCachedWsRequests().size() == 1);
        } finally {
            // Reopening in finally leaves the server usable even if the wait above fails.
            NobelServer.get().open();
        }
        OfflineRequestManager.getInstance().startSync();
        await(() -> SupportRoutes.get().feedbackOf(account).size() == 3);
        assertEquals("Calls drop", SupportRoutes.get().feedbackOf(account).get(2).get("message").getAsString());
    }

    /** After an order an eligible user is asked to rate: yes opens the store's page; not really, then sure, writes feedback. */
    @Test
    public void afterAnOrderTheRatingOpensTheStoreOrTheFeedback() {
        ServerAccount account = signedIn("5");
        Context app = RuntimeEnvironment.getApplication();
        // These two preferences set the conditions under which the rating screen asks this user to
        // rate.
        PrefsUtil.putBooleanPref(app, "com.zalvino.nobelapp.pref_first_call_with_more_than_6_min", true);
        PrefsUtil.putIntPref(app, "com.zalvino.nobelapp.pref_all_time_app_open", 10);
        UserRatingActivity rating = ratingAfterOrder();
        tap(rating, R.id.btn_user_rating_positive);
        // The first positive tap moves to the next page; the second opens the store's page.
        tap(rating, R.id.btn_user_rating_positive);
        Intent store = shadowOf(rating).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.zalvino.nobelapp", store.getDataString());
        // Besides the store, the rating screen also starts the main screen.
        next(rating, MainActivity.class); // below the store, the main screen

        // With this preference at 1, the flow below goes to written feedback; sending it sets the
        // preference to 2.
        PrefsUtil.putIntPref(app, "com.zalvino.nobelapp.pref_rated_the_app", 1);
        rating = ratingAfterOrder();
        tap(rating, R.id.btn_user_rating_negative);
        // No then yes: the user is not really happy, then agrees to write.
        tap(rating, R.id.btn_user_rating_positive);
        send(rating, "Cheaper calls to Peru");
        await(() -> SupportRoutes.get().feedbackOf(account).size() == 1);
        assertEquals("F", SupportRoutes.get().feedbackOf(account).get(0).get("type").getAsString());
        assertEquals(2, PrefsUtil.getIntPref(app, "com.zalvino.nobelapp.pref_rated_the_app", 0));
    }

    /** The shop's thank-you page, then back: the rating screen. */
    private static UserRatingActivity ratingAfterOrder() {
        // The buy flow opens on the shop's credit page, with an empty string as the second
        // argument.
        Intent shop = WebViewActivityBuyFlow.createIntent(RuntimeEnvironment.getApplication(), "https://app.vendor.example/static/app/index.html#/pickCredit", "");
        WebViewActivityBuyFlow web = Robolectric.buildActivity(WebViewActivityBuyFlow.class, shop).setup().get();
        WebView page = web.findViewById(R.id.call_history_webview);
        // The WebViewClient's onPageFinished is called directly with the thank-you URL, as if the
        // shop had loaded that page.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://app.vendor.example/static/app/index.html#/thankYou");
        // Going back from the thank-you page starts the rating screen, which open then builds.
        web.onBackPressed();
        return open(web, UserRatingActivity.class);
    }

    private static String loaded(Activity web, int webView) {
        // Reads the URL last loaded into the WebView with the given id, as recorded by
        // Robolectric's shadow.
        return shadowOf((WebView) web.findViewById(webView)).getLastLoadedUrl();
    }

    /** The support web chat, from the number screen's refused sign-up and from a blocked account's dialog. */
    @Test
    public void theWebChatOpensFromARefusedSignUpAndABlockedAccount() {
        ServerAccount account = signedIn("5");
        // the number was texted a code before: another code needs the reCAPTCHA check, so the sign-up is refused
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class, GdprActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        // Agreeing to the terms starts the phone number screen.
        gdpr.findViewById(R.id.gdpr_btn_agree).performClick();
        PhoneValidationActivity phone = open(gdpr, PhoneValidationActivity.class);
        OnboardingTest.type(phone, R.id.phone_validation_phone, "+" + StartTest.PHONE);
        phone.findViewById(R.id.phone_validation_continue).performClick();
        // The server refuses the sign-up, and its dialog offers the chat.
        await(() -> screen(phone).contains(phone.getString(R.string.phone_number_validation_denied_signup)));
        tapInDialog(phone, phone.getString(R.string.chat_with_us));
        // Both routes load the same AppConfig.liveChatUrl into the web chat screen.
        assertEquals(AppConfig.liveChatUrl, loaded(open(phone, WebViewActivity.class), R.id.call_history_webview));

        // a blocked account's message is refused: its dialog offers the chat
        MainActivity main = mainScreen();
        drawerEntry(main, R.id.drawer_live_chat);
        LiveChatActivity chat = open(main, LiveChatActivity.class);
        // Blocking the account on the server makes the next message fail with the account_blocked
        // dialog.
        NobelServer.get().block(account);
        write(chat, "Why?");
        await(() -> screen(chat).contains(chat.getString(R.string.account_blocked)));
        tapInDialog(chat, chat.getString(R.string.chat_with_us));
        assertEquals(AppConfig.liveChatUrl, loaded(open(chat, WebViewActivity.class), R.id.call_history_webview));
    }

    /** Help from the drawer: a tutorial replayed from the list, the FAQ, the EULA (Europe's) and the privacy policy (the US'). */
    @Test
    public void helpReplaysATutorialAndOpensTheFaqAndLegalPages() {
        signedIn("5");
        MainActivity main = mainScreen();
        drawerEntry(main, R.id.drawer_help);
        HelpActivity help = open(main, HelpActivity.class);
        help.findViewById(R.id.dialog_settings_help_tutorial_item).performClick();
        TutorialListActivity list = open(help, TutorialListActivity.class);
        row(list.findViewById(R.id.tutorials_recyclerview), "Bundles").findViewById(R.id.tutorialListNameTextView).performClick();
        Intent replay = next(list, TutorialActivity.class);
        // The replay intent carries the chosen tutorial's key under tutorialkey.
        assertEquals(854, replay.getIntExtra("tutorialkey", 0));
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, replay).setup().get();
        tutorial.findViewById(R.id.tutorial_page_right_button).performClick();
        // A replayed tutorial ends by finishing itself and starts no other screen.
        assertTrue(tutorial.isFinishing()); // back to the list, not on to the credit screen
        assertEquals(null, shadowOf(tutorial).getNextStartedActivity());

        String policies = "https://www.app-policies.example/policies/";
        help.findViewById(R.id.dialog_settings_help_faq_item).performClick();
        assertEquals(policies + "app_faq.html", loaded(open(help, AboutActivity.class), R.id.about_webview));
        help.findViewById(R.id.dialog_settings_help_eula_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The EULA and privacy entries first ask for a region in a dialog, and the answer picks
        // the page.
        tapInDialog(help, help.getString(R.string.europe));
        assertEquals(policies + "eula_eu.html", loaded(open(help, AboutActivity.class), R.id.about_webview));
        help.findViewById(R.id.dialog_settings_help_privacy_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(help, help.getString(R.string.usa));
        assertEquals(policies + "privacy.html", loaded(open(help, AboutActivity.class), R.id.about_webview));
        help.findViewById(R.id.dialog_settings_help_facebook_item).performClick();
        // The last entry starts a screen for a web address rather than an in-app page.
        assertEquals("https://m.facebook.com/ExampleCallingApp", shadowOf(help).getNextStartedActivity().getDataString());
    }

    private static void pick(Activity menu, String item) {
        ListView list = menu.findViewById(R.id.list_qa);
        // Every row whose item equals the text is clicked with its position as id; if none
        // matches, nothing is clicked but the looper still runs.
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button) {
        // Acts on the most recent AlertDialog, so it must follow the pick that showed it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The QA menus behind the help screen's results 24 and 64. */
    @Test
    public void theQaMenusSimulateNotificationsExpireTheTokenAndSetTheMocks() {
        signedIn("5");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Request code 24 delivered to the help screen brings up the dialog that chooses a QA
        // menu.
        help.dispatchActivityResult(24, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(help, help.getString(R.string.qa_calling));
        QAMenuCallingActivity calling = open(help, QAMenuCallingActivity.class);
        pick(calling, "Reset Token");
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming Reset Token leaves the session without a live token.
        assertFalse(SessionManager.getInstance().isTokenAlive());
        pick(calling, "Insert Livechat");
        press(DialogInterface.BUTTON_POSITIVE);
        pick(calling, "Simulate LiveChat Notification"); // the inserted thread, picked: its push opens the chat
        ListView threads = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        int inserted = -1;
        // Finds the row of the thread inserted just above; only that row is clicked.
        for (int i = 0; i < threads.getCount(); i++) if ("{self-generated}".equals(threads.getItemAtPosition(i))) inserted = i;
        threads.performItemClick(rowView(threads, inserted), inserted, inserted);
        NotificationManager notifications = (NotificationManager) calling.getSystemService(Context.NOTIFICATION_SERVICE);
        // The simulated push posts its notification under the thread id's hashCode, like a real
        // answer.
        await(() -> shadowOf(notifications).getNotification("{self-generated}".hashCode()) != null);
        Intent[] opens = shadowOf(shadowOf(notifications).getNotification("{self-generated}".hashCode()).contentIntent).getSavedIntents();
        assertEquals(LiveChatActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());

        help.dispatchActivityResult(24, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(help, help.getString(R.string.qa_financial));
        QAMenuFinancialActivity financial = open(help, QAMenuFinancialActivity.class);
        pick(financial, "Mock Web Services");
        ((CheckBox) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setChecked(true);
        assertTrue(PrefsUtil.getBooleanPref(financial, "KEY_MOCK_WEB_SERVICES", false));

        // the branch search limit: a decimal keeps its whole part, a negative one turns the limit off
        assertEquals(2, maxSearchBranchCount(financial, "2.5"));
        assertEquals(-1, maxSearchBranchCount(financial, "-3"));
    }

    private static int maxSearchBranchCount(Activity menu, String typed) {
        pick(menu, "Set Max Search Branch Count");
        ViewGroup dialog = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((CheckBox) dialog.getChildAt(0)).setChecked(true);
        ((EditText) dialog.getChildAt(1)).setText(typed);
        press(DialogInterface.BUTTON_POSITIVE);
        // -1 is also the default, so a value that was never saved reads the same as a limit turned
        // off.
        return PrefsUtil.getIntPref(menu, "KEY_MAX_SEARCH_BRANCH_COUNT", -1);
    }
}
