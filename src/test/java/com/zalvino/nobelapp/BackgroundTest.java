/*
 * Exercises the app's background entry points under Robolectric against the NobelServer test host.
 * Firebase push and token messages are handed straight to the messaging service. Alarms set at
 * boot are fired by time passing, and consent requests are queued offline and later sent by the
 * offline manager. A session renewal is refused, the VoIP login follows connectivity broadcasts,
 * and the account authenticator and contacts sync adapter are bound as the system binds them. The
 * scheduler and the session are singletons, so setUp clears the scheduler's static instance and
 * the VoIP listeners, and logOut clears the session after each test. Much of the work is posted to
 * the main looper, so tests idle it or poll with await.
 */
package com.zalvino.nobelapp;

import static com.zalvino.nobelapp.StartTest.PHONE;
import static com.zalvino.nobelapp.StartTest.await;
import static com.zalvino.nobelapp.StartTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.widget.CheckBox;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.zalvino.nobelapp.activities.AccountSetupActivity;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.activities.settings.AddCreditActivity;
import com.zalvino.nobelapp.activities.settings.AutorechargeActivity;
import com.zalvino.nobelapp.database.DatabaseController;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.gcm.MyFirebaseMessagingService;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.PhoneContacts;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.NobelAppService;
import com.zalvino.nobelapp.managers.NotificationScheduler;
import com.zalvino.nobelapp.managers.OfflineRequestManager;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.onboarding.activities.GdprActivity;
import com.zalvino.nobelapp.onboarding.activities.PhoneValidationActivity;
import com.zalvino.nobelapp.sync.AccountAuthenticatorService;
import com.zalvino.nobelapp.sync.ContactsSyncAdapterService;
import com.zalvino.nobelapp.util.PersistentPrefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBinder;

/** The background jobs: push messages, scheduled reminders, the offline queue, sync, session upkeep. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * Extra key under which a notification's intent carries the analytics action checked below.
     */
    private static final String ANALYTICS_ACTION = "com.zalvino.nobelapp.ANALYTICS_ACTION";

    private Application app;

    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // The server is started once for the class and reset here before each test.
        NobelServer.get().reset();
        app = RuntimeEnvironment.getApplication();
        // the scheduler keeps the alarm and notification services of the application it first saw
        Field instance = NotificationScheduler.class.getDeclaredField("instance");
        // Reflection is needed because the field is private.
        instance.setAccessible(true);
        // Nulling the static field drops the scheduler tied to an earlier test's application.
        instance.set(null, null);
        // nor a call that another test left waiting for the VoIP login
        NobelAppService.setLoginListener(null);
        // Both VoIP listeners are cleared, so a callback left by an earlier test cannot fire into
        // this one.
        NobelAppService.setOnConnectedListener(null);
    }

    /** The app's session, VoIP login included, is singletons': each test leaves the app logged out. */
    @After
    public void logOut() {
        SessionManager.getInstance().clearSessionData();
    }

    /** Hands a push message to the app's messaging service as Firebase does, and returns the screen its notification opens. */
    private Intent push(String... keyValues) {
        // Built as Firebase delivers a message: the receive action, with the data as string
        // extras.
        Intent message = new Intent(FirebaseMessagingService.ACTION_RECEIVE);
        // Arguments come in key/value pairs, so an odd count would throw on keyValues[i + 1].
        for (int i = 0; i < keyValues.length; i += 2) message.putExtra(keyValues[i], keyValues[i + 1]);
        // create and startCommand run the service's handling of the intent before returning.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Every push is read back from notification 1030. A later push under the same id replaces
        // the earlier one, so the helper sees the newest.
        return opened(1030);
    }

    /** The last intent of the notification's content (the screen it opens, after its parents). */
    private Intent opened(int notificationId) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification returns null when nothing was posted under that id, which makes the next
        // line throw.
        Notification notification = shadowOf(manager).getNotification(notificationId);
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is the screen; an empty array would throw here.
        return intents[intents.length - 1];
    }

    private static String target(Intent intent) {
        // The class name of the explicit component; an intent with no component would throw here.
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachPushMessageOpensItsScreen() {
        // invite opens the main screen, marked with its analytics action.
        Intent invite = push("type", "NOTIFICATION", "target", "invite");
        assertEquals(MainActivity.class.getName(), target(invite));
        assertEquals("com.zalvino.nobelapp.ACTION_INVITE_FRIEND_OPENED", invite.getStringExtra(ANALYTICS_ACTION));

        Intent autorecharge = push("type", "NOTIFICATION", "target", "autorecharge");
        assertEquals(AutorechargeActivity.class.getName(), target(autorecharge));

        // money_transfer opens a tutorial, and the tutorial key must be 860.
        Intent transfer = push("type", "NOTIFICATION", "target", "money_transfer", "alert", "Send money home");
        assertEquals(TutorialActivity.class.getName(), target(transfer));
        assertEquals(860, transfer.getIntExtra("tutorialkey", 0));

        // A promo target opens add credit.
        Intent other = push("type", "NOTIFICATION", "target", "promo", "alert", "Double credit today");
        assertEquals(AddCreditActivity.class.getName(), target(other));

        // A new token arrives as its own intent and is stored in persistent prefs under gcmRegId.
        Intent token = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "fcm-token-1");
        Robolectric.buildService(MyFirebaseMessagingService.class, token).create().startCommand(0, 2);
        assertEquals("fcm-token-1", PersistentPrefs.getInstance().getString("gcmRegId"));
    }

    @Test
    public void aReminderSetAtBootFiresAfterItsTime() {
        NobelServer.get().addPhoneAccount(PHONE, "4321");
        logIn(PHONE, "4321");
        // The boot broadcast comes after login, and idling the looper lets its receivers schedule
        // the reminders.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // 26 days pass: the alarm manager fires what falls due (wall-clock alarms), here the free minutes' 5-days-left reminder
        long later = System.currentTimeMillis() + Duration.ofDays(26).toMillis();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // fireAlarm sends the alarm's pending intent without moving any clock.
            if (alarm.getTriggerAtMs() <= later) shadowOf(alarms).fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must be posted, so the due alarms produced only this reminder.
        assertEquals(1, shadowOf(manager).size());
        assertEquals(app.getString(R.string.notify_free_credit_5_days_left),
                shadowOf(manager).getNotification(1020).extras.getString(Notification.EXTRA_TEXT));
        // The reminder opens the main screen with its own analytics action.
        Intent reminder = opened(1020);
        assertEquals(MainActivity.class.getName(), target(reminder));
        assertEquals("com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_FREE_CREDIT_5_DAYS_LEFT", reminder.getStringExtra(ANALYTICS_ACTION));
    }

    @Test
    public void consentsGivenOfflineReachTheServerWhenTheAppStartsOnline() {
        NobelServer.get().addPhoneAccount(PHONE, "4321");
        logIn(PHONE, "4321");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later, then the app is made to see
        // none.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Intent gdpr = GdprActivity.createIntent(app, true);
        // The consent screen is created directly from its intent instead of through onboarding.
        GdprActivity screen = Robolectric.buildActivity(GdprActivity.class, gdpr).setup().get();
        ((CheckBox) screen.findViewById(R.id.gdpr_checkbox)).setChecked(true);
        // Agreeing with the box checked sends consent; offline, the requests go to the cache
        // instead.
        screen.findViewById(R.id.gdpr_btn_agree).performClick();
        DatabaseController db = NobelAppManager.getInstance().getAccountRepository().getDatabase();
        // Two requests are cached, and none reached the server's consent endpoint.
        assertEquals(2, db.getCachedRequests(null).size());
        assertTrue(NobelServer.get().calls().stream().noneMatch(call -> call.endsWith("/consent")));

        // the network is back at the app's next start, which sends what was queued
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once the network is back, startSync drains the cache.
        OfflineRequestManager.getInstance().startSync();
        // getCachedRequests returns null rather than an empty list once everything was sent.
        await(() -> db.getCachedRequests(null) == null);
        // Each cached request is sent as create exactly twice in all, so nothing is duplicated.
        assertEquals(2, NobelServer.get().calls().stream().filter(call -> call.equals("create /webservice-8.2/consent")).count());
    }

    @Test
    public void aLoginRefusedInTheBackgroundClearsTheSessionAndOpensPhoneValidation() {
        NobelServer.get().addPhoneAccount(PHONE, "4321");
        logIn(PHONE, "4321");
        StartTest.startProviders();
        // The main screen is set up, then paused and stopped, which puts the app in the
        // background.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        // the number is validated again on another phone: the server no longer takes this phone's code
        NobelServer.get().addPhoneAccount(PHONE, "8765");
        ShadowApplication shadowApp = shadowOf(app);
        // Drains activities already started, so the next one read is the one the refusal opens.
        while (shadowApp.getNextStartedActivity() != null) { }

        // in the background the session is renewed shortly before the token expires (the stand-in's last an hour)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // The renewal's refusal ends the session; await covers the server's reply.
        await(() -> !SessionManager.getInstance().isLoggedIn());
        shadowOf(Looper.getMainLooper()).idle();
        // Clearing the session also leaves the PIN missing.
        assertTrue(CredentialStore.getInstance().isPinMissing());
        // The app sends the user to validate the phone again.
        assertEquals(PhoneValidationActivity.class.getName(), target(shadowApp.getNextStartedActivity()));
    }

    @Test
    public void theVoipSessionLogsInAgainWhenTheNetworkReturns() {
        NobelServer.get().addPhoneAccount(PHONE, "4321");
        logIn(PHONE, "4321");
        StartTest.startProviders();
        // The main screen stays in front for the whole test.
        Robolectric.buildActivity(MainActivity.class).setup();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A connectivity broadcast with the network up starts the VoIP login; await keeps running
        // services until it reports logged in.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> {
            StartTest.runServices();
            return SessionManager.getInstance().isTalkLoggedIn();
        });

        // the network goes: the engine drops its connection, the session is logged out
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network, the broadcast makes the engine drop its connection and log the session
        // out.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !SessionManager.getInstance().isTalkLoggedIn());
        // A second of looper time and a service run must not log in again while offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StartTest.runServices();
        assertTrue(!SessionManager.getInstance().isTalkLoggedIn());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting again is enough to log back in.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> {
            StartTest.runServices();
            return SessionManager.getInstance().isTalkLoggedIn();
        });
    }

    /** Settings > Accounts > Add account: the system binds the app's authenticator and asks it for an account. */
    private Bundle[] addAccountFromSettings() throws Exception {
        // Granted so the account manager calls in this test pass their permission check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        // The authenticator is reached the way the system reaches it: by binding its service and
        // wrapping the returned binder.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AccountAuthenticatorService.class, bind).create().get().onBind(bind));
        // A one-element holder for the bundle the callback delivers.
        Bundle[] result = {null};
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        // result is returned right after addAccount, so only an onResult made before the call
        // returns is seen; errors are dropped.
        authenticator.addAccount(response, "com.zalvino.nobelapp", null, null, new Bundle());
        return result;
    }

    @Test
    public void addingTheAppsAccountWithoutASessionGoesThroughTheMainScreenAndSetsUpTheContactsSync() throws Exception {
        Bundle[] result = addAccountFromSettings();
        // With no session, the authenticator answers with an intent, aimed at the main screen,
        // instead of an account.
        Intent login = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(MainActivity.class.getName(), target(login));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        // The main screen forwards to account setup.
        Intent setup = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountSetupActivity.class.getName(), target(setup));
        AccountSetupActivity setupScreen = Robolectric.buildActivity(AccountSetupActivity.class, setup).setup().get();
        // A minute of looper time lets setup add the account and configure its sync.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        setupScreen.finish();
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.zalvino.nobelapp");
        // Exactly one account of the app's type must exist after setup.
        assertEquals(1, accounts.length);
        // The contacts sync must be automatic and have one periodic schedule.
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], ContactsContract.AUTHORITY));
        assertEquals(1, ContentResolver.getPeriodicSyncs(accounts[0], ContactsContract.AUTHORITY).size());
        // The account name comes from the authenticator's result bundle.
        assertEquals("NobelApp", result[0].getString(AccountManager.KEY_ACCOUNT_NAME));
    }

    @Test
    public void theContactsSyncAddsTheAppsCallRowsToThePhonesContacts() throws Exception {
        NobelServer.get().addPhoneAccount(PHONE, "4321");
        logIn(PHONE, "4321");
        // Two phone contacts are registered, one of them with an email.
        PhoneContacts.register().add("Ann Lee", "+442071234567").add("Bo Diaz", "+14155550199", "bo@example.com");
        // Contact permissions let the sync read the phone's contacts and write its own rows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // The sync's account is created through the authenticator, as Settings would create it.
        addAccountFromSettings();
        Account account = AccountManager.get(app).getAccountsByType("com.zalvino.nobelapp")[0];

        // the system runs the sync: it binds the sync adapter and starts a sync of the contacts for the app's account
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        Intent bind = new Intent("android.content.SyncAdapter");
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(ContactsSyncAdapterService.class, bind).create().get().onBind(bind));
        // The sync context is empty; the test reads the outcome from the contacts provider rather
        // than from onFinished.
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
            }
        }, ContactsContract.AUTHORITY, account, new Bundle());

        List<String> rows = new ArrayList<>();
        // Polls the data rows of the app's own mimetype until both contacts have one; rows is
        // cleared on each pass so it holds one query's result.
        await(() -> {
            rows.clear();
            try (Cursor cursor = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[] {ContactsContract.CommonDataKinds.Phone.LABEL}, "mimetype = ?",
                    new String[] {"vnd.android.cursor.item/vnd.com.zalvino.nobelapp.profile"}, null)) {
                while (cursor.moveToNext()) rows.add(cursor.getString(0));
            }
            return rows.size() == 2;
        });
        // Sorting removes any dependence on insert order: after "(+", '1' sorts before '4', so the
        // US number comes first.
        Collections.sort(rows);
        // Each label carries the number in international format, grouped by its country's rules.
        assertEquals("TalkApp Call (+1 415-555-0199)", rows.get(0));
        assertEquals("TalkApp Call (+44 20 7123 4567)", rows.get(1));
        try (Cursor raw = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, account.name)
                .appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, account.type).build(), null, null, null, null)) {
            // One raw contact per phone contact must belong to the app's account.
            assertEquals(2, raw.getCount());
        }
    }
}
