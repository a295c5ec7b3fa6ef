/*
 * Drives outgoing calls end to end under Robolectric, against the in-process NobelServer and the
 * VoipEngine test far end. Most tests log an account in and open the dialpad through dial, then
 * step from screen to screen: open takes the next started intent and builds that activity. Between
 * steps the main looper is pumped, and await polls for work that runs off the UI thread. setUp
 * resets the server, sets the far end to ring and grants the microphone, and hangUp ends any live
 * call after each test. The account and main fields are filled by dial, and the tests read them
 * afterwards.
 */
package com.zalvino.nobelapp;

import static com.zalvino.nobelapp.StartTest.await;
import static com.zalvino.nobelapp.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import com.zalvino.nobelapp.activities.CallActivity;
import com.zalvino.nobelapp.activities.CallEndedActivity;
import com.zalvino.nobelapp.activities.CountryPickerActivity;
import com.zalvino.nobelapp.activities.DialpadActivity;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.RateCallActivity;
import com.zalvino.nobelapp.activities.SplashActivity;
import com.zalvino.nobelapp.activities.settings.CallSettingsActivity;
import com.zalvino.nobelapp.host.CallingRoutes;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.SessionManager;
import com.velvevel.talk.engine.VoipEngine;

import java.math.BigDecimal;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Calls from the dialpad through the VoIP engine: dial, ring, connect, in-call controls, hang-up, charge. */
@RunWith(RobolectricTestRunner.class)
public class CallingTest {

    /**
     * The server is started once for the class, and setUp resets it before each test rather than
     * restarting it.
     */
    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    @Before
    public void setUp() {
        // Each test adds its own account through addPhoneAccount, so the server is reset first.
        NobelServer.get().reset();
        StartTest.startProviders();
        // Ringing is the default far end; the busy test overrides it after setUp and before dial.
        VoipEngine.setFarEnd(VoipEngine.FarEnd.RING);
        // This runs both before and after each test, so VoIP state left by another test cannot
        // carry into this one.
        forgetVoipSession();
        // The permission is granted by default so that call reaches the mobile data dialog; the
        // permission test denies it again after dial.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Set by dial, or directly by the tel link test; the balance, rating and card PIN assertions
     * read it.
     */
    private ServerAccount account;
    /**
     * Set only by dial; it is used for the balance shown after a call and to reach call settings
     * through the drawer.
     */
    private MainActivity main;

    /** A call still going is ended by its far end; no VoIP session is left to the next test. */
    @After
    public void hangUp() {
        // The looper is idled after the far end hangs up, so the app handles the hang-up before
        // its VoIP state is cleared below.
        VoipEngine.hangUpFarEnd();
        shadowOf(Looper.getMainLooper()).idle();
        forgetVoipSession();
    }

    /** As in a new process: no SDK instance, not logged in. */
    private static void forgetVoipSession() {
        NobelAppManager.getInstance().setTalk(null);
        SessionManager.getInstance().setTalkLoggedIn(false);
        SessionManager.getInstance().setNcConnected(false);
    }

    /** The account logged in, the main screen up; the dialpad opened from its toolbar with the number typed. */
    private DialpadActivity dial(String number) {
        // The balance is set to 5.00 explicitly so the charge test can expect 4.99 and the
        // refused-call tests can compare against it.
        account = NobelServer.get().addPhoneAccount(StartTest.PHONE, "4321");
        account.setBalance(new BigDecimal("5.00"));
        StartTest.logIn(StartTest.PHONE, "4321");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work queued by the main screen's setup run before the dialpad is opened.
        StartTest.runServices();
        ((com.zalvino.nobelapp.views.AppToolBar) main.findViewById(R.id.main_toolbar)).getToolBar().getMenu().performIdentifierAction(R.id.menu_call_dialpad, 0);
        // The toolbar action only records a started intent; building an activity from that intent
        // is what brings the dialpad up.
        DialpadActivity dialpad = Robolectric.buildActivity(DialpadActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) dialpad.findViewById(R.id.dialpad_phone_number)).setText(number);
        // the regions that follow the login name the number's country
        await(() -> !texts(dialpad.findViewById(R.id.dialpad_select_country_txt)).isEmpty());
        return dialpad;
    }

    /**
     * Asserts that the next intent started from the given context targets the expected class, then
     * builds that activity through setup. Passing the application finds screens started from
     * outside an activity, such as CallEndedActivity. If nothing was started, next is null and the
     * method fails with a NullPointerException rather than an assertion.
     */
    private static <T extends Activity> T open(android.content.ContextWrapper from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The dialog that the screen shows. */
    private static View dialog(FragmentActivity activity) {
        // Idled first so that a dialog posted by the last click is attached and showing before the
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View shown = null;
        // Only top-level fragments are searched; if several dialogs are showing, the last one in
        // the list is returned.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                shown = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        assertNotNull("No dialog on " + activity, shown);
        return shown;
    }

    /** Presses the call button, and "Call anyway" on the mobile data warning (63) that Robolectric's network brings. */
    private static void call(DialpadActivity dialpad) {
        dialpad.findViewById(R.id.dialpad_call_fab).performClick();
        // This button id is shared by other warnings, such as the possibly-invalid-number warning
        // confirmed further down.
        dialog(dialpad).findViewById(R.id.dialog_multiple_sms_warning_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item at that position of the rating screen's list. */
    private static void choose(Activity rate, int position) {
        ListView list = rate.findViewById(R.id.ratecall_list);
        // No row view is passed, only the position, which is used as both position and id.
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The status reads "ringing" while the far end rings, then becomes an hh:mm:ss timer once the
     * call is answered.
     */
    private static String status(Activity call) {
        return ((TextView) call.findViewById(R.id.call_status_textview)).getText().toString();
    }

    /**
     * Walks one call through every stage: country picker, keypad digits, ringing with its
     * notification, answer, in-call controls, hang-up and charge, then a rating.
     */
    @Test
    public void aCallFromTheDialpadRingsConnectsAndIsChargedWhenHungUp() {
        // the country from the picker, then the number on the keys
        DialpadActivity dialpad = dial("+1");
        // The picker is built from the started intent, and its result is handed back to the
        // dialpad by hand through receiveResult.
        dialpad.findViewById(R.id.dialpad_select_country_txt).performClick();
        Intent choose = shadowOf(dialpad).getNextStartedActivity();
        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class, choose).setup().get();
        pick(picker, R.id.calling_from_listview, "United Kingdom");
        shadowOf(dialpad).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Each key is found by the resource name "dialpad_" plus the digit, so '2' resolves to
        // R.id.dialpad_2.
        for (char digit : "2034567890".toCharArray()) {
            dialpad.findViewById(dialpad.getResources().getIdentifier("dialpad_" + digit, "id", dialpad.getPackageName())).performClick();
        }
        // The "+1" typed by dial is replaced by the UK prefix, and the digits come out grouped as
        // +44 20 3456 7890.
        assertEquals("+44 20 3456 7890", ((TextView) dialpad.findViewById(R.id.dialpad_phone_number)).getText().toString());
        call(dialpad);
        CallActivity call = open(dialpad, CallActivity.class);
        // runServices is repeated on each poll so that work the call screen hands to services runs
        // before the status is read again.
        await(() -> {
            StartTest.runServices();
            return status(call).equals(call.getString(R.string.call_status_ringing));
        });
        // The first posted notification is the ongoing-call one, and after hang-up the manager
        // must hold none.
        NotificationManager notifications = (NotificationManager) call.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(call.getString(R.string.call_notification_ongoing),
                shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // The test far end picks up, and the status switches to the running timer.
        VoipEngine.answer();
        await(() -> status(call).matches("\\d\\d:\\d\\d:\\d\\d"));
        // Each control is checked through its effect: the engine's mute flag, the AudioManager
        // speaker state, and the DTMF digits the engine received.
        call.findViewById(R.id.call_mute_button).performClick();
        assertTrue(VoipEngine.isMuted());
        call.findViewById(R.id.call_speaker_button).performClick();
        assertTrue(((AudioManager) call.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
        call.findViewById(R.id.call_keypad_button).performClick();
        // The in-call keypad reuses the dialpad's key ids, so dialpad_5 is found on the call
        // screen once the keypad is shown.
        call.findViewById(R.id.dialpad_5).performClick();
        assertEquals("5", VoipEngine.dtmf());

        call.findViewById(R.id.call_end_call_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.isFinishing());
        // CallEndedActivity is taken from the application's started intents, not from the finished
        // call screen's.
        CallEndedActivity ended = open(RuntimeEnvironment.getApplication(), CallEndedActivity.class);
        assertTrue(texts(ended.getWindow().getDecorView()).contains("+44 20 3456 7890"));
        assertEquals(0, shadowOf(notifications).size());
        // a minute to the UK at 0.015: the server's balance, then the main screen's after the balance request
        assertEquals(new BigDecimal("4.99"), account.getBalance());
        // The clock is moved on a second so that delayed main-looper work, such as the balance
        // request, can fire before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The main screen writes the balance with a comma as the decimal separator.
        await(() -> texts(main.getWindow().getDecorView()).contains("$4,99"));

        // rated from the call ended screen: a problem, its audio (the call was connected), a category, a comment
        ended.findViewById(R.id.rate_call_btn).performClick();
        // Both picks go to the same list id; the rating's type POOR_QUALITY asserted below depends
        // on these two positions.
        RateCallActivity rate = open(ended, RateCallActivity.class);
        choose(rate, 1);
        choose(rate, 0);
        ((TextView) rate.findViewById(R.id.edittext)).setText("echo on the line");
        rate.findViewById(R.id.btn_send).performClick();
        // The rating reaches the server asynchronously, so the test polls until the account has
        // one.
        await(() -> !CallingRoutes.ratings(account).isEmpty());
        JsonObject rating = CallingRoutes.ratings(account).get(0);
        assertEquals("POOR_QUALITY", rating.get("type").getAsString());
        assertEquals("echo on the line", rating.get("comment").getAsString());
        assertEquals("+44 20 3456 7890", rating.get("destination").getAsString());
    }

    @Test
    public void aBusyFarEndEndsTheCallWithItsMessage() {
        // Set after setUp's ringing default and before dial, so the engine answers busy for this
        // call.
        VoipEngine.setFarEnd(VoipEngine.FarEnd.BUSY);
        DialpadActivity dialpad = dial("+442034567890");
        call(dialpad);
        await(() -> dialpad.getString(R.string.call_toast_user_busy).equals(ShadowToast.getTextOfLatestToast()));
        open(RuntimeEnvironment.getApplication(), CallEndedActivity.class);
        // A busy call is not charged: the balance is still the 5.00 that dial set.
        assertEquals(new BigDecimal("5.00"), account.getBalance());
    }

    @Test
    public void withoutCreditACallAbroadIsRefusedWithTheNoCreditAlert() {
        DialpadActivity dialpad = dial("+4930123456");
        // The balance is zeroed after dial, so login and setup run with credit and only the call
        // meets an empty balance.
        account.setBalance(BigDecimal.ZERO);
        call(dialpad);
        await(() -> dialpad.getString(R.string.dialpad_no_credit_alert_text).equals(ShadowToast.getTextOfLatestToast()));
        open(RuntimeEnvironment.getApplication(), CallEndedActivity.class);
        // signum is used because BigDecimal.equals would tell 0 apart from 0.00.
        assertEquals(0, account.getBalance().signum());
    }

    @Test
    public void aNumberThatLooksInvalidIsCalledOnceTheUserConfirms() {
        // This number brings the possibly-invalid warning after the mobile data warning that call
        // accepts.
        DialpadActivity dialpad = dial("+4412345");
        call(dialpad);
        // Nothing is started until the warning is confirmed.
        assertNull(shadowOf(dialpad).getNextStartedActivity());
        View warning = dialog(dialpad);
        assertTrue(texts(warning).contains(dialpad.getString(R.string.call_possible_invalid_number)));
        warning.findViewById(R.id.dialog_multiple_sms_warning_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(dialpad, CallActivity.class);
    }

    @Test
    public void withoutTheMicrophonePermissionTheCallWaitsForIt() {
        DialpadActivity dialpad = dial("+442034567890");
        // Denied after dial, because setUp granted it; the call then stops at the rationale
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        call(dialpad);
        assertNull(shadowOf(dialpad).getNextStartedActivity());
        View rationale = dialog(dialpad);
        assertTrue(texts(rationale).contains(dialpad.getString(R.string.permission_record_audio_ask)));
        rationale.findViewById(R.id.permission_positive_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request is read back from the shadow and its result is fed to
        // onRequestPermissionsResult by hand, since no system dialog answers here.
        ShadowActivity.PermissionsRequest request = shadowOf(dialpad).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        // allowed: the call goes on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        dialpad.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // After the grant the mobile data warning appears, and accepting it opens the call screen.
        dialog(dialpad).findViewById(R.id.dialog_multiple_sms_warning_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(dialpad, CallActivity.class);
    }

    @Test
    public void anAccessNumberChosenInCallSettingsCarriesACallWithoutInternet() {
        // dial supplies the login and main screen; the dialpad stays open while call settings are
        // changed.
        DialpadActivity dialpad = dial("+442034567890");
        // the drawer's entry acts once the drawer has closed
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Both drawer moves pass false for animation, so each completes at once.
        drawer.openDrawer(Gravity.START, false);
        main.findViewById(R.id.drawer_call_settings).performClick();
        drawer.closeDrawer(Gravity.START, false);
        CallSettingsActivity settings = open(main, CallSettingsActivity.class);
        View accessNumbers = settings.findViewById(R.id.dialog_call_options_access_number_switch);
        accessNumbers.setPressed(true);     // a touch, not a change made by the screen itself
        accessNumbers.performClick();
        // The country chosen here fills the second list, from which the access number is picked by
        // its shown text.
        pick(settings, R.id.fragment_country_picker_listview, "United States");
        pick(settings, R.id.call_settings_acc_nr_listview, "12125550100");

        // no network: the call goes through the access number, with the calling card's PIN and the number
        ConnectivityManager connectivity = (ConnectivityManager) dialpad.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network info and the network list are cleared, so the app sees no
        // connection of any kind.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).clearAllNetworks();
        // CALL_PHONE is granted so the app may start the GSM call with ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialpad.findViewById(R.id.dialpad_call_fab).performClick();
        // With no connection, the dialog offers the access number through its neutral button.
        dialog(dialpad).findViewById(R.id.neutral_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gsm = shadowOf(dialpad).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, gsm.getAction());
        // The expected string is the access number, two commas, the card PIN, seven commas, then
        // the destination; in a tel: URI each comma is a dialing pause before the following
        // digits.
        assertEquals("tel:12125550100,," + account.getCardPin() + ",,,,,,,+442034567890", gsm.getDataString());
    }

    /** Taps the row of a settings list that shows the text. */
    private static void pick(Activity activity, int listId, String text) {
        // Idled first so the list's adapter holds the data from the previous step.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(listId);
        // populateItems creates the list's child rows without a real layout pass; only those
        // children are searched.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // The matching row view is passed, with its index used as both position and id.
                list.performItemClick(list.getChildAt(i), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No row " + text + " in " + texts(list));
    }

    @Test
    public void aTelLinkFromTheSystemIsCalledThroughTheDialpad() {
        account = NobelServer.get().addPhoneAccount(StartTest.PHONE, "4321");
        StartTest.logIn(StartTest.PHONE, "4321");
        // Waits until the login's country data can match this number before the tel link is
        // opened.
        await(() -> NobelAppManager.getInstance().getAccountRepository().getDatabase().getCountryByPhoneNo("+442034567890") != null);
        Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+442034567890"));
        // SplashActivity receives the tel VIEW intent and starts DialpadActivity, which shows the
        // mobile data warning straight away.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tel).setup().get();
        DialpadActivity dialpad = open(splash, DialpadActivity.class);
        dialog(dialpad).findViewById(R.id.dialog_multiple_sms_warning_positive_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        open(dialpad, CallActivity.class);
    }
}
