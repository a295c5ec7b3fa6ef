/*
 * Exercises the credit screens opened from the main screen's drawer, under Robolectric against a
 * local test server. Before each test the server is reset, providers are started and a phone
 * account with a balance of 12.50 is created. Each test then logs in, opens a screen through
 * fromDrawer or directly, and drives it with the helpers below. It checks the started intents, the
 * web-shop URLs built from account data, the requests the server records and what the app stores.
 * The helpers draw frames and idle the main looper so animations, dialogs and asynchronous loads
 * finish before assertions read the screen.
 */
package com.zalvino.nobelapp;

import static com.zalvino.nobelapp.StartTest.PHONE;
import static com.zalvino.nobelapp.StartTest.await;
import static com.zalvino.nobelapp.StartTest.logIn;
import static com.zalvino.nobelapp.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.TopUpActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.activities.WebViewActivityBuyFlow;
import com.zalvino.nobelapp.activities.settings.AddCreditActivity;
import com.zalvino.nobelapp.activities.settings.AddCreditBundleHistoryActivity;
import com.zalvino.nobelapp.activities.settings.AutorechargeActivity;
import com.zalvino.nobelapp.activities.settings.ContactEmailChooserActivity;
import com.zalvino.nobelapp.activities.settings.RatesActivity;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.host.CreditRoutes;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.views.MainLayout;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Credit from the drawer: add credit and deals, bundle history, top-up, checkout, auto-recharge, rates. */
@RunWith(RobolectricTestRunner.class)
public class CreditTest {

    /**
     * Created anew before each test; tests may link it to NC, and its balance is what the screens
     * display.
     */
    private ServerAccount account;

    @BeforeClass
    public static void startServer() {
        // Started once for the class; logInWithCredit resets it before each test.
        NobelServer.start();
    }

    @Before
    public void logInWithCredit() {
        NobelServer.get().reset();
        StartTest.startProviders();
        account = NobelServer.get().addPhoneAccount(PHONE, "4321");
        // The base of the worked amounts below: shown as $12,50, sent as creditballance=12.50, and
        // $22,50 after a paid 10.
        account.setBalance(new BigDecimal("12.50"));
    }

    /** Draws frames (16 ms each) until the condition holds, as a device runs the drawer's animations. */
    private static void frames(Activity activity, BooleanSupplier condition) {
        View decor = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, which a decor view not yet laid out
        // can report, so each side is at least one pixel.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // Each await attempt advances the clock by one 16 ms frame and draws the decor, so
        // drawing-driven animations progress; the condition is read after the draw.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /** Opens the main screen's drawer with its burger, taps the entry and returns the screen it starts. */
    static Intent fromDrawer(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainLayout layout = main.findViewById(R.id.main_layout);
        // The burger only starts the opening animation; frames runs it until the layout reports
        // the drawer open, so the entry is tapped on an open drawer.
        layout.onNavigationClicked();
        frames(main, layout::isDrawerOpen);
        main.findViewById(entry).performClick();
        // getNextStartedActivity consumes the recorded intent, so the lambda keeps it in a
        // one-element array to return it after the wait.
        Intent[] next = {null};
        frames(main, () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return next[0];
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails with both class names when the intent targets another screen, before any activity
        // is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void tap(View view) {
        // The pressed state wraps the click as a touch would; idling then runs whatever the click
        // posted.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickRow(ListView list, String text) {
        // Rows are built fresh from the adapter for every position, so rows not laid out are
        // searched too; position and id are both passed as i.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // No match fails the test with all of the list's text in the message.
        throw new AssertionError("No row " + text + " in " + texts(list));
    }

    /** The dialog fragment shown on that screen, if any. */
    private static DialogFragment dialog(FragmentActivity activity) {
        // Keeps the last DialogFragment in the manager's list, or null when there is none; dialogs
        // held by a child fragment manager are not found.
        return (DialogFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).reduce((a, b) -> b).orElse(null);
    }

    private static AddCreditActivity addCredit() {
        // The add-credit entry opens the tutorial first; its right button leads to the credit
        // screen, which is awaited until its bundle button exists.
        Intent tutorial = fromDrawer(R.id.drawer_add_credit);
        TutorialActivity intro = open(TutorialActivity.class, tutorial);
        intro.findViewById(R.id.tutorial_page_right_button).performClick();
        AddCreditActivity credit = open(AddCreditActivity.class, shadowOf(intro).getNextStartedActivity());
        await(() -> credit.findViewById(R.id.row_add_credit_bundle_btn) != null);
        return credit;
    }

    /** NobelApp credit through the linked NC account; the checkout logs in again, the paid order raises the balance. */
    @Test
    public void buyingCreditOpensTheShopWithAFreshTokenAndOnlyAPaidOrderRaisesTheBalance() throws Exception {
        account.link("NC", "ann@example.com", "USD");
        logIn(PHONE, "4321");
        AddCreditActivity credit = addCredit();
        credit.findViewById(R.id.row_add_credit_bundle_btn).performClick();
        await(() -> shadowOf(credit).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(credit).getNextStartedActivity();
        // The URL holds a literal %s where the token goes; the token is filled in only when the
        // page loads.
        assertTrue(checkout.getStringExtra("EXTRA_URL").contains("#/pickCredit?token=%s&email=ann@example.com&company=NC&"));

        String oldToken = CredentialStore.getInstance().getToken();
        // With every server token expired, the web screen must log in again before loading, so the
        // loaded token differs from the old one.
        NobelServer.get().expireTokens();
        WebViewActivityBuyFlow web = open(WebViewActivityBuyFlow.class, checkout);
        WebView view = web.findViewById(R.id.call_history_webview);
        ShadowWebView page = shadowOf(view);
        await(() -> page.getLastLoadedUrl() != null);
        String address = page.getLastLoadedUrl();
        String token = CredentialStore.getInstance().getToken();
        assertNotEquals(oldToken, token);
        assertTrue(address.startsWith("https://app.vendor.example/static/app/index.html#/pickCredit?token=" + token + "&"));

        // the shop's thank-you page: the order reminders are set, the next page goes back to the main screen
        AlarmManager alarms = (AlarmManager) web.getSystemService(Context.ALARM_SERVICE);
        // The alarm count before the thank-you page, so the check below sees only alarms it added.
        int scheduled = shadowOf(alarms).getScheduledAlarms().size();
        // Page events are raised by calling the web view client directly.
        page.getWebViewClient().onPageFinished(view, "https://app.vendor.example/static/app/index.html#/thankYou");
        assertTrue(PrefsUtil.getBooleanPref(web, "com.zalvino.nobelapp.pref_has_made_order", false));
        assertTrue(shadowOf(alarms).getScheduledAlarms().size() > scheduled);
        // Navigating to the shop's home is intercepted and turned into a start of the main screen.
        page.getWebViewClient().shouldOverrideUrlLoading(view, "https://app.vendor.example/static/app/index.html#/home");
        Intent home = shadowOf(web).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());

        // the balance the app asks for (BalanceRequest) grows only once the test marks the order paid
        MainActivity main = open(MainActivity.class, home);
        // Calls recorded so far; only later calls are searched for the balance request.
        int asked = NobelServer.get().calls().size();
        ApiRequests.getInstance().syncNobelProduct();
        await(() -> NobelServer.get().calls().subList(asked, NobelServer.get().calls().size()).contains("get /webservice-8.0/balance"));
        // The balance shows a comma as decimal separator and stays at 12,50 while the order is
        // unpaid.
        await(() -> screen(main).contains("$12,50"));
        // Marks the order from the loaded address paid with 10, so the next sync must show 12.50 +
        // 10 = 22.50.
        CreditRoutes.get().payCredit(address, new BigDecimal("10"));
        ApiRequests.getInstance().syncNobelProduct();
        await(() -> screen(main).contains("$22,50"));
    }

    /** Without a linked account the deals open by login; two paid deals of one name show as its history. */
    @Test
    public void dealsWithoutLinkedAccountOpenByLoginAndABundleBoughtTwiceShowsItsHistory() throws Exception {
        logIn(PHONE, "4321");
        AddCreditActivity credit = addCredit();
        credit.findViewById(R.id.add_credit_famous_layout).performClick();
        await(() -> shadowOf(credit).peekNextStartedActivity() != null);
        String address = shadowOf(credit).getNextStartedActivity().getStringExtra("EXTRA_URL");
        // Without a linked account, the deals URL carries the app's user number and password
        // instead of a token.
        assertTrue(address, address.contains("#/searchDeals?nobelappuser=") && address.contains("14155550123&nobelapppassword="));

        // Two paid deals with the same name, country and amount; the history screen must list them
        // as two rows.
        CreditRoutes.get().payDeal(address, "Mexico 300", "MX", 300);
        CreditRoutes.get().payDeal(address, "Mexico 300", "MX", 300);
        boolean[] synced = {false};
        // Forces a full data refresh; the callback flag marks its end before the credit screen is
        // rebuilt to show the deal.
        ApiRequests.getInstance().refreshDataWithCallback(null, true, response -> synced[0] = true, null);
        await(() -> synced[0]);
        AddCreditActivity again = Robolectric.buildActivity(AddCreditActivity.class).setup().get();
        await(() -> screen(again).contains("Mexico 300"));
        again.findViewById(R.id.row_add_credit_bundle_layout).performClick();
        AddCreditBundleHistoryActivity history = open(AddCreditBundleHistoryActivity.class, shadowOf(again).getNextStartedActivity());
        ListView rows = history.findViewById(R.id.add_credit_bundle_details_listview);
        // Robolectric's ListView creates no row views until populateItems, so without it the rows'
        // text would be missing from the screen.
        shadowOf(rows).populateItems();
        assertEquals(2, rows.getCount());
        assertTrue(screen(history), screen(history).contains("Mexico 300"));
    }

    /** A country picked, a number typed (or taken from the chooser), the invalid-number warning, then the top-up address. */
    @Test
    public void topUpPicksTheCountryWarnsOfAnInvalidNumberAndBuildsTheTopUpAddress() {
        logIn(PHONE, "4321");
        TopUpActivity topUp = open(TopUpActivity.class, fromDrawer(R.id.drawer_topup));
        topUp.findViewById(R.id.topup_country_picker_button).performClick();
        // Picking a country fills both the number field and the prefix label with its dialling
        // code, +52.
        pickRow(topUp.findViewById(R.id.fragment_country_picker_listview), "Mexico");
        TextView number = topUp.findViewById(R.id.topup_phone_number_edittext);
        assertEquals("+52", number.getText().toString());
        assertEquals("+52", ((TextView) topUp.findViewById(R.id.topup_phone_prefix)).getText().toString());

        // nothing to send for an empty number; a number without its country code is refused
        number.setText("");
        assertFalse(topUp.findViewById(R.id.topup_phone_continue_button).isEnabled());
        // The dialog asking for the country code is found through dialog() and dismissed before
        // the next step.
        number.setText("5512345678");
        topUp.findViewById(R.id.topup_phone_continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(dialog(topUp).getDialog().getWindow().getDecorView()).contains("Please add the country code"));
        dialog(topUp).dismiss();

        // a number picked in the contact chooser comes back under KEY_RESULT
        topUp.findViewById(R.id.topup_phone_contacts_button).performClick();
        Intent chooser = shadowOf(topUp).getNextStartedActivity();
        assertEquals(ContactEmailChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser's result is delivered by hand as an OK result; the field takes the number as
        // given.
        shadowOf(topUp).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("KEY_RESULT", "+52123"));
        assertEquals("+52123", number.getText().toString());
        topUp.findViewById(R.id.topup_phone_continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This warning belongs to the child fragment manager of the fragment tagged
        // TopUpPhoneFragment, which dialog() does not search.
        DialogFragment warning = (DialogFragment) topUp.getSupportFragmentManager().findFragmentByTag("TopUpPhoneFragment")
                .getChildFragmentManager().getFragments().get(0);
        assertTrue(texts(warning.getDialog().getWindow().getDecorView()).contains("This phone number is not valid."));
        // Confirming still continues: +52123 is sent as phonenumber=52123 without the plus, with
        // countryiso=MX from the picked country.
        warning.getDialog().findViewById(R.id.dialog_multiple_sms_warning_positive_button).performClick();
        String confirmed = shadowOf(topUp).getNextStartedActivity().getStringExtra("EXTRA_URL");
        assertTrue(confirmed, confirmed.contains("#/chooseTopup?token=%s&countryiso=MX&phonenumber=52123&"));

        // A number with spaces starts the top-up without confirmation, sent as 525512345678 with
        // plus and spaces removed, together with the balance 12.50.
        number.setText("+52 55 1234 5678");
        topUp.findViewById(R.id.topup_phone_continue_button).performClick();
        String address = shadowOf(topUp).getNextStartedActivity().getStringExtra("EXTRA_URL");
        assertTrue(address, address.contains("#/chooseTopup?token=%s&countryiso=MX&phonenumber=525512345678&creditballance=12.50&"));
    }

    /** Turned on with a threshold picked, saved on the server, shown again from the server's account. */
    @Test
    public void autorechargeIsSavedOnTheServerAndShownAgainOnReopening() {
        // link returns the identifier that the saved auto-recharge must point to.
        String nc = account.link("NC", "ann@example.com", "USD");
        logIn(PHONE, "4321");
        AutorechargeActivity screen = open(AutorechargeActivity.class, fromDrawer(R.id.drawer_autorecharge));
        await(() -> screen(screen).contains("ann@example.com"));
        assertTrue(screen(screen).contains("$10") && screen(screen).contains("$20"));
        // Switching on and picking 20 from the threshold dialog must leave save enabled.
        tap(screen.findViewById(R.id.autorecharge_switch));
        screen.findViewById(R.id.autorecharge_treshhold_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pickRow(dialog(screen).getDialog().findViewById(R.id.autorecharge_picker_listview), "20");
        View save = screen.findViewById(R.id.autorecharge_save_btn);
        assertTrue(save.isEnabled());
        save.performClick();
        // Saving is asynchronous; the server's call log shows when the update request arrives.
        await(() -> NobelServer.get().calls().contains("update /webservice-8.0/autorecharge"));

        // the app forgets its copy; a full account fetch brings the server's back
        NobelAppManager.getInstance().getAccountRepository().getDatabase().clearAutorecharge();
        // The stored ETag goes together with the local copy, so the refresh cannot lean on earlier
        // account state.
        PreferenceManager2.getInstance().remove("PREF_ACCOUNT_ETAG");
        boolean[] synced = {false};
        ApiRequests.getInstance().refreshDataWithCallback(null, true, response -> synced[0] = true, null);
        await(() -> synced[0] && NobelAppManager.getInstance().getAccountRepository().getDatabase().getAutorecharge() != null);
        // The destination must be the identifier returned by link.
        assertEquals(nc, NobelAppManager.getInstance().getAccountRepository().getDatabase().getAutorecharge().getDestination());
        AutorechargeActivity reopened = Robolectric.buildActivity(AutorechargeActivity.class).setup().get();
        TextView threshold = reopened.findViewById(R.id.autorecharge_treshhold_sum);
        // The switch is awaited until the fetched data turns it on; the threshold text must end
        // with 20.
        await(() -> ((SwitchCompat) reopened.findViewById(R.id.autorecharge_switch)).isChecked());
        assertTrue(threshold.getText().toString(), threshold.getText().toString().endsWith("20"));
    }

    /** Without a linked account auto-recharge stays off and says why. */
    @Test
    public void autorechargeWithoutLinkedAccountStaysOff() {
        logIn(PHONE, "4321");
        AutorechargeActivity screen = Robolectric.buildActivity(AutorechargeActivity.class).setup().get();
        await(() -> screen(screen).contains("$10"));
        SwitchCompat toggle = screen.findViewById(R.id.autorecharge_switch);
        // The tap is refused: the switch stays off, a dialog gives the reason, and no update
        // request reaches the server.
        tap(toggle);
        assertFalse(toggle.isChecked());
        assertTrue(texts(dialog(screen).getDialog().getWindow().getDecorView()).contains("only available for Nobel Connect"));
        assertFalse(NobelServer.get().calls().contains("update /webservice-8.0/autorecharge"));
    }

    /** A country's rates, from the regions held locally. */
    @Test
    public void ratesShowTheRegionsOfThePickedCountry() {
        logIn(PHONE, "4321");
        RatesActivity rates = open(RatesActivity.class, fromDrawer(R.id.drawer_rates));
        // The country list loads asynchronously and is awaited until it has rows.
        await(() -> ((ListView) rates.findViewById(R.id.fragment_country_picker_listview)).getCount() > 0);
        pickRow(rates.findViewById(R.id.fragment_country_picker_listview), "Mexico");
        ListView regions = rates.findViewById(R.id.frag_region_rates_listview);
        // populateItems creates the region rows, so Mexico Mobile at 3,00 appears in the screen
        // text.
        shadowOf(regions).populateItems();
        assertTrue(screen(rates), screen(rates).contains("Mexico Mobile") && screen(rates).contains("3,00"));
    }
}
