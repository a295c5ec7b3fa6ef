/*
 * Drives the app's start under Robolectric against an in-process NobelServer that is started once
 * per class and reset before each test. Each test builds the splash screen and reads the intent it
 * starts, to check where a new user, a pending phone validation, a logged-in account or a tel:
 * link is sent. It then builds that screen from the same intent. The static helpers are shared
 * with other test classes: await polls while draining the main looper, and logIn goes through the
 * app's own session and refresh requests. startProviders and runServices do what Android would do
 * for providers and services, and the view helpers find, read and tap views by their text.
 */
package com.zalvino.nobelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.zalvino.nobelapp.activities.DialpadActivity;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.SplashActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.activities.settings.AddCreditActivity;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppService;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.onboarding.activities.PinValidationActivity;
import com.zalvino.nobelapp.pojos.views.PhoneValidationStatus;
import com.zalvino.nobelapp.validation.PhoneValidationStorage;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** The app's start: the launcher's routes, a logged-in account's main screen with its balance. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Kept without a leading plus; SupportTest adds "+" when it types this number into the number
     * field.
     */
    static final String PHONE = "14155550123";

    @BeforeClass
    public static void startServer() {
        // One server serves the whole class; the reset before each test keeps accounts and
        // recorded calls from carrying over between tests.
        NobelServer.start();
    }

    @Before
    public void resetServer() {
        NobelServer.get().reset();
    }

    /**
     * Polls the condition for up to 15 seconds of wall-clock time, draining the main looper
     * between checks so that callbacks posted by background responses run. A condition that is
     * already true returns before the looper is touched. A condition that never holds fails with
     * "timed out" instead of hanging.
     */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The 20 ms sleep gives network threads time to answer between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Draws frames of the screen as Android would, with the clock running, so that its animations (drawer, bubbles) play. */
    static void frames(android.app.Activity activity) {
        // An off-screen 480 by 800 ARGB bitmap receives the drawing; only the draw calls matter,
        // not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 40 frames of 16 ms advance the main looper's clock by 640 ms in total, so animations
        // shorter than that reach their end.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Logs in as the PIN screen does: the app's own login request, then the PIN is kept and the account fetched. */
    static void logIn(String phone, String pin) {
        // The phone number is stored as the username before the request goes out.
        CredentialStore.getInstance().setUsername(phone);
        // A one-element array lets the callback set a flag that this method reads, since locals
        // captured by lambdas must be effectively final.
        boolean[] done = {false};
        // Only the refresh callback nested in the success callback sets the flag, so a login that
        // never succeeds ends in the "timed out" failure of the await below.
        SessionManager.getInstance().sendLoginRequest(null, phone, pin, response -> {
            // The PIN is stored only once the server has accepted it, and the refresh that follows
            // fetches the account.
            CredentialStore.getInstance().setPin(pin);
            ApiRequests.getInstance().refreshDataWithCallback(null, true, refreshed -> done[0] = true, null);
        }, null);
        await(() -> done[0]);
    }

    /**
     * Android runs the manifest's providers before the application; Robolectric leaves them to the test. Each test is a
     * new process: the process lifecycle, which Robolectric keeps from the test before, starts again stopped.
     */
    static void startProviders() {
        // The state is read before the counters are zeroed, because it decides which of the pause
        // and stop events still have to be dispatched.
        Lifecycle.State state = ProcessLifecycleOwner.get().getLifecycle().getCurrentState();
        try {
            // Zeroing the resumed and started counters makes the owner count activities from none,
            // as it would in a fresh process.
            for (String counter : new String[] {"mResumedCounter", "mStartedCounter"}) {
                Field field = ProcessLifecycleOwner.class.getDeclaredField(counter);
                field.setAccessible(true);
                field.setInt(ProcessLifecycleOwner.get(), 0);
            }
            for (String dispatch : new String[] {"dispatchPauseIfNeeded", "dispatchStopIfNeeded"}) {
                Method method = ProcessLifecycleOwner.class.getDeclaredMethod(dispatch);
                method.setAccessible(true);
                // Pause is dispatched only from RESUMED or above, and stop only from STARTED or
                // above, in that order. For example, RESUMED dispatches both, STARTED only stop,
                // and CREATED neither, so the lifecycle ends stopped in every case.
                if (state.isAtLeast(dispatch.contains("Pause") ? Lifecycle.State.RESUMED : Lifecycle.State.STARTED)) {
                    method.invoke(ProcessLifecycleOwner.get());
                }
            }
        } catch (ReflectiveOperationException e) {
            // A field or method missing from the lifecycle library's owner class shows up here as
            // a failure.
            throw new IllegalStateException(e);
        }
        // The providers run only after the reset: the lifecycle initializer then attaches the
        // process lifecycle to this test's application, and Picasso's provider gives the image
        // library its context.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Live service instances keyed by class name, so that repeated starts of one class reach a
     * single instance.
     */
    private static final Map<String, Service> services = new HashMap<>();
    /**
     * The application that the services in the map belong to.
     */
    private static Application servicesOf;

    /** Android runs the services that the app starts and stops; Robolectric records them: run them, one of each class. */
    static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        // A new application means a new test, so services created for an earlier one are dropped
        // without being destroyed.
        if (servicesOf != app) {
            services.clear();
            servicesOf = app;
        }
        ShadowApplication shadow = shadowOf(app);
        // Stops are handled before starts, so a service stopped and started again between two
        // calls is destroyed and then created anew. A stop for a class with no live instance is
        // ignored.
        for (Intent intent; (intent = shadow.getNextStoppedService()) != null; ) {
            Service service = services.remove(intent.getComponent().getClassName());
            if (service != null) service.onDestroy();
        }
        for (Intent intent; (intent = shadow.getNextStartedService()) != null; ) {
            // The first start of a class builds the service through Robolectric's controller,
            // which runs onCreate, before onStartCommand is called.
            Service service = services.computeIfAbsent(intent.getComponent().getClassName(), name -> {
                try {
                    return Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            // Every recorded start reaches onStartCommand, including repeat starts of a service
            // that already exists; the start id passed is the number of live services at that
            // moment.
            service.onStartCommand(intent, 0, services.size());
        }
    }

    /** The phone receives an SMS as the radio delivers it: an SMS_RECEIVED broadcast with its 3GPP PDU (UCS-2 text). */
    static void receiveSms(String from, String body) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        // Only the digits go into the address. An odd count gets an F filler so that the digits
        // pack into whole bytes; for example, PHONE's 11 digits become 12, packed into 6 bytes.
        String digits = from.replaceAll("[^0-9]", "");
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        pdu.write(0x00);                                        // no service centre address
        pdu.write(0x04);                                        // SMS-DELIVER
        // The address length counts digits, not bytes: 11 for PHONE, although 6 bytes follow.
        pdu.write(digits.length());
        pdu.write(0x91);                                        // international number
        for (int i = 0; i < padded.length(); i += 2) {
            // Semi-octets are written low nibble first, so the pair "14" becomes the byte 0x41,
            // and a final pair "3F" becomes 0xF3, which puts the filler in the high nibble.
            pdu.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        pdu.write(0x00);                                        // protocol
        pdu.write(0x08);                                        // UCS-2
        pdu.writeBytes(new byte[]{0x52, 0x10, 0x11, 0x21, 0x43, 0x65, 0x00}); // time stamp
        // UTF-16 big-endian gives UCS-2's byte order for text in the basic plane. The user data
        // length for this coding is in bytes, so "Hi" is written as 4.
        byte[] text = body.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.writeBytes(text);
        Intent sms = new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The pdus extra is an array of byte arrays, one per message part, and the format extra
        // tells the platform's parser that these are 3GPP PDUs.
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()});
        sms.putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        // Idling delivers the broadcast to the registered receivers before this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The class name of the next activity the given one started, or null if it started none. Each
     * call consumes one recorded start.
     */
    static String next(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The first shown view (depth first) whose text is the given one, or null. */
    static View withText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so nothing below it is searched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the text by its characters, so styled or spanned text matches
        // too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Collects the visible texts of a subtree depth first, one per line. Views that are neither
     * text views nor groups add nothing.
     */
    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        // CompoundButton is tested before TextView because it is a subclass of it; boxes and
        // switches get a [x] or [ ] prefix from their checked state.
        if (view instanceof android.widget.CompoundButton) return (((android.widget.CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((TextView) view).getText() + "\n";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    /** Taps what shows the given text (a row, a tab): the shown view with that text, or its nearest clickable parent. */
    static boolean tapText(View root, String text) {
        // Climbs from the found view to its nearest clickable ancestor, and stops when the parent
        // is the view root, which is not a View.
        View view = withText(root, text);
        while (view != null && !view.isClickable()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (view == null) return false;
        view.performClick(); // false for a box or switch, which has no click listener
        // True means that a view was tapped, not that a listener handled the tap.
        return true;
    }

    /** The shown view that shows exactly this text. */
    @Test
    public void newUserLandsOnTutorial() {
        // setup runs the whole start of the screen, during which the splash screen picks its
        // route; with no stored login or validation it starts the tutorial.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the check as well.
        assertEquals(856, next.getIntExtra("tutorialkey", 0));
        // Building the tutorial from the same intent checks that it starts with the extras the
        // splash screen passed.
        Robolectric.buildActivity(TutorialActivity.class, next).setup();
    }

    @Test
    public void pendingPhoneValidationReturnsToThePinScreen() {
        // A stored SMS validation for PHONE makes the splash screen send the user back to the PIN
        // screen, with the number in EXTRA_PHONE.
        PhoneValidationStorage.savePhoneValidationStatus(RuntimeEnvironment.getApplication(),
                new PhoneValidationStatus(PHONE, PhoneValidationStatus.PhoneValidationType.SMS, 1));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PinValidationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHONE, next.getStringExtra("EXTRA_PHONE"));
        Robolectric.buildActivity(PinValidationActivity.class, next).setup();
    }

    @Test
    public void loggedInUserSeesBalanceAndFreeMinutes() {
        startProviders(); // the news tab loads pictures
        // The server account has PIN 4321 and a balance of 12.50, and logIn stores the credentials
        // that the splash screen checks for.
        ServerAccount account = NobelServer.get().addPhoneAccount(PHONE, "4321");
        account.setBalance(new BigDecimal("12.50"));
        logIn(PHONE, "4321");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The balance arrives after the screen is set up, so the test polls for its formatted
        // text, "$12,50", rather than reading it once.
        await(() -> texts(main.getWindow().getDecorView()).contains("$12,50"));
        // Read only after the balance has appeared.
        assertTrue(texts(main.getWindow().getDecorView()).contains("5 free minutes"));

        // a tap on the bubble plays its closing animation (stepped here as frames would), whose end opens the credit screen
        main.findViewById(R.id.activity_main_add_credit_textview).performClick();
        // The tap leaves an animation on the bubble layout, which the test then drives by hand.
        Animation closing = main.findViewById(R.id.activity_main_add_credit_bubble_layout).getAnimation();
        // The first call starts the animation at the current time; the second passes its full
        // duration, which ends it and fires its end listener. The idle then runs whatever that
        // listener queued.
        closing.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        closing.getTransformation(SystemClock.uptimeMillis() + closing.getDuration(), new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        // The credit flow sends a different tutorial key from the one the new user's route sends.
        assertEquals(854, tutorial.getIntExtra("tutorialkey", 0));
        TutorialActivity intro = Robolectric.buildActivity(TutorialActivity.class, tutorial).setup().get();
        // The tutorial's right button leads on to the credit screen.
        intro.findViewById(R.id.tutorial_page_right_button).performClick();
        Intent credit = shadowOf(intro).getNextStartedActivity();
        assertEquals(AddCreditActivity.class.getName(), credit.getComponent().getClassName());
        AddCreditActivity screen = Robolectric.buildActivity(AddCreditActivity.class, credit).setup().get();
        await(() -> texts(screen.getWindow().getDecorView()).contains("$12,50")); // its accounts load in the background
    }

    @Test
    public void theVoipServiceStartsOnceTheNetworkIsUp() {
        NobelServer.get().addPhoneAccount(PHONE, "4321");
        logIn(PHONE, "4321");
        // Providers are set up after the login here, and before the main screen is built.
        startProviders();
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing drops the services started while the main screen was set up, so the next one
        // read is the one that the connectivity broadcast caused.
        app.clearStartedServices();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NobelAppService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void telLinkOpensTheDialpad() {
        NobelServer.get().addPhoneAccount(PHONE, "4321");
        logIn(PHONE, "4321");
        // A tel: view intent given to the splash screen of a logged-in user routes to the dialpad
        // with IS_CALL_VIA set.
        Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+442071234567"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tel).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DialpadActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_CALL_VIA", false));
    }

    @Test
    public void anExpiredTokenLogsInAgainAndRetries() {
        NobelServer.get().addPhoneAccount(PHONE, "4321");
        logIn(PHONE, "4321");
        String oldToken = CredentialStore.getInstance().getToken();
        // the requests that follow a login (countries, currencies, regions, balance) are answered first
        await(() -> NobelServer.get().calls().stream().filter(c -> c.endsWith("/balance")).count() > 0);
        // Another half second lets the post-login requests finish, so none of them is caught by
        // the expiry below.
        long settled = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > settled);
        // From here the server refuses every token it has issued, so the refresh must log in again
        // on its own and repeat its request, which leaves a new token in the store.
        NobelServer.get().expireTokens();
        boolean[] done = {false};
        ApiRequests.getInstance().refreshDataWithCallback(null, true, response -> done[0] = true, null);
        await(() -> done[0]);
        assertTrue(!oldToken.equals(CredentialStore.getInstance().getToken()));
    }

    @Test
    public void aWrongPinBringsTheServersErrorCodeToTheErrorDialog() {
        NobelServer.get().addPhoneAccount(PHONE, "4321");
        // The tutorial screen serves as the activity on which the error handler shows its dialog.
        Intent intro = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class).putExtra("tutorialkey", 856);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, intro).setup().get();
        ApiErrorHandler.ApiError[] error = {null};
        // A wrong PIN for an existing account. The success callback is empty because only the
        // error path is checked.
        SessionManager.getInstance().sendLoginRequest(null, PHONE, "0000", response -> { }, new ApiErrorHandler(activity) {
            @Override
            public void onErrorHandled(ApiError apiError, boolean handled) {
                error[0] = apiError;
            }
        });
        await(() -> error[0] != null);
        // The idle lets the dialog fragment's transaction commit before the fragment manager is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // The server's error code reaches the handler as its full code, "401.1".
        assertEquals("401.1", error[0].getFullCode());
        assertTrue(activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ApiErrorHandler.PhoneValidationDialog));
    }
}
