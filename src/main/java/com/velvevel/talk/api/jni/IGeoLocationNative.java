/*
 * Native getters and setters on a geolocation item handle, with the coordinates carried as double.
 */
package com.velvevel.talk.api.jni;

public class IGeoLocationNative
{
	private IGeoLocationNative() {}
	
	public static native long AuthorID(long nHandle);
	
	public static native long ConversationID(long nHandle);
	
	public static native String Id(long nHandle);
	
	public static native double Latitude(long nHandle);
	
	public static native double Longitude(long nHandle);
	
	public static native void Release(long nHandle);
	
	public static native boolean SetConversationID(long nHandle, long nConversationID);
	
	public static native boolean SetId(long nHandle, String sId);
	
	/**
	 * The latitude and longitude setters return a boolean. No range is checked on this side, so
	 * any double, including NaN or 200.0, reaches native code unchanged.
	 */
	public static native boolean SetLatitude(long nHandle, double dblLatitude);
	
	public static native boolean SetLongitude(long nHandle, double dblLongitude);
	
	public static native long Timestamp(long nHandle);
}
