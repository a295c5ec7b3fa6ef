/*
 * Wraps a native date-time handle as an IDateTime, and each getter, setter and conversion passes
 * the handle in pThis to the matching IDateTimeNative call. Local() and UTC() return a new wrapper
 * around the handle the native side returns. ToLocal() and ToUTC() act on this same handle and
 * return the native boolean. Instances are built only through CreateInstance, which returns null
 * for a zero handle.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.jni.IDateTimeNative;

public class DateTimeImpl extends BaseImpl implements IDateTime {

    /**
     * Private so that construction goes through CreateInstance and its zero-handle check; the flag
     * goes to BaseImpl unchanged.
     */
    private DateTimeImpl(long pThis, boolean p2) {
        super(pThis, p2);
    }

    /**
     * Supplies false as the BaseImpl flag, whereas FactoryImpl.CreateIDateTime passes true.
     */
    public static IDateTime CreateInstance(long pThis) {
        return CreateInstance(pThis, false);
    }

    @Override
    public int Day() {

        return IDateTimeNative.Day(pThis);
    }

    @Override
    public int Hour() {

        return IDateTimeNative.Hour(pThis);
    }

    @Override
    public boolean IsUTC() {

        return IDateTimeNative.IsUTC(pThis);
    }

    @Override
    public boolean IsValid() {

        return IDateTimeNative.IsValid(pThis);
    }

    /**
     * Goes through the one-argument CreateInstance, so the new wrapper carries the false flag, and
     * a zero handle from the native call gives null, not an object.
     */
    @Override
    public IDateTime Local() {

        return CreateInstance(
                IDateTimeNative.Local(pThis)
        );
    }

    @Override
    public int Millisecond() {

        return IDateTimeNative.Millisecond(pThis);
    }

    @Override
    public int Minute() {

        return IDateTimeNative.Minute(pThis);
    }

    @Override
    public int Month() {

        return IDateTimeNative.Month(pThis);
    }

    @Override
    protected void NativeRelease(long pThis) {

        IDateTimeNative.Release(pThis);
    }

    @Override
    public int Second() {

        return IDateTimeNative.Second(pThis);
    }

    /**
     * All fields and the inUTC flag reach the native side in one call, with no range checks on the
     * Java side.
     */
    @Override
    public void SetDate(int Year, int Month, int Day, int Hour, int Minute, int Second, int Millisecond, boolean inUTC) {

        IDateTimeNative.SetDate(pThis, Year, Month, Day, Hour, Minute, Second, Millisecond, inUTC);
        return;
    }

    @Override
    public void SetDate(long UnixTimestamp, int Millisecond) {

        IDateTimeNative.SetDate(pThis, UnixTimestamp, Millisecond);
        return;
    }

    @Override
    public void SetUnixTimestampMSec(long TimestampMSec) {

        IDateTimeNative.SetUnixTimestampMSec(pThis, TimestampMSec);
        return;
    }

    @Override
    public boolean ToLocal() {

        return IDateTimeNative.ToLocal(pThis);
    }

    @Override
    public boolean ToUTC() {

        return IDateTimeNative.ToUTC(pThis);
    }

    @Override
    public IDateTime UTC() {

        return CreateInstance(
                IDateTimeNative.UTC(pThis)
        );
    }

    @Override
    public long UnixTimestamp() {

        return IDateTimeNative.UnixTimestamp(pThis);
    }

    @Override
    public long UnixTimestampMSec() {

        return IDateTimeNative.UnixTimestampMSec(pThis);
    }

    @Override
    public int Year() {

        return IDateTimeNative.Year(pThis);
    }

    /**
     * A zero handle returns null, so callers such as Local(), UTC() and the factory methods must
     * handle a null result.
     */
    public static IDateTime CreateInstance(long pThis, boolean p2) {
        if (pThis == 0) {
            return null;
        }
        return new DateTimeImpl(pThis, p2);
    }

}
