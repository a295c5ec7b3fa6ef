package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.utils.WoowLogger;

import java.util.Arrays;

/**
 * This class represents the base class which all native interfaces got already implemented.
 * From this launches you get the instance sent on the constructor of the derived class, you 
 * can also mark to delete in the destructor. 
 *
 */
public abstract class BaseImpl {

	/**
	 * Cleared after the first NativeRelease, so Release followed by finalization frees the native
	 * object only once.
	 */
	private boolean should_release = false;
	
	protected final long pThis;
	/**
	 * A zero pointer is logged with the current stack and rejected. The CreateInstance factories
	 * check for zero first and return null instead.
	 */
	public BaseImpl(long pThis, boolean should_release) {
		this.pThis = pThis;
		this.should_release = should_release;
		if (0 == pThis) { 
			WoowLogger.Log(4, "BaseImpl received null native pointer => class: "+getClass().getName()+" stack: "+ Arrays.toString(Thread.currentThread().getStackTrace()));
			throw new NullPointerException("BaseImpl pointer is null"); 
		}
	}
	
	private void destroyObject() {
		if (0 == pThis) return;
		if (!should_release) return;
		NativeRelease(pThis);
		should_release = false;
		return;
	}

	/**
	 * Returns the object instance of the derived class.
	 * @return Pointer to instance.
	 */
	public long GetCppPointer() { return pThis; }
	
	/**
	 * It release the internal native pointer and calls destroyObject().
	 */
	public void Release() { 
		destroyObject();
	}
	
	/**
	 * It calls destroyObject().
	 */
	@Override 
	@SuppressWarnings("deprecation")
	protected void finalize() throws Throwable {
		super.finalize();
		destroyObject();
	}
	
	/**
	 * Prepares the native pointer for release. According to the derived class instance.
	 * @param pThis Pointer
	 */
	protected abstract void NativeRelease(long pThis);
}
