package com.zalvino.nobelapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.activities.SplashActivity;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.OnboardingRoutes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its launcher would (README: mvn test -Dtest=StartApp), with the backend stand-in running, follows the
 * screens each step starts and prints where it lands: the activity and the texts shown on screen.
 * With -Dnobel.phone=<digits> -Dnobel.pin=<pin> the server first makes that account and the app logs in to it as its
 * PIN screen does; -Dnobel.balance=<amount> sets the account's balance. -Dnobel.brands=NC:e-mail:password[:billing],...
 * makes accounts at the brands; -Dnobel.start=<activity class>[?name=value&...] starts at that screen instead of the
 * launcher (for a job whose opener is not wired yet).
 * -Dnobel.steps="a;b=text;menu:c" then walks a job: a taps the view with id a, b=text types into view b, menu:c picks
 * toolbar entry c (ids by their resource names, android:x for the platform's, in the screen or its open dialog),
 * sms:number delivers to the phone the SMS that the server last texted to that number; each screen a step starts is
 * followed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        NobelServer server = NobelServer.start();
        StartTest.startProviders();
        String phone = System.getProperty("nobel.phone");
        if (phone != null) {
            String pin = System.getProperty("nobel.pin", "1234");
            server.addPhoneAccount(phone, pin).setBalance(new java.math.BigDecimal(System.getProperty("nobel.balance", "0")));
            StartTest.logIn(phone, pin);
        }
        // accounts at the brands (NC, EP) that the app can link: -Dnobel.brands=NC:ann@example.com:Secret12[:billing],...
        for (String brand : System.getProperty("nobel.brands", "").split(",")) {
            String[] fields = brand.split(":");
            if (fields.length >= 3) OnboardingRoutes.get().addBrandAccount(fields[0], fields[1], fields[2], fields.length > 3);
        }
        String start = System.getProperty("nobel.start");
        Activity activity = follow(start == null ? Robolectric.buildActivity(SplashActivity.class).setup().get() : startAt(start));
        settle();
        for (String step : System.getProperty("nobel.steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("step " + step.trim());
            perform(activity, step.trim());
            endAnimations(activity.getWindow().getDecorView());
            settle();
            activity = follow(activity);
            settle();
        }
        System.out.println("Landed on " + activity.getClass().getName() + ":\n" + StartTest.texts(activity.getWindow().getDecorView()));
        for (View dialog : dialogs(activity)) {
            System.out.println("Dialog:\n" + StartTest.texts(dialog));
        }
    }

    /** -Dnobel.start=<activity class>[?name=value&...]: a screen whose opener is not wired yet, with its extras. */
    private static Activity startAt(String start) {
        String[] parts = start.split("\\?", 2);
        Intent intent = new Intent().setClassName(org.robolectric.RuntimeEnvironment.getApplication(), parts[0]);
        for (String extra : parts.length > 1 ? parts[1].split("&") : new String[0]) {
            String[] pair = extra.split("=", 2);
            if (pair[1].matches("-?[0-9]+")) intent.putExtra(pair[0], Integer.parseInt(pair[1]));
            else intent.putExtra(pair[0], pair[1]);
        }
        System.out.println("-> " + parts[0]);
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** Builds each screen that the given one starts, in turn; returns the last. */
    private static Activity follow(Activity activity) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() == null) {
                System.out.println("-> " + next);
                continue;
            }
            System.out.println("-> " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        return activity;
    }

    /** Robolectric draws no frames: a view animation that a step started is run to its end, whose listener then acts. */
    private static void endAnimations(View view) {
        android.view.animation.Animation animation = view.getAnimation();
        if (animation != null && animation.hasStarted() && !animation.hasEnded()) {
            long now = android.os.SystemClock.uptimeMillis();
            android.view.animation.Transformation transformation = new android.view.animation.Transformation();
            animation.getTransformation(now, transformation);
            animation.getTransformation(now + animation.getDuration() + animation.getStartOffset(), transformation);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                endAnimations(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets the screen's own requests come back. */
    private static void settle() {
        long until = System.currentTimeMillis() + 1500;
        StartTest.await(() -> System.currentTimeMillis() > until);
    }

    private static void perform(Activity activity, String step) {
        if (step.startsWith("sms:")) {
            String text = NobelServer.get().text(step.substring(4));
            if (text == null) throw new IllegalArgumentException("The server texted nothing to " + step.substring(4));
            StartTest.receiveSms("+10000000000", text);
            return;
        }
        if (step.startsWith("menu:")) {
            int id = id(activity, step.substring(5));
            Toolbar toolbar = find(activity.getWindow().getDecorView(), Toolbar.class);
            if (toolbar == null || !toolbar.getMenu().performIdentifierAction(id, 0)) {
                throw new IllegalArgumentException("No toolbar entry " + step + " on " + activity.getClass().getName());
            }
            return;
        }
        String[] parts = step.split("=", 2);
        View view = view(activity, id(activity, parts[0]));
        if (view == null) throw new IllegalArgumentException("No view " + parts[0] + " on " + activity.getClass().getName());
        if (parts.length == 2) {
            // a field made of several views (FloatLabelTextView) takes the text in its text box
            (view instanceof TextView ? (TextView) view : find(view, android.widget.EditText.class)).setText(parts[1]);
        } else {
            view.performClick();
        }
    }

    private static int id(Activity activity, String name) {
        String pkg = name.startsWith("android:") ? "android" : activity.getPackageName();
        int id = activity.getResources().getIdentifier(name.replaceFirst("^android:", ""), "id", pkg);
        if (id == 0) throw new IllegalArgumentException("No id " + name);
        return id;
    }

    /** The view with that id in an open dialog, else on the screen. */
    private static View view(Activity activity, int id) {
        for (View dialog : dialogs(activity)) {
            View view = dialog.findViewById(id);
            if (view != null) return view;
        }
        return activity.findViewById(id);
    }

    private static List<View> dialogs(Activity activity) {
        List<View> views = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            collect(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), views);
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest.isShowing() && !views.contains(latest.getWindow().getDecorView())) {
            views.add(latest.getWindow().getDecorView());
        }
        return views;
    }

    private static void collect(List<Fragment> fragments, List<View> views) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                views.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
            if (fragment.isAdded()) collect(fragment.getChildFragmentManager().getFragments(), views);
        }
    }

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
