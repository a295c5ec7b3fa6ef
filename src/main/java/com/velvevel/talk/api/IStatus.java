/*
 * Declares a contact's presence: JID, availability, client version, show mode, status text,
 * capability set, last mobile time and timestamp, with setters for show, status and capabilities.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.CONTACT_CLIENT_CAPABILITIES_FLAGS;
import com.velvevel.talk.api.datatypes.STATUS_SHOW_TYPE;

import java.util.EnumSet;

public interface IStatus {
	IJid Jid();
	boolean Available();
	String Version();
	STATUS_SHOW_TYPE Show();
	/**
	 * Overloaded with and without the possible_forced flag.
	 */
	void SetShow(STATUS_SHOW_TYPE val_show, boolean possible_forced);
	void SetShow(STATUS_SHOW_TYPE val_show);
	String Status();
	boolean SetStatus(String val);
	EnumSet<CONTACT_CLIENT_CAPABILITIES_FLAGS> Capabilities();
	void SetCapabilities(EnumSet<CONTACT_CLIENT_CAPABILITIES_FLAGS> val);
	/**
	 * Takes a single capability flag and returns an int version, whereas Capabilities returns the
	 * whole set.
	 */
	int CapabilityVersion(CONTACT_CLIENT_CAPABILITIES_FLAGS val);
	IDateTime LastOnMobile();
	IDateTime Timestamp();
	void Release();
}
