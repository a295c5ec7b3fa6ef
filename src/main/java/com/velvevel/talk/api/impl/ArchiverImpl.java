/*
 * Wraps a native archiver and forwards each add call with the native pointer held by BaseImpl.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IArchiver;
import com.velvevel.talk.api.jni.IArchiverNative;

/**
 * Implementation of an archiver.
 *
 */
public class ArchiverImpl extends BaseImpl implements IArchiver {

	private ArchiverImpl(long pThis, boolean freeObject) { super(pThis, freeObject); }
	public static ArchiverImpl CreateInstance(long pThis, boolean freeObject)
	{
		if (0 == pThis) return null;
		return new ArchiverImpl(pThis, freeObject);
	}
	
	@Override
	protected void NativeRelease(long pThis) { IArchiverNative.Release(pThis); }

	@Override 
	public boolean AddEncryptedFile(String pFileName, String pAddress, String pPassword)
	{ return IArchiverNative.AddEncryptedFile(pThis, pFileName, pAddress, pPassword); }
	
	/**
	 * The parameter order differs from AddEncryptedFile: password comes before address here, and
	 * each method passes its arguments on in its own order.
	 */
	@Override
	public boolean AddRawFile(String pFileName, String pPassword, String pAddress)
	{ return IArchiverNative.AddRawFile(pThis, pFileName, pPassword, pAddress); }
}
