package com.zalvino.nobelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.RemittanceRoutes;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.util.PreferenceManager2;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The send wizard, from the Send money tab to the thank-you screen, against RemittanceRoutes. */
@RunWith(RobolectricTestRunner.class)
public class SendMoneyTest {

    private ServerAccount customer;
    private int maria, visa;

    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    @Before
    public void resetServer() {
        NobelServer.get().reset();
        // Run before the login below, so no stale reply can land on this test's screens.
        com.zalvino.nobelapp.volley.RequestQueueProvider.getRequestQueue().cancelAll(request -> true);  // what an earlier test left unanswered
        StartTest.startProviders();
        // The customer, the receiver, the sender's details and the card exist on the server before
        // the app is logged in.
        customer = NobelServer.get().addEmailAccount(MoneyTransferTest.EMAIL, "secret", "US");
        customer.setName("Ana", "Smith");
        maria = RemittanceRoutes.get().addReceiver(customer, "Maria", "Lopez", "525512345678", "MX");
        RemittanceRoutes.get().setSender(customer, "date_of_birth", "1990-04-01", "phone_number", "14155550123",
                "address", "1 Main St", "city", "Springfield", "state", "CA", "zip", "90001");
        visa = RemittanceRoutes.get().addCard(customer, "4111111111111111", "12/2030", "VISA");
        StartTest.logIn(MoneyTransferTest.EMAIL, "secret");
        // Marks the onboarding as passed, so the main screen opens without it.
        PreferenceManager2.getInstance().setBoolean("PREF_IS_ONBOARDING_PASSED", true);
    }

    private static void tap(View view) {
        assertNotNull(view);
        // Waits for the pending requests first, so a tap never lands on a step that is still
        // loading.
        settle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String screen(android.app.Activity activity) {
        return StartTest.texts(activity.getWindow().getDecorView());
    }

    /** Waits until the screen shows the text. */
    private static void shows(android.app.Activity activity, String text) {
        try {
            // On timeout it fails with the screen's text and the last six server calls; Math.max
            // handles fewer than six.
            StartTest.await(() -> screen(activity).contains(text));
        } catch (AssertionError e) {
            java.util.List<String> calls = NobelServer.get().calls();
            throw new AssertionError("no " + text + " in:\n" + screen(activity) + calls.subList(Math.max(0, calls.size() - 6), calls.size()));
        }
    }

    /** Taps what shows the text, scrolling the step's list to it. */
    private static void tapText(android.app.Activity activity, String text) {
        settle();
        androidx.recyclerview.widget.RecyclerView list = list(activity.getWindow().getDecorView());
        // Scrolls the step's list one row at a time until the text is bound or the list ends; with
        // no list it just taps.
        for (int i = 0; StartTest.withText(activity.getWindow().getDecorView(), text) == null && list != null
                && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // 50 ms of looper time lets each scroll bind its rows.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        assertTrue(text, StartTest.tapText(activity.getWindow().getDecorView(), text));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the list's row that shows the text. */
    private static void pick(android.app.Activity activity, String text) {
        View view = StartTest.withText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) view = (View) view.getParent();
        tap(view);
    }

    /** The shown text box whose text or hint is the given one. */
    static android.widget.TextView box(View view, String text) {
        // Hidden subtrees are skipped, so a hidden field with the same label never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && (text.contentEquals(((android.widget.TextView) view).getText())
                || text.contentEquals(String.valueOf(((android.widget.TextView) view).getHint())))) return (android.widget.TextView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.widget.TextView found = box(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Types into the form field that shows the label. */
    private static void type(android.app.Activity activity, String label, String text) {
        View field = box(activity.getWindow().getDecorView(), label);
        while (!(field instanceof com.torbezo.floatlabelpattern.FloatLabelTextView)) field = (View) field.getParent();
        ((android.widget.EditText) field.findViewById(R.id.textview_main)).setText(text);
    }

    /** Chooses the option of the form field that shows the hint, in the picker it opens (FinancialDynamicPicker). */
    private static void choose(android.app.Activity activity, String hint, String option) {
        touch(activity, hint);
        // The picker is started for a result, and its intent is taken from that list.
        option(activity, shadowOf(activity).getNextStartedActivityForResult().intent, option);
    }

    /** Touches the form field that shows the hint. */
    private static void touch(android.app.Activity activity, String hint) {
        settle();
        View field = box(activity.getWindow().getDecorView(), hint);
        while (!(field instanceof com.torbezo.floatlabelpattern.FloatLabelTextView)) field = (View) field.getParent();
        // Form fields open their picker on a touch-up event, not on performClick.
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Chooses the option in the picker that the activity started (FinancialDynamicPicker), and hands its result back. */
    private static void option(android.app.Activity activity, Intent pick, String option) {
        android.os.Parcel parcel = android.os.Parcel.obtain();  // the picker gets its own copy of the field, as Android sends it
        pick.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        android.app.Activity picker = Robolectric.buildActivity(com.zalvino.nobelapp.financial.activities.FinancialDynamicPicker.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        parcel.recycle();  // kept until the picker has read its copy: a parcel collected before then takes the copy's field with it
        android.widget.ListView list = picker.findViewById(R.id.calling_from_listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row containing the option is clicked, so the option should match one row only.
            if (String.valueOf(list.getItemAtPosition(i)).contains(option)) list.performItemClick(null, i, i);
        }
        // The picker finishes as soon as a row is picked; the message names the option not found.
        assertTrue(option, picker.isFinishing());
        // The picker's result is handed back by hand, as the activities are not linked.
        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screens' requests are answered and handled, as the customer waits for a step to load before a tap. */
    private static void settle() {
        // Reads Volley's private mCurrentRequests; finished requests leave that set, so settled
        // means it is empty or holds only canceled ones.
        StartTest.await(() -> org.robolectric.util.ReflectionHelpers.<java.util.Set<com.android.volley.Request<?>>>getField(
                com.zalvino.nobelapp.volley.RequestQueueProvider.getRequestQueue(), "mCurrentRequests").stream().allMatch(com.android.volley.Request::isCanceled));
    }

    /** The step's list: the first shown RecyclerView. */
    private static androidx.recyclerview.widget.RecyclerView list(View view) {
        // isShown also needs every parent visible, so lists of hidden steps are passed over.
        if (view instanceof androidx.recyclerview.widget.RecyclerView && view.isShown()) return (androidx.recyclerview.widget.RecyclerView) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            androidx.recyclerview.widget.RecyclerView found = list(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The wizard opened from the Send money tab's bubble, with the amount typed into the calculator. */
    private static SendMoneyActivity amount(String amount, String shown) {
        SendMoneyActivity send = wizard();
        // MXN shows once the calculator has loaded, and only then is the amount typed.
        shows(send, "MXN");
        android.widget.EditText sum = send.findViewById(R.id.calc_from_part).findViewById(R.id.calc_sum);
        sum.setText(amount);
        // The Done action is what prices the amount; setText alone does not.
        sum.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // E.g. 250 shows 4,250 and 300 shows 5,100, i.e. 17 per unit.
        shows(send, shown);
        return send;
    }

    /** From the recipient's step: Maria, cash picked up at Elektra, the summary, the customer's card with its CVV. */
    private static void toPayment(SendMoneyActivity send) {
        payMethod(send);
        card(send);
    }

    /** From the recipient's step to the payment method's cards. */
    private static void payMethod(SendMoneyActivity send) {
        summary(send);
        tap(send.findViewById(R.id.pricebox_continue));
        shows(send, "Your payment method");
        // The payment info must have been requested, and 500 ms given for its reply, before the
        // card tab is tapped.
        StartTest.await(() -> NobelServer.get().calls().contains("get /webservice-8.2/paymentInfo"));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        tap(send.findViewById(R.id.pay_method_card));
    }

    /** From the recipient's step, Maria, to the receiving method's. */
    private static void receivingMethod(SendMoneyActivity send) {
        shows(send, "Maria Lopez");
        pick(send, "Maria Lopez");
        tapText(send, "Continue");
        // The receiving method step is known by the words "at the end".
        shows(send, "at the end");
    }

    /** From the recipient's step to the summary: Maria, cash picked up at Elektra. */
    private static void summary(SendMoneyActivity send) {
        receivingMethod(send);
        tap(send.findViewById(R.id.receiving_method_cash));
        choose(send, "Location", "Elektra");
        tap(send.findViewById(R.id.pricebox_continue));
        shows(send, "Transfer summary");
    }

    /** The customer's card, with its CVV. */
    private static void card(SendMoneyActivity send) {
        // Taps VISA on each poll until its row shows ticked; "&& false" keeps the tap from ending
        // the wait.
        StartTest.await(() -> screen(send).contains("[x] Select") || StartTest.tapText(send.getWindow().getDecorView(), "VISA") && false);
        tap(send.findViewById(R.id.pricebox_continue));
        // The CVV dialog comes after Continue, so the wait polls for its field.
        StartTest.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cvv_ed) != null);
        android.app.Dialog cvv = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) cvv.findViewById(R.id.cvv_ed).findViewById(R.id.textview_main)).setText("123");
        tap(cvv.findViewById(R.id.btn_close));
    }

    /** The SMS steps: the sender's phone, then the code texted to it; a wrong code is refused first. */
    private static void smsCode(android.app.Activity activity) {
        ((android.widget.EditText) activity.findViewById(R.id.sms_verification_phone)).setText("+14155550123");
        tap(activity.findViewById(R.id.sms_verification_continue));
        // The server texts the code only after the phone is sent, so the wait polls for it.
        StartTest.await(() -> NobelServer.get().text("14155550123") != null);
        String code = NobelServer.get().text("14155550123").replaceAll("[^0-9]", "");
        ((com.zalvino.nobelapp.views.PinsView) activity.findViewById(R.id.sms_verification2_pins)).setPin(code.equals("0000") ? "1111" : "0000");
        // The real code is typed only after the refusal shows, so the two entries cannot race.
        StartTest.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && StartTest.texts(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invalid code"));
        ((com.zalvino.nobelapp.views.PinsView) activity.findViewById(R.id.sms_verification2_pins)).setPin(code);
    }

    /** Types the PIN and continues. */
    private static void pin(android.app.Activity send, String pin) {
        ((com.zalvino.nobelapp.views.PinsView) send.findViewById(R.id.set_pin_pins)).setPin(pin);
        tap(send.findViewById(R.id.set_pin_continue));
    }

    private static SendMoneyActivity wizard() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(StartTest.withText(main.getWindow().getDecorView(), "Send money"));
        StartTest.await(() -> StartTest.withText(main.getWindow().getDecorView(), "Transfers") != null);
        tap(main.findViewById(R.id.financial_bubble_textview));
        StartTest.frames(main);
        // An array lets the lambda keep the intent it polled.
        Intent[] next = {null};
        StartTest.await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(SendMoneyActivity.class, next[0]).setup().get();
    }

    @Test
    public void aTransferGoesFromTheAmountToTheThankYouScreen() {
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        toPayment(send);
        // a first transfer: the code texted to the sender's phone confirms it; a wrong one is refused
        shows(send, "SMS");
        smsCode(send);
        shows(send, "PIN");
        pin(send, "2468");
        shows(send, "Confirm your PIN");
        pin(send, "2468");
        // the bank's 3-D Secure page: the card holder confirms there, the bank takes the payment and returns to the app
        shows(send, "3D Secure");
        // The transfer exists before 3-D Secure, unpaid, as the next line checks.
        int id = RemittanceRoutes.get().transfers(customer).keySet().iterator().next();
        assertEquals("FAILED_PAYMENT", RemittanceRoutes.get().transfers(customer).get(id).get("status").getAsString());
        android.webkit.WebView web = send.findViewById(R.id.call_history_webview);
        android.webkit.WebViewClient bank = shadowOf(web).getWebViewClient();
        // The page gives, URL-encoded in redirectUrl, the address the bank returns to.
        bank.onPageStarted(web, "https://api.remittance.example/3ds/" + id + "?redirectUrl=https%3A%2F%2Fapi.remittance.example%2F3ds%2Freturn", null);
        // Paid on the server before the return, so the app reads the transfer as in progress.
        RemittanceRoutes.get().payTransfer(customer, id);
        // True means the app takes over the return URL and does not load it.
        assertTrue(bank.shouldOverrideUrlLoading(web, "https://api.remittance.example/3ds/return"));
        // The pickup code is 100000000 plus the transfer's id, e.g. id 7 gives 100000007.
        shows(send, "Send the recipient the pickup code " + (100000000 + id));
        com.google.gson.JsonObject sent = RemittanceRoutes.get().transfers(customer).get(id);
        assertEquals("IN_PROGRESS", sent.get("status").getAsString());
        // Allows 0.001 for the double comparison.
        assertEquals(250, sent.get("fromAmount").getAsDouble(), 0.001);
        assertEquals("Elektra", sent.getAsJsonObject("toCashDispenser").get("name").getAsString());
        assertEquals(maria, sent.getAsJsonObject("toCustomer").get("id").getAsInt());
        // the thank-you screen offers the pickup code to the recipient by SMS
        tapText(send, "Send code to recipient");
        Intent sms = shadowOf(send).getNextStartedActivity();
        // The SMS goes to Maria's number, as added in resetServer.
        assertEquals("525512345678", sms.getStringExtra("dialpad_phone_no"));
        assertTrue(sms.getStringExtra("msg"), sms.hasExtra("msg"));
        long settled = System.currentTimeMillis() + 1000;  // the account's refresh comes back, and the calculator below reloads
        StartTest.await(() -> System.currentTimeMillis() > settled);
    }

    /** A recipient added through the form of the recipient's step: the server refuses a phone number of another country first. */
    @Test
    public void aRecipientIsAddedThroughTheForm() {
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        shows(send, "Maria Lopez");
        tapText(send, send.getString(R.string.financial_add_new_recipient));
        Intent add = shadowOf(send).getNextStartedActivityForResult().intent;
        android.app.Activity form = Robolectric.buildActivity(com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult.class, add).setup().get();
        shows(form, "Please enter the recipient's details");
        type(form, "First name", "Juan");
        type(form, "Last name", "Perez");
        // A US number for a Mexican recipient; the server refuses it, then a Mexican one is
        // accepted.
        type(form, "Phone number", "14155550199");
        choose(form, "Country", "Mexico");
        tapText(form, "Save");
        shows(form, "Enter a phone number in Mexico, with its country code");
        type(form, "Phone number", "525587654321");
        tapText(form, "Save");
        StartTest.await(form::isFinishing);
        // The form's result is handed back so the wizard selects the new recipient.
        shadowOf(send).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // the new recipient is the selected one: the transfer goes to him
        tapText(send, "Continue");
        shows(send, "at the end");
        tap(send.findViewById(R.id.receiving_method_cash));
        choose(send, "Location", "Elektra");
        tap(send.findViewById(R.id.pricebox_continue));
        shows(send, "Transfer summary");
        shows(send, "Juan Perez");
    }

    /** Back goes through the steps under their own titles to the amount, which is priced again after the mobile tab was opened. */
    @Test
    public void backGoesThroughTheStepsToTheAmount() {
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        receivingMethod(send);
        tap(send.findViewById(R.id.receiving_method_mobile));
        // Two backs lead from the receiving method to Your info, as the title checks; a third
        // reaches the amount.
        send.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        send.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(send.getString(R.string.financial_your_info),
                ((android.widget.TextView) send.findViewById(R.id.topbar_title_textview)).getText().toString());
        send.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.EditText sum = send.findViewById(R.id.calc_from_part).findViewById(R.id.calc_sum);
        sum.setText("300");
        sum.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        shows(send, "5,100");
    }

    /** An amount above the server's limit is refused on the calculator, which stays. */
    @Test
    public void anAmountOutsideTheLimitsIsRefused() {
        SendMoneyActivity send = amount("5000", "The maximum amount is 3000");
        tapText(send, "Continue");
        // The wizard stays on the calculator's state after Continue.
        assertEquals(1000001, send.getCurrentStateFromFragment());
    }

    /** The server's 422 marks the sender's failing field. */
    @Test
    public void theServerMarksTheSendersFailingFields() {
        // A birth date under 18 makes the server answer with the field's error.
        RemittanceRoutes.get().setSender(customer, "date_of_birth", "2015-04-01");
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        shows(send, "You must be 18 or older to send money");
        assertEquals(1000002, send.getCurrentStateFromFragment());
    }

    /** A returning customer skips the sender's step and the SMS, and enters the PIN: a wrong one is refused. */
    @Test
    public void aReturningCustomersWrongPinIsRefused() {
        // A completed transaction makes the customer returning; logging in again loads the
        // account's new state.
        RemittanceRoutes.get().addTransaction(customer, maria, 100, "COMPLETED");
        customer.setTransferPin("2468");
        StartTest.logIn(MoneyTransferTest.EMAIL, "secret");
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        toPayment(send);
        shows(send, "Enter your PIN");
        pin(send, "1357");
        shows(send, "Incorrect PIN. Please try again.");
        // One is the completed transaction; a wrong PIN creates no transfer, the right one creates
        // the second.
        assertEquals(1, RemittanceRoutes.get().transfers(customer).size());
        pin(send, "2468");
        shows(send, "3D Secure");
        assertEquals(2, RemittanceRoutes.get().transfers(customer).size());
    }

    /** Above 1,000 the server asks for an identity document: the picture the gallery hands back is uploaded and kept. */
    @Test
    public void anIdentityDocumentIsUploaded() throws Exception {
        // 1500 shows 25,500, 17 per unit, and is above the amount where a document is asked for.
        SendMoneyActivity send = amount("1500", "25,500");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        toPayment(send);
        shows(send, "Photo of your ID");
        StartTest.await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.upload_select_photo) != null
                || StartTest.tapText(send.getWindow().getDecorView(), "Photo of your ID") && false);
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.upload_select_photo));
        java.io.File picture = java.io.File.createTempFile("passport", ".jpg");
        // Seven bytes, so the size the server keeps is 7.
        java.nio.file.Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        // The gallery's pick is handed back as the result of the intent the dialog started.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        shows(send, "Your document was uploaded");
        com.google.gson.JsonObject kept = RemittanceRoutes.get().documents(customer).values().iterator().next();
        assertEquals(picture.getName(), kept.get("name").getAsString());
        assertEquals(7, kept.get("size").getAsInt());
    }

    /** A card deleted on the payment method's step, once confirmed, is gone from the server. */
    @Test
    public void aCardIsDeleted() {
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        payMethod(send);
        shows(send, "VISA");
        tap(send.findViewById(R.id.delete_card));
        // Retried until the confirm dialog shows Delete and the tap succeeds.
        StartTest.await(() -> StartTest.tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        // The card's deletion is checked on the server, not on the screen.
        StartTest.await(() -> !RemittanceRoutes.get().hasProfile(customer, visa));
    }

    /** A new card entered in the add-card form is kept by the server and handed back to the payment step. */
    @Test
    public void aCardIsAdded() {
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        payMethod(send);
        tapText(send, "Add a new card");
        Intent add = shadowOf(send).getNextStartedActivityForResult().intent;
        android.app.Activity form = Robolectric.buildActivity(com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult.class, add).setup().get();
        choose(form, "Choose the card type", "MASTERCARD");
        box(form.getWindow().getDecorView(), "Enter the card number").setText("5555555555554444");
        number(form, "Enter the expiry month", 7);
        number(form, "Enter the expiry year", 2031);
        box(form.getWindow().getDecorView(), "Enter the CVV").setText("321");
        tapText(form, "Save");
        StartTest.await(form::isFinishing);
        // The form returns the card the server created, and its id must exist there.
        com.zalvino.nobelapp.financial.pojos.Card card = shadowOf(form).getResultIntent().getParcelableExtra("CREATE_OBJECT");
        assertTrue(RemittanceRoutes.get().hasProfile(customer, (int) card.getId()));
        shadowOf(send).receiveResult(add, android.app.Activity.RESULT_OK, shadowOf(form).getResultIntent());
        shows(send, "4444");
    }

    /** A forgotten PIN is reset from the PIN step through My account: the new PIN twice, then the texted code. */
    @Test
    public void aForgottenPinIsReset() {
        RemittanceRoutes.get().addTransaction(customer, maria, 100, "COMPLETED");
        customer.setTransferPin("2468");
        StartTest.logIn(MoneyTransferTest.EMAIL, "secret");
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        toPayment(send);
        shows(send, "Enter your PIN");
        tap(send.findViewById(R.id.set_pin_forgot));
        Intent account = shadowOf(send).getNextStartedActivityForResult().intent;
        android.app.Activity myAccount = Robolectric.buildActivity(com.zalvino.nobelapp.activities.MyAccountActivity.class, account)
                .setup().get();
        // Sets the caller, so My account can hand its result back to the wizard.
        shadowOf(myAccount).setCallingActivity(send.getComponentName());
        tap(myAccount.findViewById(R.id.my_account_reset));
        Intent resetting = shadowOf(myAccount).getNextStartedActivityForResult().intent;
        android.app.Activity reset = Robolectric.buildActivity(com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult.class,
                resetting).setup().get();
        pin(reset, "1357");
        shows(reset, "Confirm your PIN");
        pin(reset, "1357");
        smsCode(reset);
        StartTest.await(() -> StartTest.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Your PIN was reset")
                && StartTest.tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK"));
        assertTrue(reset.isFinishing());
        shadowOf(myAccount).receiveResult(resetting, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        // My account finishes as soon as the reset's result arrives.
        assertTrue(myAccount.isFinishing());
        // back on the PIN step, the new PIN sends the transfer
        pin(send, "1357");
        shows(send, "3D Secure");
    }

    /** Chooses the Philippines in the calculator's country picker; returns the banner of its promotion, which the wizard opens. */
    private static Intent philippines(SendMoneyActivity send) {
        tap(send.findViewById(R.id.calc_to_part).findViewById(R.id.calc_region_layout));
        Intent choose = shadowOf(send).getNextStartedActivityForResult().intent;
        android.app.Activity picker = Robolectric.buildActivity(com.zalvino.nobelapp.activities.CountryPickerActivity.class, choose).setup().get();
        android.widget.ListView countries = picker.findViewById(R.id.calling_from_listview);
        for (int i = 0; i < countries.getCount(); i++) {
            if (String.valueOf(countries.getItemAtPosition(i)).contains("Philippines")) countries.performItemClick(null, i, i);
        }
        shadowOf(send).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent[] promo = {null};
        // Other screens may be started first, so only one whose class ends in PromoActivity ends
        // the wait.
        StartTest.await(() -> (promo[0] = shadowOf(send).getNextStartedActivity()) != null
                && promo[0].getComponent().getClassName().endsWith("PromoActivity"));
        return promo[0];
    }

    /** Choosing a destination with a promotion shows its banner (PromoActivity), and the fee is waived. */
    @Test
    public void aDestinationsPromotionIsShown() {
        SendMoneyActivity send = amount("250", "4,250");
        Intent promo = philippines(send);
        android.app.Activity banner = Robolectric.buildActivity(com.zalvino.nobelapp.financial.activities.PromoActivity.class, promo).setup().get();
        assertTrue(screen(banner), screen(banner).contains("No fee to the Philippines"));
        tap(banner.findViewById(R.id.promo_button));
        assertTrue(banner.isFinishing());
        // The total equals the amount sent: no fee is added.
        shows(send, "Total to pay: 250");
    }

    /** Paying from a new bank account: the server's 422 marks the routing number; with the right one the SMS step follows. */
    @Test
    public void aNewBankAccountPays() {
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        payMethod(send);
        tap(send.findViewById(R.id.pay_method_bank));
        // 500 ms of looper time lets the bank form load before its fields are used.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        choose(send, "Choose the account type", "CHECKING");
        box(send.getWindow().getDecorView(), "Enter the account number").setText("000123456789");
        android.widget.TextView routing = box(send.getWindow().getDecorView(), "Enter the routing number");
        // Seven digits; the server refuses it, then nine are accepted.
        routing.setText("0210000");
        tap(send.findViewById(R.id.pricebox_continue));
        shows(send, "A routing number has 9 digits");
        routing.setText("021000021");
        tap(send.findViewById(R.id.pricebox_continue));
        shows(send, "SMS verification");
    }

    /** The amount edited from the summary (SendMoneyActivityResult's calculator) is priced again there. */
    @Test
    public void theSummarysAmountIsEdited() {
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        summary(send);
        tap(send.findViewById(R.id.pricebox_edit_amount));
        Intent edit = shadowOf(send).getNextStartedActivityForResult().intent;
        android.app.Activity calc = Robolectric.buildActivity(com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult.class, edit).setup().get();
        shows(calc, "MXN");
        android.widget.EditText sum = calc.findViewById(R.id.calc_from_part).findViewById(R.id.calc_sum);
        sum.setText("300");
        sum.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        shows(calc, "5,100");
        tapText(calc, "Save");
        StartTest.await(calc::isFinishing);
        shadowOf(send).receiveResult(edit, shadowOf(calc).getResultCode(), shadowOf(calc).getResultIntent());
        shows(send, "306.99 USD");
    }

    /** Picks the value of the form's number field (expiry month or year) that shows the hint, in its NumberPickerDialog. */
    private static void number(android.app.Activity activity, String hint, int value) {
        // Scrolls the form's list, so the expiry field's row is bound before box looks for it.
        list(activity.getWindow().getDecorView()).scrollToPosition(7);
        shadowOf(Looper.getMainLooper()).idle();
        View field = box(activity.getWindow().getDecorView(), hint);
        while (!(field instanceof com.torbezo.floatlabelpattern.FloatLabelTextView)) field = (View) field.getParent();
        field.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) picker.findViewById(R.id.numberPicker)).setValue(value);
        tap(picker.findViewById(R.id.button1));
    }

    /** The wizard from the amount to the receiving method's bank tab, with the recipient's bank chosen. */
    private static SendMoneyActivity bank(String name) {
        SendMoneyActivity send = amount("250", "4,250");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        receivingMethod(send);
        tap(send.findViewById(R.id.receiving_method_bank));
        choose(send, "Receiver's bank", name);
        return send;
    }

    /** Paid into a bank account: Banorte's branch, picked from the state's branches; the summary shows both. */
    @Test
    public void aBankBranchIsChosen() {
        SendMoneyActivity send = bank("Banorte");
        StartTest.await(() -> NobelServer.get().calls().contains("get /webservice-8.0/financial/bank/stats"));
        // Waited in wall-clock time, since the states come from a server reply.
        long answered = System.currentTimeMillis() + 500;  // the bank's states come back and fill the field
        StartTest.await(() -> System.currentTimeMillis() > answered);
        choose(send, "Select state", "Jalisco");
        // the state's branches come back in the picker
        org.robolectric.shadows.ShadowActivity.IntentForResult[] branches = {null};
        // The state's pick starts a second picker for the branches, so the wait polls for it.
        StartTest.await(() -> (branches[0] = shadowOf(send).getNextStartedActivityForResult()) != null);
        option(send, branches[0].intent, "Zapopan");
        shows(send, "BNRT0003022");
        choose(send, "Choose the recipient's account type", "CHECKING");
        box(send.getWindow().getDecorView(), "Enter the recipient's account number").setText("012345678901234567");
        tap(send.findViewById(R.id.pricebox_continue));
        shows(send, "Transfer summary");
        shows(send, "Banorte");
        shows(send, "Zapopan");
    }

    /** A state with more branches than the picker lists: the branch is searched by name (two characters at least), then picked. */
    @Test
    public void aBranchIsSearchedByName() {
        SendMoneyActivity send = bank("Banamex");
        choose(send, "Select state", "Ciudad de Mexico");
        Intent open = shadowOf(send).getNextStartedActivityForResult().intent;
        android.app.Activity search = Robolectric.buildActivity(com.zalvino.nobelapp.financial.activities.ReceivingMethodBranchSearchActivity.class, open).setup().get();
        // Too many branches for a list, so a name is searched instead.
        shows(search, "242 branches found");
        type(search, "Search for a branch", "S");
        tap(search.findViewById(R.id.btn_continue));
        shows(search, "Please type at least 2 characters");
        type(search, "Search for a branch", "Sucursal 12");
        tap(search.findViewById(R.id.btn_continue));
        org.robolectric.shadows.ShadowActivity.IntentForResult[] found = {null};
        // Peeks until the search's picker starts, then takes it from the queue in the line after.
        StartTest.await(() -> (found[0] = shadowOf(search).peekNextStartedActivityForResult()) != null
                && found[0].intent.getComponent().getClassName().endsWith("FinancialDynamicPicker"));
        // "Sucursal 12" finds several branches; only "Sucursal 125" is picked.
        option(search, shadowOf(search).getNextStartedActivityForResult().intent, "Sucursal 125");
        assertTrue(search.isFinishing());
        shadowOf(send).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        shows(send, "BNMX0303225");
        choose(send, "Choose the recipient's account type", "CHECKING");
        box(send.getWindow().getDecorView(), "Enter the recipient's account number").setText("012345678901234567");
        tap(send.findViewById(R.id.pricebox_continue));
        shows(send, "Transfer summary");
        shows(send, "Sucursal 125");
    }

    /** Paid out as mobile money in the Philippines: the provider is offered once the wallet's number is typed twice alike; the summary shows both. */
    @Test
    public void mobileMoneyIsPaidOut() {
        RemittanceRoutes.get().addReceiver(customer, "Jose", "Cruz", "639171234567", "PH");
        SendMoneyActivity send = amount("250", "4,250");
        philippines(send);
        while (shadowOf(send).getNextStartedActivityForResult() != null) ;  // the banner is kept among those started for a result too
        shows(send, "14,000");
        tapText(send, "Continue");
        shows(send, "Last name");
        tapText(send, "Continue");
        shows(send, "Jose Cruz");
        pick(send, "Jose Cruz");
        tapText(send, "Continue");
        shows(send, "at the end");
        tap(send.findViewById(R.id.receiving_method_mobile));
        type(send, "Phone number", "+639171234567");
        type(send, "Confirm phone number", "+639171234500");
        touch(send, "Select a provider");
        // Mismatched numbers block the provider picker, so nothing is started.
        shows(send, "The phone numbers do not match");
        assertNull(shadowOf(send).peekNextStartedActivityForResult());
        type(send, "Confirm phone number", "");
        type(send, "Confirm phone number", "+63 917 123 4567");  // as the phone field shows its number since the check
        choose(send, "Select a provider", "GCash");
        tap(send.findViewById(R.id.pricebox_continue));
        shows(send, "Transfer summary");
        shows(send, "Mobile money");
        shows(send, "GCash");
    }
}
