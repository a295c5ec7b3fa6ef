/*
 * Checks that a hang-up signalled on a CallInstanceImpl reaches a registered
 * ICallInstanceListener, but only after the main looper runs. A Robolectric shadow replaces
 * NativeEventDispacher.DispatchMessages with a drain of Runnables the test queues. So the events
 * run only when the pump's posted message is handled on the main looper. The test then idles the
 * looper and checks the reason the listener received.
 */
package com.velvevel.talk.api.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.velvevel.talk.api.audio.DeviceManager;
import com.velvevel.talk.api.datatypes.HANGUP_REASON;
import com.velvevel.talk.api.dispatcher.MessagePump;
import com.velvevel.talk.api.jni.NativeEventDispacher;
import com.velvevel.talk.api.listeners.ICallInstanceListener;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine queues an event and has its message pump dispatch it; the call listener that the app
 * registers (as pojos.ws.Call does, callInstance.AddListener(this)) gets it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = CallEventDispatchTest.ShadowNativeEventDispacher.class)
public class CallEventDispatchTest {

    /** The engine's side of DispatchMessages: runs the events it has queued. */
    @Implements(NativeEventDispacher.class)
    public static class ShadowNativeEventDispacher {
        /**
         * The queue is static, so it is shared by every test in the class; each dispatch drains it
         * fully, so nothing carries past one.
         */
        static final Queue<Runnable> queued = new ArrayDeque<>();

        @Implementation
        protected static void DispatchMessages(long nativeInstance, boolean hasMessage) {
            // Polls until the queue is empty, so events queued while one runs are handled in the
            // same dispatch.
            for (Runnable event; (event = queued.poll()) != null; )
                event.run();
        }
    }

    @Test
    public void hangupReachesTheAppsCallListener() {
        Context context = RuntimeEnvironment.getApplication();
        // The call instance is built directly from the application context and fresh
        // collaborators.
        CallInstanceImpl call = new CallInstanceImpl(0x1001L, DeviceManager.create(context),
                new RefCountedEglContext(), context, false);
        List<HANGUP_REASON> hangups = new ArrayList<>();
        // A dynamic proxy implements the whole listener interface and returns null from every
        // method. Only OnSessionHangup for this instance is recorded, with its third argument
        // taken as the reason.
        call.AddListener((ICallInstanceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ICallInstanceListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("OnSessionHangup") && args[0] == call)
                        hangups.add((HANGUP_REASON) args[2]);
                    return null;
                }));

        // the engine: a busy hang-up (native value 1) for the call's session, then a pump message
        MessagePump pump = MessagePump.CreateMessagePump(0x2002L);
        // The event is queued before posting, so the dispatch finds it.
        ShadowNativeEventDispacher.queued.add(() -> call.SignalOnSessionHangup("session-1", 1));
        pump.PostMessage(true);
        // Posting alone has not dispatched: nothing runs until the main looper handles the
        // message.
        assertEquals(Collections.emptyList(), hangups);
        // Running the main looper's pending work reaches DispatchMessages and so the hang-up.
        shadowOf(Looper.getMainLooper()).idle();

        // Native value 1 reaches the listener as HANGUP_BUSY.
        assertEquals(Collections.singletonList(HANGUP_REASON.HANGUP_BUSY), hangups);
        // Pins another point of the mapping: 3 is HANGUP_DECLINE.
        assertEquals(HANGUP_REASON.HANGUP_DECLINE, HANGUP_REASON.get(3));
    }
}
