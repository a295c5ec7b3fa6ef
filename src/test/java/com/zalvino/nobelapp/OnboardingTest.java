/*
 * Walks a new user's onboarding screen by screen under Robolectric. Each step taps something,
 * takes the activity that was started and builds it from that same intent, so extras pass along
 * the chain as they would on a device. The helpers open, type, dialog, tapDialog and tapLink have
 * package access and are static. After taps they idle the main looper so that posted dialogs and
 * starts are recorded. NobelServer starts once for the class and is reset before each test, and
 * the codes it texts are read back from it by number.
 */
package com.zalvino.nobelapp;

import static com.zalvino.nobelapp.StartTest.await;
import static com.zalvino.nobelapp.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.activities.CountryPickerActivity;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.SplashActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.onboarding.activities.AboutActivity;
import com.zalvino.nobelapp.onboarding.activities.GdprActivity;
import com.zalvino.nobelapp.onboarding.activities.PhoneValidationActivity;
import com.zalvino.nobelapp.onboarding.activities.PinValidationActivity;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.views.PhoneValidationStatus;
import com.zalvino.nobelapp.validation.PhoneValidationStorage;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new user's way in: tutorial, consent, phone number, code and login. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * Bare digits with no plus: the tests type it with a leading plus, while the stored last
     * number and the server's texts use the digits alone.
     */
    static final String NUMBER = "14155550199";

    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    @Before
    public void resetServer() {
        // Resets the server and starts the providers before each test, so a test finds no account
        // or text left by another.
        NobelServer.get().reset();
        StartTest.startProviders();
    }

    /** Waits for the screen that `from` starts, checks that it is `screen` and builds it. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Polls until a start is recorded, since some screens start the next one only after an
        // asynchronous step; getNextStartedActivity then consumes it, so a later call sees the
        // following start.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Types into a field (the text box of a FloatLabelTextView). */
    static void type(Activity activity, int field, String text) {
        // A field id may point straight at an EditText or at a wrapper whose text box has id
        // textview_main; any other view makes the cast or the lookup fail.
        View view = activity.findViewById(field);
        (view instanceof EditText ? (EditText) view : (EditText) view.findViewById(R.id.textview_main)).setText(text);
    }

    /** The open dialog's view, or null. */
    static View dialog(FragmentActivity activity) {
        // Idles the main looper first so that a dialog shown by a posted action is already showing
        // when the fragments are checked.
        shadowOf(Looper.getMainLooper()).idle();
        View open = null;
        // If several dialog fragments are showing, the one returned is the last in the manager's
        // list.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                open = ((DialogFragment) fragment).getDialog().getWindow().getDecorView();
            }
        }
        return open;
    }

    static void tapDialog(FragmentActivity activity, int button) {
        // If no dialog is showing, dialog returns null and this throws a NullPointerException, so
        // callers wait for a late dialog before tapping it.
        dialog(activity).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the link of a ClickableTextView that shows this word. */
    static void tapLink(TextView view, String word) {
        // The view's text must be a Spanned or the cast fails; plain text has no links to tap.
        Spanned text = (Spanned) view.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // A span matches only when the text it covers equals the word exactly; the first match
            // is clicked and the looper idled so that what it starts gets recorded.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
                span.onClick(view);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No link " + word + " in " + text);
    }

    @Test
    public void aNewUserReachesTheMainScreenThroughTutorialConsentNumberAndCode() {
        TutorialActivity tutorial = open(Robolectric.buildActivity(SplashActivity.class).setup().get(), TutorialActivity.class);
        assertTrue(texts(tutorial.getWindow().getDecorView()).contains("Get started"));
        tutorial.findViewById(R.id.tutorial_page_right_button).performClick();

        GdprActivity gdpr = open(tutorial, GdprActivity.class);
        ((CheckBox) gdpr.findViewById(R.id.gdpr_checkbox)).setChecked(true);
        gdpr.findViewById(R.id.gdpr_btn_agree).performClick();

        PhoneValidationActivity phone = open(gdpr, PhoneValidationActivity.class);
        // The number is typed with its plus; the code screen then holds it as bare digits, which
        // the next assert checks against NUMBER.
        type(phone, R.id.phone_validation_phone, "+" + NUMBER);
        phone.findViewById(R.id.phone_validation_continue).performClick();

        // the server made the account and texted its code; the phone's SMS fills the code in
        PinValidationActivity pin = open(phone, PinValidationActivity.class);
        assertEquals(NUMBER, PhoneValidationStorage.readPhoneValidationStatus(pin, false).getLastNumberUsed());
        // receiveSms delivers the server's text from a sender number, so the code screen reads the
        // code from the SMS with no typing.
        StartTest.receiveSms("+15550000000", NobelServer.get().text(NUMBER));

        MainActivity main = open(pin, MainActivity.class);
        // Being logged in shows in three places: a stored token, the billing info's phone number,
        // and the saved validation status, which is cleared.
        assertNotNull(CredentialStore.getInstance().getToken());
        assertEquals(NUMBER, BillingInfo.getBillingInfo().getPhoneNumber());
        assertNull(PhoneValidationStorage.readPhoneValidationStatus(main, false));
        // the privacy policy and the marketing consent were posted once logged in
        await(() -> NobelServer.get().calls().stream().filter(c -> c.equals("create /webservice-8.2/consent")).count() == 2);
    }

    @Test
    public void skippingTheTutorialAsksOnceThenGoesOn() {
        // The same intent is used to build both tutorials, so the second one starts exactly as the
        // first did.
        Intent intro = TutorialActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("tutorialkey", 856);
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intro).setup().get();
        tutorial.findViewById(R.id.tutorial_skip).performClick();
        // In this dialog the positive button keeps the user on the tutorial with nothing started,
        // and the negative one starts the consent screen.
        assertTrue(texts(dialog(tutorial)).contains("Skip the tutorial?"));
        tapDialog(tutorial, R.id.dialog_simple_positive_button);
        assertNull(shadowOf(tutorial).getNextStartedActivity());

        tutorial.findViewById(R.id.tutorial_skip).performClick();
        tapDialog(tutorial, R.id.dialog_simple_negative_button);
        assertEquals(GdprActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // A new tutorial skips straight to consent with no dialog, so the earlier answer outlasts
        // the first activity.
        TutorialActivity again = Robolectric.buildActivity(TutorialActivity.class, intro).setup().get();
        again.findViewById(R.id.tutorial_skip).performClick();
        assertNull(dialog(again));
        assertEquals(GdprActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theConsentScreenOpensTheEulaPage() {
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class, GdprActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        // The link is matched by the EULA string from resources, so the word is the one the screen
        // shows.
        tapLink(gdpr.findViewById(R.id.gdpr_sub_title), gdpr.getString(R.string.settings_help_eula));
        tapDialog(gdpr, R.id.dialog_simple_positive_button);   // Europe
        AboutActivity about = open(gdpr, AboutActivity.class);
        // getLastLoadedUrl is Robolectric's record of the last URL the WebView was asked to load;
        // here it must be the EU EULA page.
        assertEquals("https://www.app-policies.example/policies/eula_eu.html", shadowOf(about.<android.webkit.WebView>findViewById(R.id.about_webview)).getLastLoadedUrl());
    }

    @Test
    public void thePhoneNumberIsCheckedAndItsCountryPicked() {
        PhoneValidationActivity phone = Robolectric.buildActivity(PhoneValidationActivity.class).setup().get();
        // The empty field is refused first, then "+4477" as an invalid number; each error dialog
        // is dismissed before the next try.
        phone.findViewById(R.id.phone_validation_continue).performClick();
        assertTrue(texts(dialog(phone)).contains("Please fill in this field"));
        tapDialog(phone, R.id.dialog_simple_positive_button);
        type(phone, R.id.phone_validation_phone, "+4477");
        phone.findViewById(R.id.phone_validation_continue).performClick();
        assertTrue(texts(dialog(phone)).contains("Please enter a valid phone number"));
        tapDialog(phone, R.id.dialog_simple_positive_button);

        // the flag opens the country list, which a user without an account loads from the server
        phone.findViewById(R.id.flag2).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        Intent pick = shadowOf(phone).getNextStartedActivity();
        // LOAD_TYPE reads 0 when the extra is missing, so the assert also checks that the picker
        // was told how to load its list.
        assertEquals(654, pick.getIntExtra("LOAD_TYPE", 0));
        CountryPickerActivity picker = Robolectric.buildActivity(CountryPickerActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.calling_from_listview);
        // The list fills only when the server answers, so the adapter is polled until it has rows.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int uk = 0;
        while (!"GB".equals(((CountryObject) list.getAdapter().getItem(uk)).getIsoCode())) uk++;
        list.performItemClick(null, uk, 0);
        // Robolectric does not carry a result between the two built activities, so the picker's
        // result is handed back explicitly; the field then holds only "+44".
        shadowOf(phone).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        EditText field = phone.findViewById(R.id.phone_validation_phone).findViewById(R.id.textview_main);
        assertEquals("+44", field.getText().toString().trim());

        // Appending the subscriber number gives the full digits 447911123456, which the server
        // texts; the code screen shows the number grouped as "+44 7911 123456".
        field.append("7911123456");
        phone.findViewById(R.id.phone_validation_continue).performClick();
        PinValidationActivity pin = open(phone, PinValidationActivity.class);
        assertTrue(texts(pin.getWindow().getDecorView()).contains("+44 7911 123456"));
        assertNotNull(NobelServer.get().text("447911123456"));
    }

    @Test
    public void aWrongCodeIsRefusedAndTheTypedOneLogsIn() {
        PinValidationActivity pin = pinScreenFor(NUMBER);
        // Types a code sure to be wrong: "0000", or "1111" if the real code happens to be "0000".
        typeCode(pin, "0000".equals(code(NUMBER)) ? "1111" : "0000");
        await(() -> dialog(pin) != null);
        assertTrue(texts(dialog(pin)).contains("Invalid code"));
        tapDialog(pin, R.id.dialog_simple_positive_button);
        // A refused code stores no token.
        assertTrue(android.text.TextUtils.isEmpty(CredentialStore.getInstance().getToken()));

        typeCode(pin, code(NUMBER));
        open(pin, MainActivity.class);
    }

    @Test
    public void aResendPassesTheRecaptchaThenACallReadsTheCode() {
        PinValidationActivity pin = pinScreenFor(NUMBER);
        TextView resend = pin.findViewById(R.id.pin_validation_resend_code_text);
        // The resend link stays disabled until its countdown ends; idling 61 seconds of looper
        // time passes the countdown without waiting in real time.
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());

        // reCAPTCHA (Play services' stand-in) gives a token; then the signature check (c_2), which an unsigned run
        // fails, and the sign-up again with the token, which the server requires of a second code
        resend.performClick();
        await(() -> dialog(pin) != null);
        assertTrue(texts(dialog(pin)).contains("We sent you a new code"));
        tapDialog(pin, R.id.dialog_simple_positive_button);
        // The status is polled because it is saved only after the server answers; once the new
        // code is sent, the next kind of request offered is a call (IVR).
        await(() -> PhoneValidationStorage.getPhoneValidationStatus(pin).getNextRequestType() == PhoneValidationStatus.PhoneValidationType.IVR);

        // the next offer is a call with the code
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Another 61 seconds enable the link again, now labelled for a call.
        assertEquals("Call me with the code", resend.getText().toString());
        resend.performClick();
        tapDialog(pin, R.id.dialog_simple_positive_button);
        // The callback request recorded by the server shows that the call was requested.
        await(() -> NobelServer.get().calls().contains("create /webservice-8.0/callback"));

        // The code typed is still the one the server texted, read back the same way.
        typeCode(pin, code(NUMBER));
        open(pin, MainActivity.class);
    }

    @Test
    public void editingTheNumberGoesBackToTheNumberScreen() {
        PinValidationActivity pin = pinScreenFor(NUMBER);
        // Idles past the resend countdown before the edit tap, as the resend test does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        pin.findViewById(R.id.pin_validation_edit).performClick();
        PhoneValidationActivity phone = open(pin, PhoneValidationActivity.class);
        // The number screen shows NUMBER formatted for its country, with the plus, spaces and
        // dashes.
        assertEquals("+1 415-555-0199", ((EditText) phone.findViewById(R.id.phone_validation_phone).findViewById(R.id.textview_main)).getText().toString());
    }

    /** The code screen after the consent and the number, as the number screen leaves it. */
    private static PinValidationActivity pinScreenFor(String number) {
        // Agrees without ticking the consent box, and open asserts that the number screen opens
        // all the same.
        GdprActivity gdpr = Robolectric.buildActivity(GdprActivity.class, GdprActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        gdpr.findViewById(R.id.gdpr_btn_agree).performClick();
        PhoneValidationActivity phone = open(gdpr, PhoneValidationActivity.class);
        type(phone, R.id.phone_validation_phone, "+" + number);
        phone.findViewById(R.id.phone_validation_continue).performClick();
        return open(phone, PinValidationActivity.class);
    }

    /** The code in the SMS that the server texted to the number. */
    private static String code(String number) {
        // Keeps only the digits of the SMS the server sent to that number, and these are taken as
        // the code for the pin boxes.
        return NobelServer.get().text(number).replaceAll("[^0-9]", "");
    }

    private static void typeCode(Activity pin, String code) {
        // Each of the four boxes gets one character, so the code needs at least four characters or
        // substring throws; the looper is then idled so the screen acts on the full code.
        int[] boxes = {R.id.pin_a, R.id.pin_b, R.id.pin_c, R.id.pin_d};
        for (int i = 0; i < 4; i++) {
            ((EditText) pin.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
