/*
 * Snapshot of a native active-call conversation. The constructor copies the call id, conversation
 * jid and initiator jid out of the native object once, and the getters return those copies without
 * touching native code again.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IActiveCallConversation;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IActiveCallConversationNative;

/**
 * Exposes the active call conversation. This comes from the native implementation (C++)
 *
 */
public class ActiveCallConversationImpl implements IActiveCallConversation {

	private final String call_id;
	private final IJid conversation_id;
	private final IJid initiator;
	
	private ActiveCallConversationImpl (long pNative) {
		this.conversation_id = JidImpl.CreateInstance(IActiveCallConversationNative.GetConversationID(pNative));
		this.initiator = JidImpl.CreateInstance(IActiveCallConversationNative.GetInitiatorJid(pNative));
		this.call_id = IActiveCallConversationNative.GetCallID(pNative);	
	}
	
	public static ActiveCallConversationImpl CreateInstance(long pNative)
	{
		// A zero pointer yields null instead of an object, so callers must check the result.
		if (0 == pNative) return null;
		return new ActiveCallConversationImpl(pNative);
	}
	
	@Override
	public String GetCallID() {
		return this.call_id;
	}

	@Override
	public IJid GetConversationID() {
		return this.conversation_id;
	}

	@Override
	public IJid GetInitiatorJid() {
		return this.initiator;
	}

}
