package com.zalvino.nobelapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalvino.nobelapp.activities.SplashActivity;
import com.zalvino.nobelapp.host.NobelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher would (README: mvn test -Dtest=StartApp), with the backend stand-in running, follows the
 * screens each step starts and prints where it lands: the activity and the texts shown on screen.
 * With -Dnobel.phone=<digits> -Dnobel.pin=<pin> the server first makes that account and the app logs in to it as its
 * PIN screen does; -Dnobel.balance=<amount> sets the account's balance.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        NobelServer server = NobelServer.start();
        StartTest.startProcessLifecycle();
        String phone = System.getProperty("nobel.phone");
        if (phone != null) {
            String pin = System.getProperty("nobel.pin", "1234");
            server.addPhoneAccount(phone, pin).setBalance(new java.math.BigDecimal(System.getProperty("nobel.balance", "0")));
            StartTest.logIn(phone, pin);
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("-> " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
        }
        // let the screen's own requests come back
        long until = System.currentTimeMillis() + 2000;
        StartTest.await(() -> System.currentTimeMillis() > until);
        System.out.println("Landed on " + activity.getClass().getName() + ":\n" + StartTest.texts(activity.getWindow().getDecorView()));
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
