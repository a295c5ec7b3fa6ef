package com.zalvino.nobelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.TopUpActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.financial.activities.RecipientInfoActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.financial.activities.TransferDetailsActivity;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.RemittanceRoutes;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.views.AppToolBar;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Money transfer from the Send money tab: transfers and their details, recipients, the
 * send wizard's entry with its onboarding gate, the no-service screen and the Ria migration, against
 * the backend stand-in's remittance calls (RemittanceRoutes).
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferTest {

    /**
     * The e-mail address of the customer that customer() creates and logs in with.
     */
    static final String EMAIL = "ana@mail.example";

    private ServerAccount customer;
    /**
     * Maria's receiver id on the server. Tests compare it with the ids in intents.
     */
    private int maria;

    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    @Before
    public void resetServer() {
        // Clears drafts, transactions and receivers so that each test lists only its own.
        NobelServer.get().reset();
        StartTest.startProviders();
    }

    private static RemittanceRoutes remittance() {
        return RemittanceRoutes.get();
    }

    /** A logged-in money-transfer customer (an e-mail account) living in that country, with Maria, in Mexico, as recipient. */
    private void customer(String countryIso) {
        customer = NobelServer.get().addEmailAccount(EMAIL, "secret", countryIso);
        customer.setName("Ana", "Smith");
        // Every customer has Maria as a receiver, so lists and recipients are never empty.
        maria = remittance().addReceiver(customer, "Maria", "Lopez", "525512345678", "MX");
        StartTest.logIn(EMAIL, "secret");
    }

    /** The main screen turned to the Send money tab, once its lists show the given text. */
    private static MainActivity sendMoneyTab(String shown) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(StartTest.withText(main.getWindow().getDecorView(), "Send money"));
        // The lists load from the server, so the test waits for the expected text, not for the tab
        // switch.
        StartTest.await(() -> StartTest.withText(main.getWindow().getDecorView(), shown) != null);
        return main;
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        View view = StartTest.withText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    private static void tap(View view) {
        assertNotNull(view);
        view.performClick();
        // Runs the work that the click posted, so the next assertion sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static Intent next(Activity activity) {
        Intent[] next = {null};
        // getNextStartedActivity consumes the intent, so each call returns the following start.
        // The array carries the intent out of the lambda.
        StartTest.await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the intent opens a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String screen(Activity activity) {
        return StartTest.texts(activity.getWindow().getDecorView());
    }

    private static Transfer transferOf(Intent sendMoney) {
        return sendMoney.<TransactionWithLimits>getParcelableExtra("KEY_TRANSACTION_WITH_LIMITS").getTransfer();
    }

    /** The tab lists drafts and past transfers from the server; finish, repeat and open them. */
    @Test
    public void theTransfersListFinishesRepeatsAndOpensTransfers() {
        customer("US");
        // A draft saved at the summary step. After the server checks it again, the wizard reopens
        // it at step 1000005.
        int draftId = remittance().addDraft(customer, maria, 150, "summary");
        int paid = remittance().addTransaction(customer, maria, 200, "COMPLETED");
        MainActivity main = sendMoneyTab("Repeat transfer");
        String list = screen(main);
        assertTrue(list, list.contains("Unfinished transfer\nMaria Lopez") && list.contains("150.00 USD"));
        assertTrue(list, list.contains("Completed\nMaria Lopez") && list.contains("200.00 USD"));

        // the server checks the draft again and the wizard reopens it at the step it was left on
        tap(StartTest.withText(main.getWindow().getDecorView(), "Finish transfer"));
        Transfer draft = transferOf(next(main));
        assertEquals(draftId, draft.getDraftId());
        assertTrue(draft.isDraft());
        assertEquals(1000005, draft.getValidationScreen());

        // a past transfer is priced again and sent as it was
        tap(StartTest.withText(main.getWindow().getDecorView(), "Repeat transfer"));
        Intent repeat = next(main);
        // The repeat opens the wizard with flow key 101 and the fees priced again.
        assertEquals(101, repeat.getIntExtra("FLOW_KEY", -1));
        // A transfer of 200.00 with this fee of 5.99 shows a total of 205.99 in the details test
        // below.
        assertEquals(5.99, transferOf(repeat).getFees(), 0.001);
        assertEquals(SendMoneyActivity.class.getName(), repeat.getComponent().getClassName());

        tap(row(main, "Completed"));
        Intent details = next(main);
        assertEquals(TransferDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(paid, details.<Transfer>getParcelableExtra("EXTRA_TRANSFER").getId());
    }

    /** A paid transfer on its way is listed with its progress, and opens its details. */
    @Test
    public void aTransferInProgressIsListedAndOpened() {
        customer("US");
        int sent = remittance().addTransaction(customer, maria, 300, "IN_PROGRESS");
        MainActivity main = sendMoneyTab("In progress");
        String list = screen(main);
        assertTrue(list, list.contains("Maria Lopez") && list.contains("300.00 USD"));
        tap(row(main, "In progress"));
        assertEquals(sent, next(main).<Transfer>getParcelableExtra("EXTRA_TRANSFER").getId());
    }

    /** A draft's details continue it (checked again by the server) or cancel it on the server. */
    @Test
    public void aDraftsDetailsContinueOrCancelIt() {
        customer("US");
        int draftId = remittance().addDraft(customer, maria, 150, "payment-method");
        MainActivity main = sendMoneyTab("Finish transfer");
        tap(row(main, "Unfinished transfer"));
        TransferDetailsActivity details = open(TransferDetailsActivity.class, next(main));
        String shown = screen(details);
        assertTrue(shown, shown.contains("150.00 USD") && shown.contains("Maria Lopez") && shown.contains("Cash pickup"));

        tap(StartTest.withText(details.getWindow().getDecorView(), "Continue transfer"));
        assertEquals(draftId, transferOf(next(details)).getDraftId());

        tap(StartTest.withText(details.getWindow().getDecorView(), "Cancel transfer"));
        tap(inDialog(R.id.dialog_simple_positive_button));
        StartTest.await(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        // The draft is gone from the server, not only from the list.
        assertFalse(remittance().hasDraft(customer, draftId));
        StartTest.await(() -> StartTest.withText(main.getWindow().getDecorView(), "Unfinished transfer") == null);
    }

    /** A past transfer's details text, top up or call its recipient. */
    @Test
    public void aPastTransfersDetailsCallTextOrTopUpTheRecipient() {
        customer("US");
        remittance().addTransaction(customer, maria, 200, "COMPLETED");
        MainActivity main = sendMoneyTab("Repeat transfer");
        tap(row(main, "Completed"));
        TransferDetailsActivity details = open(TransferDetailsActivity.class, next(main));
        String shown = screen(details);
        // The total 205.99 is the 200.00 sent plus the 5.99 fee.
        assertTrue(shown, shown.contains("205.99 USD") && shown.contains("3400.00 MXN") && shown.contains("+52 55 1234 5678"));

        tap(details.findViewById(R.id.financial_sms_tv));
        Intent sms = next(details);
        assertEquals(SMSActivity.class.getName(), sms.getComponent().getClassName());
        assertEquals("+52 55 1234 5678", sms.getStringExtra("dialpad_phone_no"));
        tap(details.findViewById(R.id.financial_topup_tv));
        Intent topUp = next(details);
        assertEquals(TopUpActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals("+52 55 1234 5678", topUp.getStringExtra("COMES_FROM_RECENTS_LONG_CLICK"));
        // Without these permissions, the call button would not reach the mobile-data dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE);
        tap(details.findViewById(R.id.financial_call_tv));
        // the call goes the calling screens' way: on mobile data they first remind of its cost
        assertNotNull(details.getSupportFragmentManager().findFragmentByTag("MobileDataUsageDialog"));
    }

    /** The drawer's Recipients entry opens the recipients page: send to one, open one, delete it on the server. */
    @Test
    public void theRecipientsEntryListsRecipientsToSendToOpenOrDelete() {
        customer("US");
        int juan = remittance().addReceiver(customer, "Juan", "Cruz", "639171234567", "PH");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup toolbar = ((AppToolBar) main.findViewById(R.id.main_toolbar)).getToolBar();
        // The toolbar's buttons are found by type. Tapping every ImageButton child also opens the
        // drawer, whose Recipients entry is tapped next.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) tap(toolbar.getChildAt(i));
        }
        StartTest.frames(main);
        tap(main.findViewById(R.id.drawer_recipients));
        StartTest.frames(main);
        // The Recipients entry moves the main pager to page 2 and the money-transfer pager to its
        // page 1.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(1, ((ViewPager) main.findViewById(R.id.financial_viewpager)).getCurrentItem());
        StartTest.await(() -> StartTest.withText(main.getWindow().getDecorView(), "Juan Cruz") != null);
        assertTrue(screen(main).contains("Juan Cruz\nPhilippines"));

        tap(row(main, "Juan Cruz").findViewById(R.id.financial_recipients_row_send));
        Intent send = next(main);
        assertEquals(SendMoneyActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(juan, send.<Receiver>getParcelableExtra("KEY_RECIPIENT").getId());

        tap(row(main, "Juan Cruz").findViewById(R.id.financial_recipients_row_main_layout));
        Intent opened = next(main);
        RecipientInfoActivity info = open(RecipientInfoActivity.class, opened);
        String shown = screen(info);
        assertTrue(shown, shown.contains("Juan Cruz\n+63 917 123 4567") && shown.contains("Philippines"));
        tap(info.findViewById(R.id.recipient_info_sms));
        assertEquals("+63 917 123 4567", next(info).getStringExtra("dialpad_phone_no"));
        tap(info.findViewById(R.id.recipient_info_topup));
        assertEquals(TopUpActivity.class.getName(), next(info).getComponent().getClassName());

        tap(info.findViewById(R.id.recipient_info_delete));
        tap(inDialog(R.id.dialog_multiple_sms_warning_positive_button));
        StartTest.await(info::isFinishing);
        assertFalse(remittance().hasReceiver(customer, juan));
        // The recipient screen was built separately, so its OK result is handed to the main screen
        // by hand, which then reloads the list.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, null);
        StartTest.await(() -> StartTest.withText(main.getWindow().getDecorView(), "Juan Cruz") == null);
        assertTrue(screen(main).contains("Maria Lopez"));
    }

    /** The tab's bubble opens the send wizard; a user without a money-transfer account is routed to sign up or log in. */
    @Test
    public void theBubbleOpensTheWizardWhichSendsANewCustomerToSignUpOrLogIn() {
        NobelServer.get().addPhoneAccount(StartTest.PHONE, "4321");
        StartTest.logIn(StartTest.PHONE, "4321");
        // A phone customer has no transfers, so only the section header shows.
        MainActivity main = sendMoneyTab("Transfers");
        tap(main.findViewById(R.id.financial_bubble_textview));
        StartTest.frames(main);
        SendMoneyActivity sendMoney = open(SendMoneyActivity.class, next(main));
        // The wizard starts at step 1000001. The no-service and over-the-limit cases below reopen
        // at the same step.
        assertEquals(1000001, sendMoney.getCurrentStateFromFragment());

        // a phone account's calculator is priced without a session; its Continue asks whether he has a money-transfer account
        StartTest.await(() -> screen(sendMoney).contains("Total to pay: 104.99 USD"));
        assertTrue(StartTest.tapText(sendMoney.getWindow().getDecorView(), "Continue"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent onboarding = next(sendMoney);
        assertEquals(TutorialActivity.class.getName(), onboarding.getComponent().getClassName());
        assertEquals(859, onboarding.getIntExtra("tutorialkey", 0));
    }

    /** Where the server does not serve the sender's country, the wizard shows its no-service screen. */
    @Test
    public void aCustomerWhereTheServiceIsNotLicensedSeesTheNoServiceScreen() {
        // The sender lives in MX, where the server offers no service. The draft is only a way into
        // the wizard.
        customer("MX");
        remittance().addDraft(customer, maria, 150, "summary");
        MainActivity main = sendMoneyTab("Finish transfer");
        tap(StartTest.withText(main.getWindow().getDecorView(), "Finish transfer"));
        SendMoneyActivity sendMoney = open(SendMoneyActivity.class, next(main));
        String shown = screen(sendMoney);
        assertTrue(shown, shown.contains("Money transfer is not available\nSending money from Mexico is not available yet."));
        tap(StartTest.withText(sendMoney.getWindow().getDecorView(), "Continue"));
        assertTrue(sendMoney.isFinishing());
    }

    /** The server's limits: a draft beyond them reopens at the amount; a past transfer beyond them cannot be repeated. */
    @Test
    public void transfersBeyondTheLimitsAreNotSentAsTheyWere() {
        customer("US");
        // Both amounts are above the server's maximum of 3000: the draft holds 5000 and the past
        // transfer 4000.
        remittance().addDraft(customer, maria, 5000, "payment-method");
        remittance().addTransaction(customer, maria, 4000, "COMPLETED");
        MainActivity main = sendMoneyTab("Repeat transfer");

        // the draft goes back to the amount, with the limits it broke
        tap(StartTest.withText(main.getWindow().getDecorView(), "Finish transfer"));
        Intent finish = next(main);
        // The draft goes back to step 1000001, carrying the maximum of 3000 it broke.
        assertEquals(1000001, transferOf(finish).getValidationScreen());
        assertEquals(3000, finish.<TransactionWithLimits>getParcelableExtra("KEY_TRANSACTION_WITH_LIMITS").getLimits().getMaxAmountFrom(), 0.001);

        tap(StartTest.withText(main.getWindow().getDecorView(), "Repeat transfer"));
        StartTest.await(() -> ShadowDialog.getLatestDialog() != null
                && StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This transfer cannot be repeated."));
        // A refused repeat starts no screen. Only the dialog shows.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The main screen back on the Send money tab (paused and resumed), where the Ria migration's dialog shows. */
    private static MainActivity backOnTheSendMoneyTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(StartTest.withText(controller.get().getWindow().getDecorView(), "Send money"));
        // The migration dialog shows on the pause and resume, not when the tab is first opened.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Back on the tab, the Ria migration offers to install Ria or to migrate (the onboarding's tutorial, then the wizard). */
    @Test
    public void backOnTheTabTheRiaMigrationOffersToMigrateOrInstallRia() {
        NobelServer.get().addPhoneAccount(StartTest.PHONE, "4321");
        StartTest.logIn(StartTest.PHONE, "4321");
        MainActivity main = backOnTheSendMoneyTab();
        // An account that has not been migrated has no link back to the news.
        assertEquals(View.GONE, inDialog(R.id.ria_migration_back_to_news_link).getVisibility());

        tap(inDialog(R.id.ria_migration_play_store_button));
        assertEquals("market://details?id=com.ria.moneytransfer", next(main).getDataString());

        // migrating starts the money-transfer onboarding: its tutorial, then the send wizard
        tap(inDialog(R.id.ria_migration_close_button));
        Intent tutorial = next(main);
        // Migrating opens tutorial key 857. Its right button then opens the send wizard.
        assertEquals(857, tutorial.getIntExtra("tutorialkey", 0));
        TutorialActivity intro = open(TutorialActivity.class, tutorial);
        tap(intro.findViewById(R.id.tutorial_page_right_button));
        assertEquals(SendMoneyActivity.class.getName(), next(intro).getComponent().getClassName());
    }

    /** A customer that Ria took over is offered Ria or the way back, not the migration. */
    @Test
    public void aMigratedCustomerIsOfferedRiaOrTheWayBack() {
        // This account is marked as migrated on the server before the login.
        NobelServer.get().addPhoneAccount(StartTest.PHONE, "4321").migrateToRia();
        StartTest.logIn(StartTest.PHONE, "4321");
        MainActivity main = backOnTheSendMoneyTab();
        // A migrated customer has no close button, so he cannot start the migration again.
        assertEquals(View.GONE, inDialog(R.id.ria_migration_close_button).getVisibility());
        tap(inDialog(R.id.ria_migration_back_to_news_link));
        assertTrue(main.isFinishing());
    }
}
