package com.zalvino.nobelapp.util;

/**
 * Thread helpers.
 */
public class ThreadUtil {

    private ThreadUtil() {
    }

    /**
     * Interrupts the thread if it is still running; null is ignored.
     */
    public static void interruptThread(Thread thread) {
        // Interrupting only asks the thread to stop. It does not wait for it.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
    }
}
