/*
 * Translates the ten integer result codes of the talk API into enum constants and back. The static
 * block runs once at class load and puts every constant into the lookup map under its value, so
 * get(5) returns WOOW_TALK_XMPP_CLIENT_ERROR.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum WOOW_TALK_ERROR_CODE {
	WOOW_TALK_OK(0),
	WOOW_TALK_ALREADY_LOGGED_IN(1),
	WOOW_TALK_INVALID_JID(2),
	WOOW_TALK_EMPTY_PASSWORD(3),
	WOOW_TALK_CONNECTION_FAILED(4),
	WOOW_TALK_XMPP_CLIENT_ERROR(5),
	WOOW_TALK_ERROR_UNAUTHORIZED(6),
	WOOW_TALK_CONNECTION_TIMEOUT(7),
	WOOW_TALK_CONNECTION_FAILED_RETRY_LATER(8),
	WOOW_TALK_MAX_SESSION_LIMIT(9);
		
	private static final Map<Integer, WOOW_TALK_ERROR_CODE> lookup = new DefaultHashMap<Integer, WOOW_TALK_ERROR_CODE>();
	static { 
		for( WOOW_TALK_ERROR_CODE reason : EnumSet.allOf(WOOW_TALK_ERROR_CODE.class)) 
			lookup.put(reason.getValue(), reason);
	}
	
	private final int value;
		
	WOOW_TALK_ERROR_CODE(int value) { this.value = value; }
	
	public int getValue() { return value; }
	public static WOOW_TALK_ERROR_CODE get(int val) { return lookup.get(val); }
}
