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

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its launcher would (README: mvn test -Dtest=StartApp), with the backend stand-in running, follows the
 * screens each step starts and prints where it lands: the activity and the texts shown on screen.
 * With -Dnobel.phone=<digits> -Dnobel.pin=<pin> the server first makes that account and the app logs in to it as its
 * PIN screen does; -Dnobel.balance=<amount> sets the account's balance.
 * -Dnobel.steps="a;b=text;menu:c" then walks a job: a taps the view with id a, b=text types into view b, menu:c picks
 * toolbar entry c (ids by their resource names, android:x for the platform's, in the screen or its open dialog),
 * grant:p grants permission p as the user would in the system's settings; each screen a step starts is followed.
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
        Activity activity = settle(Robolectric.buildActivity(SplashActivity.class).setup().get());
        for (String step : System.getProperty("nobel.steps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("step " + step.trim());
            perform(activity, step.trim());
            activity = settle(settle(activity));
        }
        System.out.println("Landed on " + activity.getClass().getName() + ":\n" + StartTest.texts(activity.getWindow().getDecorView()));
        for (View dialog : dialogs(activity)) {
            System.out.println("Dialog:\n" + StartTest.texts(dialog));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Builds each screen that the app has started, in the order it started them; returns the last. */
    private static Activity follow(Activity activity) {
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(0, next);   // Robolectric hands out the latest first
        }
        for (Intent next : started) {
            if (next.getComponent() == null) {
                System.out.println("-> " + next);
                continue;
            }
            System.out.println("-> " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        return activity;
    }

    /** Lets the screen's own requests come back; meanwhile the services and screens that the app starts run as they start. */
    private static Activity settle(Activity activity) {
        long until = System.currentTimeMillis() + 1500;
        Activity[] current = {activity};
        StartTest.await(() -> {
            StartTest.runServices();
            current[0] = follow(current[0]);
            return System.currentTimeMillis() > until;
        });
        return current[0];
    }

    private static void perform(Activity activity, String step) {
        if (step.startsWith("grant:")) {
            shadowOf(activity.getApplication()).grantPermissions(step.substring(6));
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
            ((TextView) view).setText(parts[1]);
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
