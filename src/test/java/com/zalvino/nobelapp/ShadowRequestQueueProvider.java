package com.zalvino.nobelapp;

import com.android.volley.RequestQueue;
import com.zalvino.nobelapp.background.BalanceLoadTask;
import com.zalvino.nobelapp.volley.RequestQueueProvider;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Test harness: each test has its own request queue. Robolectric drops the main looper's messages after a test, so a
 * request still waiting there for its answer (one that waits for its re-login, holding AuthRetryPolicy's lock) would
 * wait for ever and hold up the tests after it: its queue is stopped, which ends it. Its threads end before the next
 * test starts (one still answering would clear that test's token when its own is refused), and so does a balance still
 * being read, whose text would otherwise reach the next test's looper. Robolectric runs the resetters of the shadows
 * that its providers name, so this shadow is its own provider (META-INF/services).
 */
@Implements(RequestQueueProvider.class)
public class ShadowRequestQueueProvider implements ShadowProvider {

    @Resetter
    public static void reset() {
        RequestQueue queue = ReflectionHelpers.getStaticField(RequestQueueProvider.class, "requestQueue");
        if (queue != null) {
            queue.cancelAll(request -> true); // an answer still on its way is then not delivered to the next test
            queue.stop();
            join(ReflectionHelpers.getField(queue, "mCacheDispatcher"));
            for (Thread dispatcher : (Thread[]) ReflectionHelpers.getField(queue, "mDispatchers")) {
                join(dispatcher);
            }
        }
        ReflectionHelpers.setStaticField(RequestQueueProvider.class, "requestQueue", null);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof BalanceLoadTask) join(thread);
        }
    }

    private static void join(Thread thread) {
        try {
            thread.join(10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void reset(ClassTracker classTracker) {
        reset();
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
