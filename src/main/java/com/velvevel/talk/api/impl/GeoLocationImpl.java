/*
 * Wraps a native geolocation that exposes author, conversation, id, latitude, longitude and
 * timestamp, and lets the conversation, id and coordinates be set. Getters return native values
 * directly or wrap returned handles with the JidImpl and DateTimeImpl factories. Setters return
 * the native boolean result. Ownership is chosen only through the two-argument CreateInstance; the
 * one-argument form, which HistoryItemImpl.ToIGeoLocation uses, passes false.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IGeoLocation;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.IGeoLocationNative;
import com.velvevel.talk.api.utils.TypeCast;

public class GeoLocationImpl extends BaseImpl implements IGeoLocation {

    private GeoLocationImpl(long handle, boolean owner) {
        super(handle, owner);
    }

    public static GeoLocationImpl CreateInstance(long handle) {
        return CreateInstance(handle, false);
    }

    @Override
    public IJid AuthorID() {
        return JidImpl.CreateInstance(IGeoLocationNative.AuthorID(pThis));
    }

    @Override
    public IJid ConversationID() {
        return JidImpl.CreateInstance(IGeoLocationNative.ConversationID(pThis));
    }

    @Override
    public String Id() {
        return IGeoLocationNative.Id(pThis);
    }

    @Override
    public double Latitude() {
        return IGeoLocationNative.Latitude(pThis);
    }

    @Override
    public double Longitude() {
        return IGeoLocationNative.Longitude(pThis);
    }

    @Override
    protected void NativeRelease(long handle) {
        IGeoLocationNative.Release(pThis);
    }

    @Override
    public boolean SetConversationID(IJid jid) {
        return IGeoLocationNative.SetConversationID(pThis, TypeCast.ToNative(jid));
    }

    @Override
    public boolean SetId(String id) {
        return IGeoLocationNative.SetId(pThis, id);
    }
    
    @Override
    public boolean SetLatitude(double latitude) {
        return IGeoLocationNative.SetLatitude(pThis, latitude);
    }

    @Override
    public boolean SetLongitude(double longitude) {
        return IGeoLocationNative.SetLongitude(pThis, longitude);
    }

    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(IGeoLocationNative.Timestamp(pThis));
    }

    public static GeoLocationImpl CreateInstance(long handle, boolean owner) {
        // A zero handle gives null, so a caller converting a history item receives null rather
        // than a wrapper around 0.
        if (handle == 0) {
            return null;
        }
        return new GeoLocationImpl(handle, owner);
    }

}
