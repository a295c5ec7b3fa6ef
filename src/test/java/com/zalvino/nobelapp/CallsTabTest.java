/*
 * Tests the Calls tab of the main screen: the contacts list with its search and permission flow,
 * and the recent calls with call-back, the day view and long-press options. Helpers log an account
 * in on the in-process server, fill a fake address book, and find text, rows and dialog buttons by
 * walking the view tree, including dialogs held by child fragments. Screens a tap starts are
 * checked by the target and extras of the next intent, without being built. The server is reset
 * before each test, and tests that add a favourite or recents remove them at the end.
 */
package com.zalvino.nobelapp;

import static com.zalvino.nobelapp.StartTest.await;
import static com.zalvino.nobelapp.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.activities.CallActivity;
import com.zalvino.nobelapp.activities.CallIndividualHistoryActivity;
import com.zalvino.nobelapp.activities.ContactDetailsActivity;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.PhoneContacts;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.managers.ContactsRepository;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.util.PrefsUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The Calls tab: Recents and Contacts, the contact search, the contacts and the recent calls. */
@RunWith(RobolectricTestRunner.class)
public class CallsTabTest {

    /**
     * These strings are the stored numbers, spaces and dash included; the list texts and the call
     * screen's extra are compared against them as written.
     */
    static final String ANN = "+44 20 7123 4567";
    static final String BO = "+1 415-555-0199";

    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    @Before
    public void resetServer() {
        // Every test adds the same phone account, so the server is reset first.
        NobelServer.get().reset();
    }

    /** A logged-in account with this balance, the countries (which calls need) loaded; calls over mobile data need no reminder. */
    static ServerAccount signedIn(String balance) {
        ServerAccount account = NobelServer.get().addPhoneAccount(StartTest.PHONE, "4321");
        account.setBalance(new BigDecimal(balance));
        StartTest.logIn(StartTest.PHONE, "4321");
        StartTest.startProviders();
        // Set to true so calls skip the mobile data reminder dialog, which CallingTest instead
        // clicks through.
        PrefsUtil.putBooleanPref(RuntimeEnvironment.getApplication(), "PREF_MOBILE_DATA_USAGE_REMINDER", true);
        // A UK number is polled until it resolves to a country, which shows the country data has
        // loaded.
        await(() -> NobelAppManager.getInstance().getAccountRepository().getDatabase().getCountryByPhoneNo("+442071234567") != null);
        return account;
    }

    /** The phone's address book holds Ann and Bo; the app may read it and record calls, and has loaded it. */
    static void contacts() {
        // Ann gets an email as a third value; Bo has only a name and a number.
        PhoneContacts.register().add("Ann Lee", ANN, "ann@example.com").add("Bo Diaz", BO);
        // RECORD_AUDIO is granted too, so calls made from these tests pass the microphone check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO);
        ContactsRepository repository = NobelAppManager.getInstance().getAccountManager();
        // The timestamp is taken before the refresh, so the await needs a new load as well as a
        // count of two, not just a load that had already finished.
        long before = repository.getLastUpdateMillis();
        repository.refreshContacts();
        await(() -> repository.getLastUpdateMillis() != before && repository.getContactCount() == 2);
    }

    static MainActivity mainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Picks a drawer entry: the drawer opens, the entry is tapped, and the drawer's closing ends (as its frames would). */
    static void drawerEntry(MainActivity main, int entry) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        main.findViewById(entry).performClick();
        // The drawer closes without animation, then idling lets the entry's action run.
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's texts, dialogs included. */
    static String screen(FragmentActivity activity) {
        // Starts from the window's texts and appends each showing dialog's texts in fragment
        // order, so one check can match either.
        StringBuilder sb = new StringBuilder(texts(activity.getWindow().getDecorView()));
        for (DialogFragment dialog : dialogs(activity.getSupportFragmentManager().getFragments(), new ArrayList<>())) {
            sb.append(texts(dialog.getDialog().getWindow().getDecorView()));
        }
        return sb.toString();
    }

    /**
     * Collects each showing DialogFragment and recurses only into added fragments, because
     * getChildFragmentManager throws on a fragment that is not attached. The same list is filled
     * and returned, so callers pass a new one.
     */
    static List<DialogFragment> dialogs(List<Fragment> fragments, List<DialogFragment> found) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                found.add((DialogFragment) fragment);
            }
            if (fragment.isAdded()) dialogs(fragment.getChildFragmentManager().getFragments(), found);
        }
        return found;
    }

    /** Taps the button (or row) of an open dialog that shows this text. */
    static void tapInDialog(FragmentActivity activity, String text) {
        for (DialogFragment dialog : dialogs(activity.getSupportFragmentManager().getFragments(), new ArrayList<>())) {
            // Only shown, clickable views whose text matches exactly are taken, so a title that
            // reads like a button is skipped.
            View view = withText(dialog.getDialog().getWindow().getDecorView(), text, true);
            if (view != null) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No dialog shows " + text);
    }

    /**
     * Depth-first search in which the first match in child order wins. The text must equal the
     * TextView's whole text, and isShown also requires every ancestor to be visible. Buttons
     * extend TextView, so they are found too.
     */
    static View withText(View view, String text, boolean clickable) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()
                && (view.isClickable() || !clickable)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text, clickable);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a list that shows this text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text, false) != null) return list.getChildAt(i);
        }
        throw new AssertionError("No row shows " + text + " in " + texts(list));
    }

    /**
     * When nothing was started the null intent compares as a null class name, so the method fails
     * with an assertion rather than a NullPointerException.
     */
    static Intent next(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /**
     * The search item shows only on the Contacts segment; a query matches names and numbers, and
     * switching segments closes the search.
     */
    @Test
    public void theToolbarSearchFiltersTheContacts() {
        signedIn("5");
        contacts();
        MainActivity main = mainScreen();
        Toolbar toolbar = main.findViewById(R.id.app_tool_bar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_call_search).isVisible());

        main.findViewById(R.id.call_segmented_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().findItem(R.id.menu_call_search).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_call_search, 0);
        assertTrue(main.isSearchActive());
        RecyclerView list = main.findViewById(R.id.recycler_view);
        ((EditText) main.findViewById(R.id.search_edit)).setText("bo");
        // Filtering is asynchronous, so the list is polled until both the match and the exclusion
        // hold.
        await(() -> texts(list).contains("Bo Diaz") && !texts(list).contains("Ann Lee"));
        // a number matches too
        ((EditText) main.findViewById(R.id.search_edit)).setText("2071");
        // "2071" occurs in Ann's number only once the spaces are ignored: +44 20 7123 4567 gives
        // the digits 442071234567.
        await(() -> texts(list).contains("Ann Lee") && !texts(list).contains("Bo Diaz"));
        ((EditText) main.findViewById(R.id.search_edit)).setText("zz");
        // A query with no match shows the no-results label in the contacts' empty view.
        await(() -> texts(main.findViewById(R.id.empty_view_contacts_layout)).contains(main.getString(R.string.contacts_frag_no_search_result_label)));

        // back to recents: the search closes
        main.findViewById(R.id.call_segmented_recents).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isSearchActive());
    }

    @Test
    public void contactsAskForThePermissionThenCallAFavouriteAndOpenARow() {
        signedIn("5");
        PhoneContacts.register().add("Ann Lee", ANN).add("Bo Diaz", BO);
        NobelAppManager.getInstance().getAccountManager().refreshContacts();
        // Both contact permissions are refused before the main screen is built, so the Contacts
        // segment opens on its no-permission layout.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.call_segmented_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View noPermission = main.findViewById(R.id.permission_contacts_layout);
        assertEquals(View.VISIBLE, noPermission.getVisibility());

        // the app explains, then asks; a refusal leaves the prompt to allow it in the settings
        assertTrue(screen(main).contains(main.getString(R.string.permission_contacts_ask)));
        // Tapping Continue in the explanation dialog leads to the permission request that is read
        // back below.
        tapInDialog(main, main.getString(R.string.btn_continue));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.WRITE_CONTACTS));
        // One denial for each of the two contact permissions the request holds.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, noPermission.getVisibility());
        // After a refusal, the prompt points to the system settings instead of asking again.
        assertTrue(screen(main).contains(main.getString(R.string.permission_contacts_settings)));

        // allowed in the settings: back on the screen, the contacts are listed, a favourite with its number first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO);
        controller.pause().stop().restart().start().resume();
        // Added after resume; the list is then polled until its first lines are the favourites
        // header, Bo's name and Bo's number.
        NobelAppManager.getInstance().getAccountManager().addFavorite(BO);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        await(() -> texts(list).startsWith(main.getString(R.string.contacts_favorites) + "\nBo Diaz\n" + BO));
        assertEquals(View.GONE, noPermission.getVisibility());
        assertTrue(texts(list).contains("Ann Lee"));

        // the favourite's call button calls its number
        row(list, "Bo Diaz").findViewById(R.id.row_frag_contacts_item_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The call screen receives Bo's number exactly as stored, spaces and dash included.
        assertEquals(BO, next(main, CallActivity.class).getStringExtra("CONTACT_PHONE_NUMBER_KEY"));

        // a row opens the contact's details
        row(list, "Ann Lee").performClick();
        // The contact is passed whole as a Parcelable, and its phones list holds only Ann's one
        // number.
        Contact contact = next(main, ContactDetailsActivity.class).getParcelableExtra("CONTACT_ID_KEY");
        assertEquals(List.of(ANN), contact.getPhones());
        // Removed so the favourite does not carry into later tests.
        NobelAppManager.getInstance().getAccountManager().removeFavorite(BO);
    }

    @Test
    public void recentsCallBackOpenTheDayAndOfferOptions() {
        signedIn("5");
        contacts();
        long now = System.currentTimeMillis();
        // Two calls to Ann a minute apart are grouped into one row marked (2); the third number
        // has no contact and is shown as the number itself.
        NobelAppManager.getInstance().getAccountRepository().addCallHistoryEntry("r1", -1, ANN, now - 60000);
        NobelAppManager.getInstance().getAccountRepository().addCallHistoryEntry("r2", -1, ANN, now);
        NobelAppManager.getInstance().getAccountRepository().addCallHistoryEntry("r3", -1, "+49 30 1234567", now - 120000);
        MainActivity main = mainScreen();
        RecyclerView list = main.findViewById(R.id.call_history_listview);
        await(() -> texts(list).contains("Ann Lee") && texts(list).contains("+49 30 1234567"));
        assertTrue(texts(row(list, "Ann Lee")).contains("(2)"));

        // a tap calls back
        row(list, "Ann Lee").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ANN, next(main, CallActivity.class).getStringExtra("CONTACT_PHONE_NUMBER_KEY"));

        // the hour opens that day's calls to the number
        row(list, "Ann Lee").findViewById(R.id.row_frag_recents_right_layout).performClick();
        CallHistoryEntry entry = next(main, CallIndividualHistoryActivity.class).getParcelableExtra("extraHistoryEntry");
        assertEquals(ANN, entry.getPhoneNumber());
        assertEquals(2, entry.getTimesCalled());

        // a long press offers the options: send an SMS, delete
        row(list, "+49 30 1234567").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main).contains(main.getString(R.string.recents_option_add_contact)));
        tapInDialog(main, main.getString(R.string.recents_option_send_message));
        assertEquals("+49 30 1234567", next(main, SMSActivity.class).getStringExtra("EXTRA_CHOSEN_PHONE_NO"));
        // The long press is repeated to reach the delete option.
        row(list, "+49 30 1234567").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapInDialog(main, main.getString(R.string.recents_option_delete));
        await(() -> !texts(list).contains("+49 30 1234567"));
        assertTrue(texts(list).contains("Ann Lee"));
        // Clears Ann's recents for the day the entry was grouped under, so they do not carry into
        // later tests.
        NobelAppManager.getInstance().getAccountRepository().deleteRecents(ANN, entry.getDayStamp());
    }
}
