/*
 * Declares read-only codec details: ID, name, width, height, frame rate and preference, plus
 * Release.
 */
package com.velvevel.talk.api;

public interface IVideoCodec {
	int GetId();
	String GetName();
	int GetWidth();
	int GetHeight();
	int GetFramerate();
	int GetPreference();
	void Release();
}
