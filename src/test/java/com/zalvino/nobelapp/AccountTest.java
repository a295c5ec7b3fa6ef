/*
 * Drives the account screens opened from the drawer under Robolectric against the NobelServer test
 * host. Helpers shared with StartTest, CreditTest and OnboardingTest log in, open screens, type,
 * tap dialogs and wait. Each test seeds server accounts and logs in, then taps through a screen.
 * It waits with await until the expected text shows, then checks the screen, the server's state or
 * the calls the server recorded. The server is started once for the class and reset before each
 * test, so no accounts or recorded calls carry over.
 */
package com.zalvino.nobelapp;

import static com.zalvino.nobelapp.CreditTest.fromDrawer;
import static com.zalvino.nobelapp.CreditTest.open;
import static com.zalvino.nobelapp.OnboardingTest.dialog;
import static com.zalvino.nobelapp.OnboardingTest.open;
import static com.zalvino.nobelapp.OnboardingTest.tapDialog;
import static com.zalvino.nobelapp.OnboardingTest.type;
import static com.zalvino.nobelapp.StartTest.PHONE;
import static com.zalvino.nobelapp.StartTest.await;
import static com.zalvino.nobelapp.StartTest.logIn;
import static com.zalvino.nobelapp.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalvino.nobelapp.activities.MyAccountActivity;
import com.zalvino.nobelapp.activities.WizardSignInActivity;
import com.zalvino.nobelapp.activities.settings.FreeCreditAccountChooserActivity;
import com.zalvino.nobelapp.activities.settings.FreeCreditInviteActivity;
import com.zalvino.nobelapp.activities.settings.LinkedAccountsActivity;
import com.zalvino.nobelapp.host.AccountRoutes;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.OnboardingRoutes;
import com.zalvino.nobelapp.host.ServerAccount;

import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account screens from the drawer: my account, linked accounts, linking one, inviting a friend. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    @Before
    public void resetServer() {
        NobelServer.get().reset();
        // Providers are started after the reset, so they work against the fresh server.
        StartTest.startProviders();
    }

    private static String screen(Activity activity) {
        // Gathers the window's visible text with texts; the assertions search it by substring.
        return texts(activity.getWindow().getDecorView());
    }

    private static void tap(Activity activity, int id) {
        // After the click, the main looper is drained so posted work has run; server answers may
        // still need await.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myAccountShowsTheServersBillingDetailsAndChangesThePassword() {
        ServerAccount account = NobelServer.get().addEmailAccount("ana@example.com", "secret", "US");
        logIn("ana@example.com", "secret");
        // Name and billing address change on the server after login, so the screen can only show
        // them by fetching them when it opens.
        account.setName("Ana", "Smith");
        JsonObject address = new JsonObject();
        address.addProperty("address_line", "1 Main St");
        address.addProperty("city", "Springfield");
        account.updateBillingInfo(address);

        MyAccountActivity myAccount = open(MyAccountActivity.class, fromDrawer(R.id.drawer_my_account));
        // Waits for the name to arrive; the address is then on the screen as line and city joined
        // by a comma.
        await(() -> screen(myAccount).contains("Ana Smith"));
        assertTrue(screen(myAccount).contains("1 Main St, Springfield"));
        tap(myAccount, R.id.my_account_change);
        // The confirmation dialog's positive button sends the password change; success is the
        // check-your-email text in the next dialog.
        tapDialog(myAccount, R.id.dialog_multiple_sms_warning_positive_button);
        await(() -> dialog(myAccount) != null && texts(dialog(myAccount)).contains(myAccount.getString(R.string.check_your_email)));
    }

    @Test
    public void anAccountIsLinkedWithTheBrandsPasswordOnly() {
        NobelServer.get().addPhoneAccount(PHONE, "4321");
        // The account to link exists at brand NC with its password; a wrong password is tried
        // first.
        OnboardingRoutes.get().addBrandAccount("NC", "ann@example.com", "Secret12", false);
        logIn(PHONE, "4321");
        LinkedAccountsActivity accounts = open(LinkedAccountsActivity.class, fromDrawer(R.id.drawer_add_account));
        tap(accounts, R.id.activity_accounts_add_button);
        WizardSignInActivity wizard = open(accounts, WizardSignInActivity.class);
        type(wizard, R.id.wizard_sign_in_username_edittext, "ann@example.com");
        type(wizard, R.id.wizard_sign_in_password_edittext, "Wrong");
        tap(wizard, R.id.wizard_sign_in_link_button);
        await(() -> dialog(wizard) != null);
        // A refusal shows the wrong-credentials text in a dialog; button1 closes it so the wizard
        // can be used again.
        assertTrue(texts(dialog(wizard)).contains("The username or password of this account is wrong"));
        tapDialog(wizard, android.R.id.button1);

        // Only the password is retyped, and the username keeps its value.
        type(wizard, R.id.wizard_sign_in_password_edittext, "Secret12");
        tap(wizard, R.id.wizard_sign_in_link_button);
        // A successful link opens the linked accounts list, which must show the new account.
        LinkedAccountsActivity linked = open(wizard, LinkedAccountsActivity.class);
        await(() -> screen(linked).contains("ann@example.com"));
    }

    @Test
    public void anUnlinkedAccountLeavesTheServerAndTheList() {
        ServerAccount account = NobelServer.get().addPhoneAccount(PHONE, "4321");
        // The link is made on the server before login, so the list loads it when it opens.
        account.link("NC", "ann@example.com", "USD");
        logIn(PHONE, "4321");
        LinkedAccountsActivity accounts = open(LinkedAccountsActivity.class, fromDrawer(R.id.drawer_add_account));
        await(() -> screen(accounts).contains("ann@example.com"));
        tap(accounts, R.id.activity_accounts_remove_button);
        ListView list = accounts.findViewById(R.id.activity_accounts_listview);
        // The delete button is clicked on a row view the adapter builds for position 0, not on one
        // laid out in the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.row_account_item_delete_button).performClick();
        tapDialog(accounts, R.id.dialog_multiple_sms_warning_positive_button);
        await(() -> screen(accounts).contains(accounts.getString(R.string.linked_accounts_empty)));
        // Both calls must be recorded, with auto-recharge off strictly before the delete.
        List<String> calls = NobelServer.get().calls(); // auto-recharge off first, then the link removed
        int autorechargeOff = calls.indexOf("update /webservice-8.0/autorecharge");
        // indexOf gives -1 for a missing call: a missing update fails the >= 0 check, and a
        // missing delete makes the order check fail, since no index is below -1.
        assertTrue(autorechargeOff >= 0 && autorechargeOff < calls.indexOf("delete /webservice-8.0/link"));
        // The link must be gone from the server's account, not just from the list.
        assertNull(account.findLink("NC", "ann@example.com"));
    }

    @Test
    public void aFriendIsInvitedOnceAndAnEmptyAddressIsRefused() {
        ServerAccount account = NobelServer.get().addPhoneAccount(PHONE, "4321");
        account.link("NC", "ann@example.com", "USD");
        logIn(PHONE, "4321");
        FreeCreditAccountChooserActivity chooser = open(FreeCreditAccountChooserActivity.class, fromDrawer(R.id.drawer_free_credit));
        ListView list = chooser.findViewById(R.id.activity_free_credit_accounts_listview);
        // Waits for the single linked account to load before clicking it.
        await(() -> list.getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        FreeCreditInviteActivity invite = open(chooser, FreeCreditInviteActivity.class);

        tap(invite, R.id.free_credit_invite_send_button);
        // An empty address is refused at once, with no await, using the empty-email text.
        assertTrue(texts(dialog(invite)).contains(invite.getString(R.string.free_credit_email_empty)));
        tapDialog(invite, android.R.id.button1);
        type(invite, R.id.activity_free_credit_invite_to_edittext, "bob@example.com");
        tap(invite, R.id.free_credit_invite_send_button);
        // A valid address gets the sent confirmation from the server's answer.
        await(() -> dialog(invite) != null && texts(dialog(invite)).contains("Invitation sent!"));
        tapDialog(invite, android.R.id.button1);
        tap(invite, R.id.free_credit_invite_send_button);
        // Sending again to the same address gives the already-sent text.
        await(() -> dialog(invite) != null && texts(dialog(invite)).contains(invite.getString(R.string.free_invite_already_sent)));
        tapDialog(invite, android.R.id.button1);
        // The server recorded only this address as invited; the empty send added nothing.
        assertEquals(Set.of("bob@example.com"), AccountRoutes.get().invited());
    }
}
