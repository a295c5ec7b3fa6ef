/*
 * Runs one of two prebuilt PumpRunnable tasks, chosen by a boolean, on this Handler's looper,
 * either posted without waiting or sent so that the caller blocks until the task has run. Blocking
 * sends take a ticket from sent, and handleMessage and ClearQueue raise handled and call notifyAll
 * under the object's monitor to release the waiters.
 */
package com.velvevel.talk.api.dispatcher;

import android.os.Handler;
import android.os.Message;

import com.velvevel.talk.api.utils.WoowLogger;

/**
 * This class will be a class implementing android native message pump and dispatcher.
 *
 */
public class MessagePump extends Handler {

	private long pThis = 0;
	private PumpRunnable io_proc_true_ = null;
	private PumpRunnable io_proc_false = null;
	private int sent = 0;
	private int handled = 0;
	
	public MessagePump(long pThis) { 
		this.pThis = pThis;
		this.io_proc_true_ = new PumpRunnable(this.pThis, true);
		this.io_proc_false = new PumpRunnable(this.pThis, false);
	}
	public static MessagePump CreateMessagePump(long pThis) { return new MessagePump(pThis); }
	
	public synchronized void ClearQueue() {
		this.removeCallbacksAndMessages(null);
		// Marks every issued ticket as handled, so callers waiting on dropped messages return.
		handled = sent;
		notifyAll();
	}
	
	public void PostMessage(boolean io_process) {
		this.post(io_process ? this.io_proc_true_ : this.io_proc_false);
	}
	
	public void PostMessageDelayed(int delayMillis, boolean io_process) {
		this.postDelayed(io_process ? this.io_proc_true_ : this.io_proc_false, delayMillis);
	}
	
	public synchronized void SendMessage(boolean io_process) {
		Message msg = obtainMessage();
		msg.obj = io_process;
		// Tickets count up, so the third send waits until handled reaches 3.
		int ticket = msg.arg1 = ++sent;
		if (sendMessage(msg)) {
			try {
				while (handled < ticket) wait();
			} catch (InterruptedException e) {
				WoowLogger.Log(4, MessagePump.class.getName()+" : "+e.getMessage());
			}
		}
	}
	
	@Override
	public synchronized void handleMessage(Message msg) {
		((Boolean)msg.obj ? this.io_proc_true_ : this.io_proc_false).run();
		// Max keeps handled from dropping below a value that ClearQueue already set.
		handled = Math.max(handled, msg.arg1);
		notifyAll();
	}
}
