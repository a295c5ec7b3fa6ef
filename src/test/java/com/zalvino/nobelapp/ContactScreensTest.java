/*
 * Drives the contact screens under Robolectric against a local test server. Each test signs in
 * through shared helpers, opens a screen from the main screen or from its own intent, taps views,
 * and checks three things: the intents the screen starts, the result it returns, and the favourite
 * or call-history state held by the app's managers. The server starts once for the class and is
 * reset before every test, so no test depends on another's leftovers. Each next screen is built
 * from the intent the previous one recorded, because Robolectric records a start instead of
 * launching it.
 */
package com.zalvino.nobelapp;

import static com.zalvino.nobelapp.CallsTabTest.ANN;
import static com.zalvino.nobelapp.CallsTabTest.BO;
import static com.zalvino.nobelapp.CallsTabTest.contacts;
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
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.activities.CallActivity;
import com.zalvino.nobelapp.activities.CallIndividualHistoryActivity;
import com.zalvino.nobelapp.activities.ContactDetailsActivity;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.TopUpActivity;
import com.zalvino.nobelapp.activities.WebViewActivity;
import com.zalvino.nobelapp.activities.WizardSignInActivity;
import com.zalvino.nobelapp.activities.settings.ContactEmailChooserActivity;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.managers.ContactsRepository;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.Email;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A contact's details, the contact / e-mail chooser, one number's calls of a day, the web call history. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {

    /**
     * Runs once for the class; every test then reaches the same instance through
     * NobelServer.get().
     */
    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    /**
     * Clears what the previous test left on the server, before each test.
     */
    @Before
    public void resetServer() {
        NobelServer.get().reset();
    }

    @Test
    public void contactDetailsCallTextFavouriteEditAndInvite() {
        // The row and number lookups below depend on the signed-in session and the contacts these
        // shared helpers prepare.
        signedIn("5");
        contacts();
        MainActivity main = mainScreen();
        row(main.findViewById(R.id.recycler_view), "Ann Lee").performClick();
        // The row tap only records the start, so the details screen is built from that intent;
        // idling lets posted work finish before the screen's text is read.
        ContactDetailsActivity details = Robolectric.buildActivity(ContactDetailsActivity.class,
                next(main, ContactDetailsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The name is expected as a line of its own in the screen's text.
        assertTrue(texts(details.getWindow().getDecorView()).contains("Ann Lee\n"));
        RecyclerView numbers = details.findViewById(R.id.contact_details_phones_list);

        // Each number row has its own call and text buttons; the looper is idled after the call
        // tap before the started call screen is looked up.
        row(numbers, ANN).findViewById(R.id.row_details_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ANN, next(details, CallActivity.class).getStringExtra("CONTACT_PHONE_NUMBER_KEY"));

        row(numbers, ANN).findViewById(R.id.row_details_sms).performClick();
        Intent sms = next(details, SMSActivity.class);
        assertEquals(ANN, sms.getStringExtra("EXTRA_CHOSEN_PHONE_NO"));
        // The text screen receives both the chosen number and the whole contact as a parcelable.
        assertEquals("Ann Lee", sms.<Contact>getParcelableExtra("EXTRA_CONTACT").getNameToShow());

        // the star makes the only number a favourite, and takes it away again
        ContactsRepository repository = NobelAppManager.getInstance().getAccountManager();
        // The favourite state is read straight from the repository rather than the screen, and the
        // second tap leaves no favourite behind for later steps.
        details.findViewById(R.id.contact_details_favourite).performClick();
        assertTrue(repository.isFavoriteNumber(ANN));
        details.findViewById(R.id.contact_details_favourite).performClick();
        assertFalse(repository.isFavoriteNumber(ANN));

        details.findViewById(R.id.contact_details_edit).performClick();
        // Editing is an implicit ACTION_EDIT intent whose data is the contact's URI as held by the
        // repository.
        Intent edit = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(repository.findContactByPhone(ANN).getContactUri(), edit.getData());

        // no linked calling account to invite with: the link wizard is offered
        details.findViewById(R.id.contact_details_invite).performClick();
        // The no-account message appears only after asynchronous work, so the test waits for it
        // before tapping the link option in the dialog.
        await(() -> screen(details).contains(details.getString(R.string.invite_friend_no_account)));
        tapInDialog(details, details.getString(R.string.invite_friend_link_account));
        next(details, WizardSignInActivity.class);
    }

    @Test
    public void theChooserReturnsAContactsNumberOrAnEmail() {
        signedIn("5");
        contacts();
        // Built straight from the chooser's own intent; with this code it lists phone numbers, two
        // rows before any filtering.
        ContactEmailChooserActivity numbers = Robolectric.buildActivity(ContactEmailChooserActivity.class,
                ContactEmailChooserActivity.createIntent(RuntimeEnvironment.getApplication(), 72220)).setup().get();
        ListView list = numbers.findViewById(R.id.activity_free_credit_chooser_listview);
        assertEquals(2, list.getAdapter().getCount());
        ((EditText) numbers.findViewById(R.id.search_edit)).setText("bo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The chosen number goes back as an OK result under KEY_RESULT, and the chooser finishes
        // itself.
        assertEquals(Activity.RESULT_OK, shadowOf(numbers).getResultCode());
        assertEquals(BO, shadowOf(numbers).getResultIntent().getStringExtra("KEY_RESULT"));
        assertTrue(numbers.isFinishing());

        ContactEmailChooserActivity emails = Robolectric.buildActivity(ContactEmailChooserActivity.class,
                ContactEmailChooserActivity.createIntent(RuntimeEnvironment.getApplication(), 72221)).setup().get();
        ListView emailList = emails.findViewById(R.id.activity_free_credit_chooser_listview);
        // With the other code the e-mail adapter is set later, so the wait checks for null before
        // counting the single row.
        await(() -> emailList.getAdapter() != null && emailList.getAdapter().getCount() == 1);
        emailList.performItemClick(emailList.getAdapter().getView(0, null, emailList), 0, 0);
        // E-mail mode returns an Email parcelable under a different key, carrying the address and
        // the contact's display name.
        Email chosen = shadowOf(emails).getResultIntent().getParcelableExtra("extra_chosen_emails");
        assertEquals("ann@example.com", chosen.getEmail());
        assertEquals("Ann Lee", chosen.getNameToShow());
    }

    @Test
    public void aDaysCallsToANumberCallTextTopUpFavouriteAndDelete() {
        signedIn("5");
        contacts();
        // Two calls to ANN on one day: 75 seconds a minute ago, expected as 1 min 15 sec, and one
        // with -1 now, expected as 0 sec.
        long now = System.currentTimeMillis();
        NobelAppManager.getInstance().getAccountRepository().addCallHistoryEntry("d1", 75, ANN, now - 60000);
        NobelAppManager.getInstance().getAccountRepository().addCallHistoryEntry("d2", -1, ANN, now);
        MainActivity main = mainScreen();
        RecyclerView recents = main.findViewById(R.id.call_history_listview);
        // The recents list fills asynchronously, so the row is looked up only after the name
        // appears.
        await(() -> texts(recents).contains("Ann Lee"));
        row(recents, "Ann Lee").findViewById(R.id.row_frag_recents_right_layout).performClick();
        CallIndividualHistoryActivity day = Robolectric.buildActivity(CallIndividualHistoryActivity.class,
                next(main, CallIndividualHistoryActivity.class)).setup().get();
        await(() -> texts(day.getWindow().getDecorView()).contains("1 min 15 sec") && texts(day.getWindow().getDecorView()).contains("0 sec"));
        // The screen text must begin with the edit label, the name, then the number, each on its
        // own line.
        assertTrue(texts(day.getWindow().getDecorView()).startsWith("\n" + day.getString(R.string.gen_edit) + "\nAnn Lee\n" + ANN));

        day.findViewById(R.id.activity_call_individual_history_phone_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ANN, next(day, CallActivity.class).getStringExtra("CONTACT_PHONE_NUMBER_KEY"));
        day.findViewById(R.id.activity_call_individual_history_msg).performClick();
        assertEquals(ANN, next(day, SMSActivity.class).getStringExtra("EXTRA_CHOSEN_PHONE_NO"));
        day.findViewById(R.id.activity_call_individual_history_topup).performClick();
        // The top-up screen gets the number under COMES_FROM_RECENTS_LONG_CLICK.
        assertEquals(ANN, next(day, TopUpActivity.class).getStringExtra("COMES_FROM_RECENTS_LONG_CLICK"));

        day.findViewById(R.id.activity_call_individual_history_favourite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NobelAppManager.getInstance().getAccountManager().isFavoriteNumber(ANN));
        // While the number is a favourite the button's label offers removal, so both label and
        // repository are checked.
        assertTrue(texts(day.getWindow().getDecorView()).contains(day.getString(R.string.remove_from_fav)));
        day.findViewById(R.id.activity_call_individual_history_favourite).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(NobelAppManager.getInstance().getAccountManager().isFavoriteNumber(ANN));

        // delete: after the confirmation the day's calls to the number are gone and the screen closes
        day.findViewById(R.id.activity_call_individual_history_delete).performClick();
        // Idling shows the confirmation; the calls are removed and the screen finishes only after
        // OK.
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(day, day.getString(R.string.gen_ok));
        assertTrue(day.isFinishing());
        // Searches the whole remaining history, so any leftover call to ANN fails the test.
        assertTrue(NobelAppManager.getInstance().getAccountRepository().getCallHistory().stream()
                .noneMatch(call -> ANN.equals(call.getPhoneNumber())));
    }

    @Test
    public void theDrawerOpensTheWebCallHistoryWithTheSessionsToken() {
        signedIn("5");
        MainActivity main = mainScreen();
        CallsTabTest.drawerEntry(main, R.id.drawer_call_history);
        Intent web = next(main, WebViewActivity.class);
        String url = web.getStringExtra("EXTRA_URL");
        // The URL must carry the token CredentialStore holds now, followed by further parameters
        // after the ampersand.
        assertTrue(url, url.startsWith("https://app.vendor.example/static/app/index.html#/callHistory?token="
                + CredentialStore.getInstance().getToken() + "&"));
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The built screen must load exactly the URL from its intent into its web view.
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.call_history_webview)).getLastLoadedUrl());
    }
}
