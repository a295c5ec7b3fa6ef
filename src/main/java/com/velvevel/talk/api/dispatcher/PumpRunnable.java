package com.velvevel.talk.api.dispatcher;

import com.velvevel.talk.api.jni.NativeEventDispacher;

/**
 * So it can be run by a message pump.
 *
 */
public class PumpRunnable implements Runnable {
	
	private long p_this_ = 0;
	private boolean io_process_ = false;
	
	/**
	 * Holds the native pointer and flag that are passed unchanged to DispatchMessages on every
	 * run.
	 */
	public PumpRunnable(long p_this, boolean io_process) { 
		this.p_this_ = p_this;
		this.io_process_ = io_process; 
	}
	
	@Override
	public void run() {
		NativeEventDispacher.DispatchMessages(this.p_this_, this.io_process_);
	}

}
