/*
 * Wraps a native subscription object behind ISubscription and forwards each call, with the
 * inherited handle pThis, to ISubscriptionNative. Enum values cross the boundary as ints:
 * SetSubscriptionType sends type.getValue(), and SubscriptionType maps the returned int back
 * through SUBSCRIPTION_TYPE.get. Jid and timestamp results are wrapped again via JidImpl and
 * DateTimeImpl. A Jid argument is converted with TypeCast.ToNative.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.ISubscription;
import com.velvevel.talk.api.datatypes.SUBSCRIPTION_TYPE;
import com.velvevel.talk.api.jni.ISubscriptionNative;
import com.velvevel.talk.api.utils.TypeCast;

public class SubscriptionImpl extends BaseImpl implements ISubscription
{
    private SubscriptionImpl(long pThis, boolean bWeOwnThePointer) {
        super(pThis, bWeOwnThePointer);
    }

    /**
     * This method is used internally by the Api, you SHOULD NOT use it.
     *
     * @param pThis
     * @return the SubscriptionImpl instance or null
     */
    public static SubscriptionImpl CreateInstance(long pThis) {
        return CreateInstance(pThis, false);
    }

    /**
     * This method is used internally by the Api, you SHOULD NOT use it.
     *
     * @param pThis
     * @param bShouldReleaseNativeInstanceOnFinalize
     * @return the SubscriptionImpl instance or null
     */
    public static SubscriptionImpl CreateInstance(long pThis, boolean bShouldReleaseNativeInstanceOnFinalize) {
        // Zero means there is no native object, so the factory returns null. The one-argument
        // overload above sets the ownership flag to false by default.
        if (pThis == 0) {
            return null;
        }
        return new SubscriptionImpl(pThis, bShouldReleaseNativeInstanceOnFinalize);
    }

    @Override
    public IJid Jid() {
        return JidImpl.CreateInstance(ISubscriptionNative.Jid(pThis));
    }

    @Override
    public String Message() {
        return ISubscriptionNative.Message(pThis);
    }

    @Override
    protected void NativeRelease(long nativeObject) {
        ISubscriptionNative.Release(nativeObject);
    }

    @Override
    public boolean SetGroup(String group) {
        return ISubscriptionNative.SetGroup(pThis, group);
    }

    @Override
    public boolean SetJid(IJid jid) {
        return ISubscriptionNative.SetJid(pThis, TypeCast.ToNative(jid));
    }

    @Override
    public boolean SetMessage(String message) {
        return ISubscriptionNative.SetMessage(pThis, message);
    }

    @Override
    public void SetSubscriptionType(SUBSCRIPTION_TYPE type) {
        // type must not be null, because getValue() is called on it before native code is reached.
        ISubscriptionNative.SetSubscriptionType(pThis, type.getValue());
    }

    @Override
    public SUBSCRIPTION_TYPE SubscriptionType() {
        // Reverses the getValue() encoding used by SetSubscriptionType, turning the int read from
        // native code back into an enum value.
        return SUBSCRIPTION_TYPE.get(ISubscriptionNative.SubscriptionType(pThis));
    }

    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(ISubscriptionNative.Timestamp(pThis));
    }
}
