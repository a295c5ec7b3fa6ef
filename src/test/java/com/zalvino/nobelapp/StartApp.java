package com.zalvino.nobelapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.activities.SplashActivity;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.PhoneContacts;
import com.zalvino.nobelapp.managers.AppDataManager;
import com.zalvino.nobelapp.host.OnboardingRoutes;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its launcher would (README: mvn test -Dtest=StartApp), with the backend stand-in running, follows the
 * screens each step starts and prints where it lands: the activity and the texts shown on screen.
 * With -Dnobel.phone=<digits> -Dnobel.pin=<pin> the server first makes that account and the app logs in to it as its
 * PIN screen does; -Dnobel.balance=<amount> sets the account's balance, -Dnobel.linked=NC:<username>:USD,... links
 * calling accounts of other brands to it. -Dnobel.brands=NC:e-mail:password[:billing],... makes accounts at the
 * brands; -Dnobel.start=<activity class>[?name=value&...] starts at that screen instead of the launcher (for a job
 * whose opener is not wired yet).
 * -Dnobel.steps="a;b=text;menu:c" then walks a job: a taps the view with id a, b=text types into view b (or sets
 * number picker b to that number), menu:c picks
 * toolbar entry c (ids by their resource names, android:x for the platform's, in the screen or its open dialog),
 * text:T taps what shows the text T (a row, a tab, a button), hold:T long-presses it, drawer:x picks the drawer entry x,
 * nav taps the toolbar's navigation button (the drawer's burger), item:d=text taps the row of list d that shows that
 * text, allow answers the system's permission request with Allow, back presses back (its open dialog has it first),
 * launch opens the app again from the launcher once back has closed it, locale:L switches the device to
 * language L (it tells the app as Android does), sms:number delivers to the phone the SMS that the server last texted
 * to that number, field:L=text types into the form field labelled (or hinted) L and field:L opens its picker (a list,
 * where item: picks, or a date, which date:yyyy-MM-dd sets); each screen a step starts is followed, and when a screen
 * finishes, the one below it comes back.
 * Frames are drawn as a step settles, so that animations (the drawer) run.
 * -Dnobel.contacts="Ann Lee=+442071234567,ann@example.com;Bo=+14155550199" fills the phone's address book;
 * -Dnobel.recents="+442071234567,+14155550199" writes those calls, in that order, to the app's call history.
 * The app's background has steps too: push:k=v,k=v hands a push message to the app's messaging service as Firebase does,
 * broadcast:action sends a broadcast, days:n lets n days pass (the alarms that fall due fire), network:off and network:on,
 * notification taps the latest notification. The notifications shown are printed with the screen each one opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen, so that long lists show whole
public class StartApp {

    /**
     * The screens the app has open, the top first (push, peek and pop work on the top). Each is
     * kept as its controller, so it can be paused, resumed and destroyed.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() {
        NobelServer server = NobelServer.start();
        StartTest.startProviders();
        PhoneContacts contacts = PhoneContacts.register();
        // Each entry is "Name=number,mail,...". Entries without "=" are skipped, so the empty
        // default adds nothing.
        for (String contact : System.getProperty("nobel.contacts", "").split(";")) {
            if (contact.contains("=")) contacts.add(contact.split("=")[0], contact.split("=")[1].split(","));
        }
        for (String number : System.getProperty("nobel.recents", "").split(",")) {
            // Each number becomes a history entry with id "run-<number>", stamped now. The empty
            // default adds nothing.
            if (!number.isEmpty()) AppDataManager.getInstance().addCallHistoryEntry("run-" + number, -1, number, System.currentTimeMillis());
        }
        String phone = System.getProperty("nobel.phone");
        if (phone != null) {
            // The PIN defaults to 1234 and the balance to 0.
            String pin = System.getProperty("nobel.pin", "1234");
            com.zalvino.nobelapp.host.ServerAccount account = server.addPhoneAccount(phone, pin);
            account.setBalance(new java.math.BigDecimal(System.getProperty("nobel.balance", "0")));
            for (String linked : System.getProperty("nobel.linked", "").split(",")) {
                // Each linked entry is brand:username:currency. A non-empty entry with fewer than
                // three fields throws.
                if (!linked.isEmpty()) account.link(linked.split(":")[0], linked.split(":")[1], linked.split(":")[2]);
            }
            StartTest.logIn(phone, pin);
        }
        // accounts at the brands (NC, EP) that the app can link: -Dnobel.brands=NC:ann@example.com:Secret12[:billing],...
        for (String brand : System.getProperty("nobel.brands", "").split(",")) {
            String[] fields = brand.split(":");
            // Entries with fewer than three fields are skipped. A fourth field of any value marks
            // the account as billing.
            if (fields.length >= 3) OnboardingRoutes.get().addBrandAccount(fields[0], fields[1], fields[2], fields.length > 3);
        }
        String start = System.getProperty("nobel.start");
        // The first screen is the launcher's SplashActivity, unless nobel.start names another.
        screens.push(start == null ? Robolectric.buildActivity(SplashActivity.class).setup() : startAt(start));
        Activity activity = settle(follow(screens.peek().get()));
        for (String step : System.getProperty("nobel.steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("step " + step.trim());
            // "launch" counts only once the app has closed. While a screen is open, it reaches
            // perform and is read as a view id.
            if (step.trim().equals("launch") && screens.isEmpty()) {
                // opened again from the launcher: the process, its stored data and the server stay
                screens.push(Robolectric.buildActivity(SplashActivity.class).setup());
                activity = settle(follow(screens.peek().get()));
                continue;
            }
            // Any other step after the app has closed fails at once.
            if (screens.isEmpty()) throw new IllegalArgumentException("The app is closed: " + step + " needs launch first");
            perform(activity, step.trim());
            activity = settle(activity);
            // Each finished screen above the bottom is popped in the order Android follows: it
            // pauses, the one below gets its result and resumes, then the finished one stops.
            while (activity.isFinishing() && screens.size() > 1) {
                ActivityController<? extends Activity> done = screens.pop();
                returnResult(done.pause().get(), screens.peek().get());
                activity = screens.peek().resume().get();
                done.stop().destroy();
                System.out.println("<- " + activity.getClass().getName());
                activity = settle(activity);
            }
            // When the bottom screen finishes, the app is closed. `activity` still holds it, so
            // the printing below keeps a context.
            if (activity.isFinishing()) {
                screens.pop().pause().stop().destroy();
                System.out.println("The app closed: " + activity.getClass().getName() + " finished, the last screen");
            } else {
                activity = settle(activity);
            }
        }
        if (!screens.isEmpty()) {
            System.out.println("Landed on " + activity.getClass().getName() + ":\n" + StartTest.texts(activity.getWindow().getDecorView()));
            android.webkit.WebView web = find(activity.getWindow().getDecorView(), android.webkit.WebView.class);
            if (web != null) System.out.println("WebView at " + shadowOf(web).getLastLoadedUrl());
            for (View dialog : dialogs(activity)) {
                System.out.println("Dialog:\n" + StartTest.texts(dialog));
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            // The last saved intent is the screen that the notification opens.
            Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
            System.out.println("Notification: " + notification.extras.get(Notification.EXTRA_TEXT) + " -> "
                    + opens[opens.length - 1].getComponent().getClassName());
        }
    }

    /**
     * The network that network:off turned off, for network:on to restore. A network:on with no
     * earlier off restores null, so the device stays offline.
     */
    private static NetworkInfo offline;

    /** Performs a step of the app's background (see above); false if the step is not one. */
    private static boolean background(Context app, String step) {
        // Splits only at the first colon, so a value may hold colons.
        String[] parts = step.split(":", 2);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        switch (parts[0]) {
            case "push":
                // Each k=v becomes a string extra. A pair without "=" throws.
                Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
                for (String pair : parts[1].split(",")) {
                    message.putExtra(pair.split("=", 2)[0], pair.split("=", 2)[1]);
                }
                Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
                // The message goes to whichever of the app's services answers MESSAGING_EVENT.
                // With none, resolveService gives null and this throws.
                app.startService(message.setClassName(app, app.getPackageManager().resolveService(event, 0).serviceInfo.name));
                return true;
            case "broadcast":
                app.sendBroadcast(new Intent(parts[1]));
                return true;
            case "days":
                AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                // The clock itself does not move. Every alarm due within n days from now fires,
                // each once.
                long until = System.currentTimeMillis() + java.util.concurrent.TimeUnit.DAYS.toMillis(Long.parseLong(parts[1]));
                for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                    if (alarm.getTriggerAtMs() <= until) shadowOf(alarms).fireAlarm(alarm);
                }
                return true;
            case "network":
                if (parts[1].equals("off")) {
                    offline = connectivity.getActiveNetworkInfo();
                    shadowOf(connectivity).setActiveNetworkInfo(null);
                } else {
                    shadowOf(connectivity).setActiveNetworkInfo(offline);
                }
                // Tells the app's receivers of the change, as Android does.
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                return true;
            case "notification":
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                List<Notification> shown = shadowOf(manager).getAllNotifications();
                try {
                    // Taps the latest notification. With none shown, get(-1) throws.
                    shown.get(shown.size() - 1).contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            default:
                return false;
        }
    }

    /** -Dnobel.start=<activity class>[?name=value&...]: a screen whose opener is not wired yet, with its extras. */
    private static ActivityController<? extends Activity> startAt(String start) {
        // Splits at the first "?" only.
        String[] parts = start.split("\\?", 2);
        Intent intent = new Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(), parts[0]);
        for (String extra : parts.length > 1 ? parts[1].split("&") : new String[0]) {
            String[] pair = extra.split("=", 2);
            // A value of digits, with an optional minus, goes in as an int, anything else as a
            // String. E.g. "id=42&name=Ann" gives int 42 and "Ann", and "007" gives 7. A number
            // beyond the int range, or an extra without "=", throws.
            if (pair[1].matches("-?[0-9]+")) intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            else intent.putExtra(pair[0], pair[1]);
        }
        System.out.println("-> " + parts[0]);
        return Robolectric.buildActivity(classOf(intent), intent).setup();
    }

    /** A screen started for a result hands it to the one (or its fragment) that started it, as it finishes. */
    private static void returnResult(Activity done, Activity below) {
        // receiveResult throws for a screen not started for a result; that case is caught below.
        try {
            shadowOf(below).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without a request code: nothing to return
        }
    }

    /**
     * Builds each screen that the app has started, in the order it started them, as Android's task does: CLEAR_TASK
     * (with NEW_TASK) finishes every screen on the stack; a singleTask screen already on the stack, or one started with
     * CLEAR_TOP, finishes the screens above it and gets the intent (onNewIntent) when it is singleTask or singleTop or
     * SINGLE_TOP is set, else it finishes too and a new one is built; a singleTop screen on top gets the intent. A screen
     * that has finished leaves the stack once the next one is up, and hands its result to the one below. Returns the top.
     */
    private Activity follow(Activity activity) {
        List<Intent> started = new ArrayList<>();
        // Drains every intent started since the last call.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(0, next);   // Robolectric hands out the latest first
        }
        for (Intent next : started) {
            // Intents without a component, such as a link opened outside the app, are only
            // printed.
            if (next.getComponent() == null) {
                System.out.println("-> " + next + " " + next.getDataString());
                continue;
            }
            System.out.println("-> " + next.getComponent().getClassName());
            // The screen underneath pauses before the next one is built.
            if (!screens.isEmpty()) screens.peek().pause();
            int flags = next.getFlags();
            int mode = launchMode(next);
            // CLEAR_TASK takes effect only together with NEW_TASK.
            if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
                while (!screens.isEmpty()) screens.pop().stop().destroy();
            }
            ActivityController<? extends Activity> earlier = null;
            // `screens` iterates from the top, so `earlier` ends as the topmost unfinished screen
            // of that class.
            for (ActivityController<? extends Activity> screen : screens) {
                if (earlier == null && !screen.get().isFinishing() && screen.get().getClass() == classOf(next)) earlier = screen;
            }
            boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || mode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            // singleTask or CLEAR_TOP: the screens above `earlier` go. It keeps its place only
            // when it would take the intent as singleTop.
            if (earlier != null && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                while (screens.peek() != earlier) screens.pop().stop().destroy();
                if (!singleTop) {
                    screens.pop().stop().destroy();
                    earlier = null;
                }
            } else if (earlier != screens.peek() || !singleTop) {
                earlier = null;
            }
            // A parcelled copy, so that later changes by the starter do not reach the screen and
            // its extras are unparcelled as on a device.
            android.os.Parcel parcel = android.os.Parcel.obtain();  // the screen gets its own copy of the intent, as Android hands it over
            next.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            if (earlier != null) {
                earlier.newIntent(Intent.CREATOR.createFromParcel(parcel)).resume();
            } else {
                screens.push(Robolectric.buildActivity(classOf(next), Intent.CREATOR.createFromParcel(parcel)).setup());
            }
            parcel.recycle();
        }
        // Starts from index 1, so a finishing top is left to the step loop. Each finished screen
        // hands its result to the one below it (i + 1).
        List<ActivityController<? extends Activity>> stack = new ArrayList<>(screens);  // the top first
        for (int i = 1; i < stack.size(); i++) {
            if (!stack.get(i).get().isFinishing()) continue;
            screens.remove(stack.get(i));
            if (i + 1 < stack.size()) returnResult(stack.get(i).get(), stack.get(i + 1).get());
            stack.get(i).stop().destroy();
        }
        return screens.peek().get();
    }

    private static int launchMode(Intent intent) {
        try {
            // A class that is not in the manifest throws NameNotFoundException, which is rethrown
            // unchecked.
            return org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the screen's own requests come back, while the services and screens that the app starts run as they
     * start, then the animations of the screen it lands on play; returns that screen.
     */
    private Activity settle(Activity activity) {
        // Settles for 1500 ms of wall time. The condition turns true only then, so each poll
        // before it runs services and follows new screens.
        long until = System.currentTimeMillis() + 1500;
        // An array, so that the lambda can replace the screen it follows.
        Activity[] current = {activity};
        StartTest.await(() -> {
            StartTest.runServices();
            current[0] = follow(current[0]);
            return System.currentTimeMillis() > until;
        });
        StartTest.frames(current[0]);
        return current[0];
    }

    private static void perform(Activity activity, String step) {
        // Background steps are tried first, so their names take precedence over view ids.
        if (background(activity.getApplicationContext(), step)) return;
        if (step.startsWith("sms:")) {
            String text = NobelServer.get().text(step.substring(4));
            if (text == null) throw new IllegalArgumentException("The server texted nothing to " + step.substring(4));
            StartTest.receiveSms("+10000000000", text);
            return;
        }
        if (step.equals("allow")) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            // The results array is all zeros, and PERMISSION_GRANTED is 0, so every permission
            // requested reads as granted.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            return;
        }
        if (step.startsWith("menu:")) {
            int id = id(activity, step.substring(5));
            Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
            // performIdentifierAction is false when no entry has that id.
            if (toolbar == null || !toolbar.getMenu().performIdentifierAction(id, 0)) {
                throw new IllegalArgumentException("No toolbar entry " + step + " on " + activity.getClass().getName());
            }
            return;
        }
        if (step.startsWith("locale:")) {
            // The default locale changes before the broadcast, so receivers already read the new
            // one.
            Locale.setDefault(Locale.forLanguageTag(step.substring(7)));
            activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            return;
        }
        if (step.equals("back")) {
            List<Dialog> open = openDialogs(activity);
            if (open.isEmpty()) activity.onBackPressed(); else open.get(open.size() - 1).onBackPressed(); // the top dialog has it first
            return;
        }
        if (step.startsWith("drawer:")) {
            DrawerLayout drawer = find(activity.getWindow().getDecorView(), DrawerLayout.class);
            // Opened without animation, so its entries can be clicked at once.
            drawer.openDrawer(GravityCompat.START, false);
            view(activity, id(activity, step.substring(7))).performClick();
            drawer.closeDrawer(GravityCompat.START, false); // where its closing animation ends
            return;
        }
        if (step.startsWith("text:") || step.startsWith("hold:")) {
            // A match in a dialog wins over the screen's, and the last dialog checked wins among
            // dialogs. The search then climbs to the nearest ancestor that takes the tap or the
            // hold.
            View view = StartTest.withText(activity.getWindow().getDecorView(), step.substring(5));
            for (View dialog : dialogs(activity)) {
                if (StartTest.withText(dialog, step.substring(5)) != null) view = StartTest.withText(dialog, step.substring(5));
            }
            while (view != null && !(step.startsWith("text:") ? view.isClickable() : view.isLongClickable())) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            if (view == null) throw new IllegalArgumentException("Nothing to tap shows " + step + " on " + activity.getClass().getName());
            if (step.startsWith("text:")) view.performClick(); else view.performLongClick();
            return;
        }
        if (step.startsWith("field:")) {
            String[] pair = step.substring(6).split("=", 2);
            View field = SendMoneyTest.box(activity.getWindow().getDecorView(), pair[0]);
            // Climbs to the whole float-label field, which holds both the label and its text box.
            while (field != null && !(field instanceof com.torbezo.floatlabelpattern.FloatLabelTextView)) {
                field = field.getParent() instanceof View ? (View) field.getParent() : null;
            }
            if (field == null) throw new IllegalArgumentException("No field " + pair[0] + " on " + activity.getClass().getName());
            if (pair.length == 2) {
                find(field, android.widget.EditText.class).setText(pair[1]);
            } else {
                // A single ACTION_UP at 0,0 is enough to open the field's picker.
                field.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0)); // opens its picker
            }
            return;
        }
        if (step.startsWith("date:")) {
            java.time.LocalDate day = java.time.LocalDate.parse(step.substring(5));
            android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            // The picker's months count from 0, so MM 03 passes month 2.
            dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            return;
        }
        if (step.equals("nav")) {
            Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
            for (int i = 0; toolbar != null && i < toolbar.getChildCount(); i++) {
                View child = toolbar.getChildAt(i);
                // The navigation button is the child whose drawable is the toolbar's navigation
                // icon.
                if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                    child.performClick();
                    return;
                }
            }
            throw new IllegalArgumentException("No toolbar navigation button on " + activity.getClass().getName());
        }
        // The "item:" prefix is dropped, so parts[0] is the view id in both forms.
        String[] parts = step.replaceFirst("^item:", "").split("=", 2);
        View view = view(activity, id(activity, parts[0]));
        if (view == null) throw new IllegalArgumentException("No view " + parts[0] + " on " + activity.getClass().getName());
        if (step.startsWith("item:")) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                // A null convertView builds each row anew, so rows off screen are searched too.
                View row = list.getAdapter().getView(i, null, list);
                if (StartTest.texts(row).contains(parts[1])) {
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    return;
                }
            }
            throw new IllegalArgumentException("No row " + parts[1] + " in " + parts[0]);
        }
        if (parts.length == 2 && view instanceof com.zalvino.nobelapp.views.PinsView) {
            ((com.zalvino.nobelapp.views.PinsView) view).setPin(parts[1]); // a digit in each of its boxes
        } else if (parts.length == 2 && view instanceof android.widget.NumberPicker) {
            // as a finger scrolling it does: the value changes and its listener hears of it
            org.robolectric.util.ReflectionHelpers.callInstanceMethod(view, "setValueInternal",
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, Integer.parseInt(parts[1])),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
        } else if (parts.length == 2) {
            // a field made of several views (FloatLabelTextView) takes the text in its text box
            (view instanceof TextView ? (TextView) view : find(view, android.widget.EditText.class)).setText(parts[1]);
        } else {
            view.setPressed(true); // as a finger does: a switch reads it
            view.performClick();
            view.setPressed(false);
        }
    }

    private static int id(Activity activity, String name) {
        // An "android:" prefix looks up the platform's ids instead of the app's.
        String pkg = name.startsWith("android:") ? "android" : activity.getPackageName();
        int id = activity.getResources().getIdentifier(name.replaceFirst("^android:", ""), "id", pkg);
        // getIdentifier returns 0 for an unknown name.
        if (id == 0) throw new IllegalArgumentException("No id " + name);
        return id;
    }

    /** The view with that id in an open dialog, else on the screen. */
    private static View view(Activity activity, int id) {
        // Dialogs are searched first, as they lie over the screen.
        for (View dialog : dialogs(activity)) {
            View view = dialog.findViewById(id);
            if (view != null) return view;
        }
        return activity.findViewById(id);
    }

    private static List<View> dialogs(Activity activity) {
        List<View> views = new ArrayList<>();
        for (Dialog dialog : openDialogs(activity)) views.add(dialog.getWindow().getDecorView());
        return views;
    }

    /** The dialogs open over the screen, the latest shown last. */
    private static List<Dialog> openDialogs(Activity activity) {
        List<Dialog> dialogs = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            collect(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), dialogs);
        }
        // ShadowDialog keeps only the latest dialog. If it is showing and belongs to this
        // activity, it is moved to the end as the top.
        Dialog latest = ShadowDialog.getLatestDialog();
        Context owner = latest == null ? null : latest.getContext();
        while (owner instanceof ContextWrapper && owner != activity) owner = ((ContextWrapper) owner).getBaseContext();
        if (latest != null && latest.isShowing() && owner == activity) { // a screen's dialogs show only over it
            dialogs.remove(latest);
            dialogs.add(latest);
        }
        return dialogs;
    }

    private static void collect(List<Fragment> fragments, List<Dialog> dialogs) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                dialogs.add(((DialogFragment) fragment).getDialog());
            }
            // Child fragments are searched only for fragments that are added.
            if (fragment.isAdded()) collect(fragment.getChildFragmentManager().getFragments(), dialogs);
        }
    }

    /**
     * Depth first: the view itself, then its children in order. The first match is returned.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
