/*
 * Checks that a server minimum version above the app's makes the update check that runs as the
 * application starts open AppUpdateActivity. That prompt offers no skip and cannot be left with
 * back. The minimum is set in @BeforeClass, before the test's application is set up, so the check
 * already sees it.
 */
package com.zalvino.nobelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalvino.nobelapp.activities.AppUpdateActivity;
import com.zalvino.nobelapp.host.NobelServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The update check that the application makes at its start opens the update prompt; a mandatory one stays. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    @BeforeClass
    public static void serverRequiresANewerVersion() {
        NobelServer.start().reset();
        // A minimum version the app does not meet makes the update mandatory.
        NobelServer.get().setMinimumVersion("9.0.0");
    }

    @Test
    public void aMandatoryUpdateCannotBeSkipped() {
        // A one-element array lets the lambda keep the intent it found.
        Intent[] prompt = new Intent[1];
        // Each poll takes the next started intent from the queue, so the first non-null one is the
        // prompt.
        StartTest.await(() -> (prompt[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(AppUpdateActivity.class.getName(), prompt[0].getComponent().getClassName());

        // The prompt is built from the intent the check started, so it sees the extras the check
        // put in it.
        ActivityController<AppUpdateActivity> controller = Robolectric.buildActivity(AppUpdateActivity.class, prompt[0]).setup();
        AppUpdateActivity activity = controller.get();
        // Skip is hidden or gone for a mandatory update.
        assertTrue(activity.findViewById(R.id.app_update_dialog_skip).getVisibility() != View.VISIBLE);
        activity.onBackPressed();
        // Back does not finish the prompt.
        assertFalse(activity.isFinishing());
    }
}
