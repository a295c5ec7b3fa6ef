/*
 * Static JNI entry points for a native date-time value. They provide field getters, setters from
 * calendar fields or millisecond timestamps, and conversion between local time and UTC.
 */
package com.velvevel.talk.api.jni;

public class IDateTimeNative {

    private IDateTimeNative() {
    }

    public static native int Day(long nativeObject);
    public static native int Hour(long nativeObject);
    public static native boolean IsUTC(long nativeObject);
    public static native boolean IsValid(long nativeObject);
    /**
     * Local and UTC return a long, while ToLocal and ToUTC return only a boolean; each of the four
     * is a separate native call.
     */
    public static native long Local(long nativeObject);
    public static native int Millisecond(long nativeObject);
    public static native int Minute(long nativeObject);
    public static native int Month(long nativeObject);
    public static native void Release(long nativeObject);
    public static native int Second(long nativeObject);
    /**
     * Java tells the overloads apart by argument type. This one takes every calendar field plus an
     * isUTC flag, and the next one takes a millisecond timestamp and a base year.
     */
    public static native void SetDate(long nativeObject, int year, int month, int day, int hour, int minute, int second, int millisecond, boolean isUTC);
    public static native void SetDate(long nativeObject, long timestampInMilliseconds, int baseYear);
    public static native void SetUnixTimestampMSec(long nativeObject, long timestampInMilliseconds);
    public static native boolean ToLocal(long nativeObject);
    public static native boolean ToUTC(long nativeObject);
    public static native long UTC(long nativeObject);
    public static native long UnixTimestamp(long nativeObject);
    public static native long UnixTimestampMSec(long nativeObject);
    public static native int Year(long nativeObject);
}
