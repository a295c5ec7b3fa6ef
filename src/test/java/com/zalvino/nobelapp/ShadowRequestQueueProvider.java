package com.zalvino.nobelapp;

import com.android.volley.RequestQueue;
import com.zalvino.nobelapp.volley.RequestQueueProvider;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test harness: each test has its own request queue. Robolectric drops the main looper's messages after a test, so a
 * request still waiting there for its answer (one that waits for its re-login, holding AuthRetryPolicy's lock) would
 * wait for ever and hold up the tests after it: its queue is stopped, which ends it.
 */
@Implements(RequestQueueProvider.class)
public class ShadowRequestQueueProvider {

    @Resetter
    public static void reset() {
        // Reads the private static field by name, so renaming "requestQueue" in
        // RequestQueueProvider breaks this reset.
        RequestQueue queue = ReflectionHelpers.getStaticField(RequestQueueProvider.class, "requestQueue");
        if (queue != null) {
            queue.cancelAll(request -> true); // an answer still on its way is then not delivered to the next test
            // Stopping the queue ends a request still waiting for its re-login, so it cannot hold
            // up later tests.
            queue.stop();
        }
        // Clearing the field keeps the next test from reusing this stopped queue.
        ReflectionHelpers.setStaticField(RequestQueueProvider.class, "requestQueue", null);
    }
}
