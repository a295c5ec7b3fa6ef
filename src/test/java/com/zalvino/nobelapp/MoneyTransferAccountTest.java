/*
 * Robolectric tests that drive the money-transfer account screens for a customer logged in by
 * phone and PIN, against NobelServer and its onboarding and remittance routes. Each test starts
 * from a reset server with one phone account logged in. It then seeds accounts through the route
 * objects or through ApiRequests calls, whose callbacks set a flag that await polls. Screens are
 * built with Robolectric and tapped, and each test reads the intent a screen starts, so the
 * assertions check which activity opens next, the texts shown, what CredentialStore holds and
 * whether the server account was upgraded. Typing, dialogs, opening a started screen and waiting
 * come from helpers in OnboardingTest and StartTest.
 */
package com.zalvino.nobelapp;

import static com.zalvino.nobelapp.OnboardingTest.dialog;
import static com.zalvino.nobelapp.OnboardingTest.open;
import static com.zalvino.nobelapp.OnboardingTest.tapDialog;
import static com.zalvino.nobelapp.OnboardingTest.type;
import static com.zalvino.nobelapp.StartTest.await;
import static com.zalvino.nobelapp.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialFragment;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.OnboardingRoutes;
import com.zalvino.nobelapp.host.RemittanceRoutes;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.onboarding.activities.AccountMergerActivity;
import com.zalvino.nobelapp.onboarding.activities.ChooseAccountActivity;
import com.zalvino.nobelapp.onboarding.activities.EnterPasswordActivity;
import com.zalvino.nobelapp.onboarding.activities.TransferPaymentDetailsActivity;
import com.zalvino.nobelapp.onboarding.activities.UserLoginActivity;
import com.zalvino.nobelapp.onboarding.activities.UserSignupActivity;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.SignUpRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A phone customer's money-transfer account: the new or returning customer cases, sign-up, login,
 * account choice and merge, password confirmation, payment details and linking, password reset.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferAccountTest {

    /**
     * Number of the phone account that setup creates and logs in. The tests that return to this
     * customer after another call log in with it again.
     */
    static final String PHONE = "14155550123";

    /**
     * Server-side record of that phone account, set fresh before each test, so isUpgraded can be
     * checked after a flow ends.
     */
    private ServerAccount phone;

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class; the per-test reset below clears its state instead of
        // restarting it.
        NobelServer.start();
    }

    @Before
    public void logInAsAPhoneCustomer() {
        // The reset comes first, so accounts and links added by an earlier test are gone before
        // this test's account is added.
        NobelServer.get().reset();
        StartTest.startProviders();
        // The account must exist on the server before the login on the next line can succeed with
        // its PIN.
        phone = NobelServer.get().addPhoneAccount(PHONE, "4321");
        StartTest.logIn(PHONE, "4321");
    }

    @Test
    public void eachCustomerCaseOpensItsScreen() {
        // a phone customer without an e-mail account: "Do you already have one?" yes = login, no = sign-up
        assertEquals(20041, NobelAppApplication.getUpgradeStatus());
        // Each pair of calls builds a fresh tutorial for one key, taps one of its two buttons and
        // compares the class name of the screen it starts. The next three lines repeat this for
        // other keys and buttons.
        assertEquals(UserLoginActivity.class.getName(), next(tutorial(859), R.id.tutorial_page_right_button));
        assertEquals(UserSignupActivity.class.getName(), next(tutorial(859), R.id.tutorial_page_left_button));
        assertEquals(UserSignupActivity.class.getName(), next(tutorial(866), R.id.tutorial_page_right_button));
        // a returning customer with no linked account signs up
        assertEquals(UserSignupActivity.class.getName(), next(tutorial(858), R.id.tutorial_page_right_button));

        // upgraded (by the sign-up's upgrade call) and back by PIN: the Send money tab's tutorial asks for the password
        boolean[] done = {false};
        // The one-element array lets the lambda set a flag, since a lambda can only capture
        // effectively final locals; await then polls it until the response arrives.
        ApiRequests.getInstance().verifyCredentials(null, "ann@example.com", "Secret12", response -> done[0] = true, quiet());
        await(() -> done[0]);
        // Logging in again with the PIN after the call makes the app read the account anew. The
        // status asserted next differs from the one checked at the start of the test.
        StartTest.logIn(PHONE, "4321");
        assertEquals(20043, NobelAppApplication.getUpgradeStatus());
        // Once the status has changed, the Send money tab's onboarding intent carries a different
        // tutorial key from the ones tapped above.
        Intent intro = FinancialFragment.getOnboardingIntent(RuntimeEnvironment.getApplication());
        assertEquals(860, intro.getIntExtra("tutorialkey", 0));
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intro).setup().get();
        tutorial.findViewById(R.id.tutorial_page_right_button).performClick();
        EnterPasswordActivity password = open(tutorial, EnterPasswordActivity.class);
        assertTrue(texts(password.getWindow().getDecorView()).contains("Please log in with your Nobel account password."));

        // The server's refusal shows on the field; the toggle shows the password; the right one logs in
        refused(password);
        // The text is typed into the inner textview_main of the password field view, so that view
        // is the one whose input type is checked.
        EditText field = password.findViewById(R.id.enter_password_password_field).findViewById(R.id.textview_main);
        ((CheckBox) password.findViewById(R.id.checkbox)).setChecked(true);
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits. For example,
        // TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, masked, leaves just
        // the visible-password variation, so the class bits don't affect the comparison.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType() & InputType.TYPE_MASK_VARIATION);
        field.setText("Secret12");
        password.findViewById(R.id.enter_password_continue_btn).performClick();
        // The screen finishes only after the server accepts the password, so the result code and
        // stored username are read after the wait.
        await(password::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertEquals("ann@example.com", CredentialStore.getInstance().getUsername());
    }

    /** An upgraded customer's password, asked for by the wizard's tutorial, passes the onboarding: the wizard goes on to the sender. */
    @Test
    public void anUpgradedCustomersPasswordLetsTheWizardGoOn() {
        boolean[] done = {false};
        ApiRequests.getInstance().verifyCredentials(null, "ann@example.com", "Secret12", response -> done[0] = true, quiet());
        await(() -> done[0]);
        StartTest.logIn(PHONE, "4321");
        // Built after the re-login, so the main screen starts with the upgraded account's state.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StartTest.tapText(main.getWindow().getDecorView(), "Send money");
        // Runs the work posted by the tab switch before the bubble is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.financial_bubble_textview).performClick();
        StartTest.frames(main);
        SendMoneyActivity send = open(main, SendMoneyActivity.class);
        await(() -> texts(send.getWindow().getDecorView()).contains("Total to pay"));
        StartTest.tapText(send.getWindow().getDecorView(), "Continue");
        TutorialActivity tutorial = open(send, TutorialActivity.class);
        assertEquals(860, tutorial.getIntent().getIntExtra("tutorialkey", 0));
        tutorial.findViewById(R.id.tutorial_page_right_button).performClick();
        // Peeking leaves the intent in place for open() on the next line. The intent is kept so
        // the password screen's result can be handed back to the tutorial by hand, because
        // Robolectric does not deliver one activity's result to another by itself.
        Intent asked = shadowOf(tutorial).peekNextStartedActivityForResult().intent;
        EnterPasswordActivity password = open(tutorial, EnterPasswordActivity.class);
        type(password, R.id.enter_password_password_field, "Secret12");
        password.findViewById(R.id.enter_password_continue_btn).performClick();
        await(password::isFinishing);
        // Passes the password screen's result code to the tutorial as if it had returned; the
        // tutorial is expected to finish on it.
        shadowOf(tutorial).receiveResult(asked, shadowOf(password).getResultCode(), null);
        assertTrue(tutorial.isFinishing());

        // A second Continue on the same wizard now gets past the onboarding gate and reaches a
        // step that shows the sender's name fields.
        StartTest.tapText(send.getWindow().getDecorView(), "Continue");
        await(() -> texts(send.getWindow().getDecorView()).contains("Last name"));
    }

    @Test
    public void aPhoneCustomerSignsUpWithAnEmailAddress() {
        // Takes one address in the NC brand, so the sign-up with that address below is refused by
        // the server.
        OnboardingRoutes.get().addBrandAccount("NC", "taken@example.com", "Secret12", false);
        UserSignupActivity signup = Robolectric.buildActivity(UserSignupActivity.class).setup().get();
        // With both fields empty, the form shows both validation messages, checked on the next
        // lines.
        signup.findViewById(R.id.user_signup_btn).performClick();
        String refused = texts(signup.getWindow().getDecorView());
        assertTrue(refused.contains("Please enter a valid email address") && refused.contains("Please enter a valid password"));

        type(signup, R.id.user_signup_email_field, "taken@example.com");
        type(signup, R.id.user_signup_password_field, "Secret12");
        signup.findViewById(R.id.user_signup_btn).performClick();
        await(() -> texts(signup.getWindow().getDecorView()).contains("An account with this email already exists"));

        // Only the address is retyped; the password field keeps the value typed before.
        type(signup, R.id.user_signup_email_field, "ann@example.com");
        signup.findViewById(R.id.user_signup_btn).performClick();
        assertEquals(SendMoneyActivity.class.getName(), started(signup));
        assertTrue(PreferenceManager2.getInstance().getBoolean("PREF_IS_ONBOARDING_PASSED"));
        assertEquals("ann@example.com", CredentialStore.getInstance().getUsername());
        assertTrue(phone.isUpgraded());
    }

    @Test
    public void theLoginGoesWhereTheMatchingAccountsLead() {
        // Four brand accounts: one address held in two brands, one created with the last flag
        // true, and one that another user links before the login.
        OnboardingRoutes brands = OnboardingRoutes.get();
        brands.addBrandAccount("NC", "two@example.com", "Connect1", false);
        brands.addBrandAccount("EP", "two@example.com", "Earn1234", false);
        brands.addBrandAccount("NC", "card@example.com", "Connect1", true);
        brands.addBrandAccount("NC", "linked@example.com", "Connect1", false);
        // another customer linked that account before
        NobelServer.get().addPhoneAccount("14155550124", "1111");
        StartTest.logIn("14155550124", "1111");
        boolean[] linked = {false};
        ApiRequests.getInstance().saveAccount(null, "create", "NC", "linked@example.com", "Connect1", response -> linked[0] = true, quiet());
        await(() -> linked[0]);
        StartTest.logIn(PHONE, "4321");

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // An address with no account anywhere is refused on the login screen itself, with no
        // dialog.
        logIn(login, "nobody@example.com", "Whatever1");
        await(() -> texts(login.getWindow().getDecorView()).contains("The email or password is incorrect"));

        logIn(login, "linked@example.com", "Connect1");
        await(() -> dialog(login) != null);
        assertTrue(texts(dialog(login)).contains("already linked to another user"));
        // Closing the dialog with its negative button lets the next login run on the same screen.
        tapDialog(login, R.id.dialog_simple_negative_button);

        // The account created with the true flag leads to the payment details screen rather than
        // straight to the wizard.
        logIn(login, "card@example.com", "Connect1");
        assertEquals(TransferPaymentDetailsActivity.class.getName(), started(login));

        // A new login screen is used, because started() has already taken the screen the first one
        // opened. The address held in two brands then leads to the merger.
        UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        logIn(again, "two@example.com", "Connect1");
        assertEquals(AccountMergerActivity.class.getName(), started(again));

        // an app account that keeps a card says so among the matching accounts
        RemittanceRoutes.get().addCard(NobelServer.get().addEmailAccount("ap@example.com", "Secret12", "US"), "4111111111111111", "12/30", "VISA");
        // Filled by the callback; await polls until it is no longer null.
        SignUpRequest.SignUpResult[] found = {null};
        ApiRequests.getInstance().fetchAccountCredentials(null, "ap@example.com", "Secret12", result -> found[0] = result, quiet());
        await(() -> found[0] != null);
        // The card was added to the app account on the line above, so the first matching account
        // for that address reports a billing profile.
        assertTrue(found[0].getMatchingAccounts().get(0).hasBillingProfile());
    }

    @Test
    public void anAppAccountIsMergedAndLoggedIn() {
        boolean[] made = {false};
        // Creates an app account through the signup call, so the login below finds it and goes
        // straight to the wizard.
        ApiRequests.getInstance().postLogin(null, "https://webservice.example/webservice-8.2/signup", "ap@example.com", "Secret12",
                response -> made[0] = true, quiet());
        await(() -> made[0]);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        logIn(login, "ap@example.com", "Secret12");
        assertEquals(SendMoneyActivity.class.getName(), started(login));
        assertTrue(phone.isUpgraded());
        assertEquals("ap@example.com", CredentialStore.getInstance().getUsername());
    }

    @Test
    public void mergingAsksTheOtherPasswordThenTheMasterAccountIsChosen() {
        OnboardingRoutes.get().addBrandAccount("NC", "two@example.com", "Connect1", false);
        OnboardingRoutes.get().addBrandAccount("EP", "two@example.com", "Earn1234", false);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        logIn(login, "two@example.com", "Connect1");
        AccountMergerActivity merger = open(login, AccountMergerActivity.class);
        // Choosing to merge into one account asks for the password of the other brand that shares
        // the address.
        merger.findViewById(R.id.one_account_merge).performClick();

        EnterPasswordActivity password = open(merger, EnterPasswordActivity.class);
        assertTrue(texts(password.getWindow().getDecorView()).contains("Nobel Earn password"));
        refused(password);
        type(password, R.id.enter_password_password_field, "Earn1234");
        password.findViewById(R.id.enter_password_continue_btn).performClick();

        // both accounts known: the chosen one becomes the master, both are linked, and it logs in
        ChooseAccountActivity choose = open(password, ChooseAccountActivity.class);
        RecyclerView list = choose.findViewById(R.id.choose_account_recyclerview);
        // Lets the list lay out first; otherwise findViewHolderForAdapterPosition can return null
        // for a row that is not bound yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // After this row is chosen, the assertions expect the stored password to be the second
        // brand's, so that is the account the row at position 2 makes the master.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.account_item_choose).performClick();
        assertEquals(SendMoneyActivity.class.getName(), started(choose));
        assertEquals("two@example.com", CredentialStore.getInstance().getUsername());
        assertEquals("Earn1234", CredentialStore.getInstance().getPassword());
        assertTrue(phone.isUpgraded());
    }

    @Test
    public void allowingTheCardCopyLinksTheAccountAndLogsIn() {
        OnboardingRoutes.get().addBrandAccount("NC", "card@example.com", "Connect1", true);
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        logIn(login, "card@example.com", "Connect1");
        TransferPaymentDetailsActivity details = open(login, TransferPaymentDetailsActivity.class);
        // Allowing the card copy links the account and opens the wizard without asking anything
        // more.
        details.findViewById(R.id.transfer_payment_ok).performClick();
        assertEquals(SendMoneyActivity.class.getName(), started(details));
        assertEquals("card@example.com", CredentialStore.getInstance().getUsername());
        assertTrue(phone.isUpgraded());
        // the money-transfer account now exists with the brand's password: the next login goes straight in
        login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        logIn(login, "card@example.com", "Connect1");
        assertEquals(SendMoneyActivity.class.getName(), started(login));
    }

    @Test
    public void aPasswordResetGoesToAKnownAddressOnly() {
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        // With the address field empty, tapping help shows a field error and no reset dialog.
        login.findViewById(R.id.user_login_help_text).performClick();
        assertTrue(texts(login.getWindow().getDecorView()).contains("Please fill in this field"));

        type(login, R.id.user_login_email_field, "nobody@example.com");
        login.findViewById(R.id.user_login_help_text).performClick();
        // The reset request is sent only after the warning dialog is confirmed.
        tapDialog(login, R.id.dialog_multiple_sms_warning_positive_button);
        await(() -> dialog(login) != null && texts(dialog(login)).contains("Email address not found"));
        // Dismisses the not-found dialog so that the later check finds the new one.
        tapDialog(login, R.id.dialog_simple_positive_button);

        // The reset succeeds only once an app account exists for the address, so one is created
        // first through the signup call.
        boolean[] made = {false};
        ApiRequests.getInstance().postLogin(null, "https://webservice.example/webservice-8.2/signup", "ap@example.com", "Secret12",
                response -> made[0] = true, quiet());
        await(() -> made[0]);
        type(login, R.id.user_login_email_field, "ap@example.com");
        login.findViewById(R.id.user_login_help_text).performClick();
        tapDialog(login, R.id.dialog_multiple_sms_warning_positive_button);
        await(() -> dialog(login) != null && texts(dialog(login)).contains("We sent an email to ap@example.com"));
    }

    private static TutorialActivity tutorial(int key) {
        // The key is set as an extra on TutorialActivity's own intent, and setup() runs the
        // activity up to resumed, ready to be tapped.
        Intent intent = TutorialActivity.createIntent(RuntimeEnvironment.getApplication()).putExtra("tutorialkey", key);
        return Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
    }

    /** Taps the button and names the screen that opens. */
    private static String next(Activity activity, int button) {
        // The tap alone does not wait; started() then polls until a screen is started.
        activity.findViewById(button).performClick();
        return started(activity);
    }

    /** The screen that the activity starts, once it does. */
    private static String started(Activity activity) {
        // Peeking waits without taking the intent, and getNextStartedActivity then removes it.
        // Each call therefore returns a different started screen, and a second call needs a second
        // start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** A wrong password is refused on the field. */
    private static void refused(EnterPasswordActivity password) {
        // A value that the tests never register as any account's password, so the server refuses
        // it.
        type(password, R.id.enter_password_password_field, "Wrong123");
        password.findViewById(R.id.enter_password_continue_btn).performClick();
        await(() -> texts(password.getWindow().getDecorView()).contains("The password is incorrect"));
    }

    /**
     * Fills both fields and taps login without waiting; callers wait for the screen or dialog they
     * expect.
     */
    private static void logIn(UserLoginActivity login, String email, String password) {
        type(login, R.id.user_login_email_field, email);
        type(login, R.id.user_login_password_field, password);
        login.findViewById(R.id.user_login_btn).performClick();
    }

    private static ApiErrorHandler quiet() {
        return new ApiErrorHandler() {
            @Override
            public void onErrorHandled(ApiError apiError, boolean hasBeenHandled) {
                // Any API error reported to this handler raises an AssertionError carrying the
                // error's full code, so a setup call the server rejects shows up as a failure
                // instead of being ignored.
                throw new AssertionError(apiError.getFullCode());
            }
        };
    }
}
