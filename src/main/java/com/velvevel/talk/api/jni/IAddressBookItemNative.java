/*
 * Static JNI entry points for a native address-book item reached by handle; the private
 * constructor blocks instantiation.
 */
package com.velvevel.talk.api.jni;

public class IAddressBookItemNative {
    private IAddressBookItemNative() {
    }

    public static native long Detail(long nativeObject, String detailName);
    public static native long FirstDetail(long nativeObject);
    public static native String Id(long nativeObject);
    public static native boolean IsEmpty(long nativeObject);
    /**
     * Has no position argument, so any progress between calls can only be held in the native
     * object.
     */
    public static native long NextDetail(long nativeObject);
    public static native void Release(long nativeObject);
    public static native String SetDetail(long nativeObject, String detailName,
                                          String phoneNumber, String label, int countryCode,
                                          int phoneType);
    /**
     * Java picks the overload by argument type. This one takes an existing detail handle and
     * returns a boolean, while the one above takes individual fields and returns a String.
     */
    public static native boolean SetDetail(long nativeObject, long detail);
    public static native boolean SetId(long nativeObject, String id);
}
