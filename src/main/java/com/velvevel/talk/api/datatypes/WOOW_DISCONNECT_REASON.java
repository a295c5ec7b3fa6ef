/*
 * Maps the integer disconnect codes exchanged with native code to enum constants and back.
 * getValue gives a constant's code, and get looks a code up in a static map that is filled once,
 * when the class loads.
 */
package com.velvevel.talk.api.datatypes;

import com.velvevel.talk.api.utils.DefaultHashMap;

import java.util.EnumSet;
import java.util.Map;

public enum WOOW_DISCONNECT_REASON {
	WOOW_DISCONNECT_REASON_NETWORK_ISSUE(0),
	WOOW_DISCONNECT_REASON_CONNECTION_REPLACED(1),
	WOOW_DISCONNECT_REASON_INTERNAL_SERVER_ERROR(2);

	private static final Map<Integer, WOOW_DISCONNECT_REASON> lookup = new DefaultHashMap<Integer, WOOW_DISCONNECT_REASON>();
	static {
		for( WOOW_DISCONNECT_REASON reason : EnumSet.allOf(WOOW_DISCONNECT_REASON.class))
			lookup.put(reason.getValue(), reason);
	}
	
	private final int value;
	
	WOOW_DISCONNECT_REASON(int value) { this.value = value; }
	
	public int getValue() { return value; }
	public static WOOW_DISCONNECT_REASON get(int val) { return lookup.get(val); }
	
}
