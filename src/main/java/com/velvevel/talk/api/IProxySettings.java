/*
 * Declares paired getters and setters for proxy type, hostname, port, user name and password, plus
 * Release.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.PROXY_TYPE;

public interface IProxySettings {
	/**
	 * The type setter is the only one here with no boolean result.
	 */
	void SetProxyType(PROXY_TYPE val);
	PROXY_TYPE GetProxyType();
	boolean SetProxyHostname(String val);
	String GetProxyHostname();
	boolean SetProxyPort(int val);
	int GetProxyPort();
	boolean SetProxyUsername(String val);
	String GetProxyUsername();
	boolean SetProxyPassword(String val);
	String GetProxyPassword();
	void Release();
}
