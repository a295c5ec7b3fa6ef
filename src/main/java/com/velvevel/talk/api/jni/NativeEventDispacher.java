package com.velvevel.talk.api.jni;

/**
 * The native symbol is derived from this exact class name, so correcting its spelling breaks the
 * JNI binding of DispatchMessages.
 */
public class NativeEventDispacher {

	private NativeEventDispacher() {
		// No initialization
	}

	/**
	 * This call will trigger the worker thread to pick up the messages and process them. Messages are
	 * processed in the same order they were queued.
     * hasMessage indicates if a message queue has at least one message in queue.
     * If hasMessage is true, the client app MUST call DispatchMessages again immediately to maximize performance (Signaling),
     * If hasMessage is false, we want to give more priority to the processing thread. The client application must sleep for at least one ms!
	 */
	public static native void DispatchMessages(long nativeInstance, final boolean hasMessage);
}
