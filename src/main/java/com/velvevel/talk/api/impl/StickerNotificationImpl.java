/*
 * Wraps a native sticker-notification object, reached through the handle pThis inherited from
 * BaseImpl, behind the IStickerNotification interface. Each getter and setter passes pThis to the
 * matching static method of IStickerNotificationNative. Handles returned for the author, the
 * conversation and the timestamp are wrapped again through JidImpl and DateTimeImpl. A Jid
 * argument is converted to native form by TypeCast.ToNative before it is sent. Instances can only
 * come from the static CreateInstance factories, because the constructor is private.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IStickerNotification;
import com.velvevel.talk.api.jni.IStickerNotificationNative;
import com.velvevel.talk.api.utils.TypeCast;

public class StickerNotificationImpl extends BaseImpl implements IStickerNotification
{
    private StickerNotificationImpl(long pThis, boolean bWeOwnThePointer) {
        super(pThis, bWeOwnThePointer);
    }

    /**
     * This method is used internally by the Api, you SHOULD NOT use it.
     *
     * @param pThis
     * @return the StickerNotificationImpl instance or null
     */
    public static StickerNotificationImpl CreateInstance(long pThis) {
        // The one-argument form always passes false as the ownership flag to the two-argument
        // factory below.
        return CreateInstance(pThis, false);
    }

    /**
     * This method is used internally by the Api, you SHOULD NOT use it.
     *
     * @param pThis
     * @param bShouldReleaseNativeInstanceOnFinalize
     * @return the StickerNotificationImpl instance or null
     */
    public static StickerNotificationImpl CreateInstance(long pThis, boolean bShouldReleaseNativeInstanceOnFinalize) {
        // A zero handle yields null instead of a wrapper, so callers must check the result for
        // null. Any other value gets a new wrapper on every call, even for a handle that is
        // already wrapped.
        if (pThis == 0) {
            return null;
        }
        return new StickerNotificationImpl(pThis, bShouldReleaseNativeInstanceOnFinalize);
    }

    @Override
    public IJid AuthorID() {
        // Each call builds a fresh Jid wrapper from the handle the native side returns; none is
        // cached on this object.
        return JidImpl.CreateInstance(IStickerNotificationNative.AuthorID(pThis));
    }

    @Override
    public long CategoryID() {
        return  IStickerNotificationNative.CategoryID(pThis);
    }

    @Override
    public IJid ConversationID() {
        return JidImpl.CreateInstance(IStickerNotificationNative.ConversationID(pThis));
    }

    @Override
    public String Id() {
        return IStickerNotificationNative.Id(pThis);
    }

    @Override
    public String Metadata(String key) {
        return IStickerNotificationNative.Metadata(pThis, key);
    }

    @Override
    protected void NativeRelease(long nativeObject) {
        IStickerNotificationNative.Release(nativeObject);
    }

    @Override
    public void SetCategoryID(long categoryID) {
        IStickerNotificationNative.SetCategoryID(pThis, categoryID);
    }

    @Override
    public boolean SetConversationID(IJid conversationID) {
        return IStickerNotificationNative.SetConversationID(pThis, TypeCast.ToNative(conversationID));
    }

    @Override
    public boolean SetId(String id) {
        return IStickerNotificationNative.SetId(pThis, id);
    }

    @Override
    public boolean SetMetadata(String key, String value) {
        return IStickerNotificationNative.SetMetadata(pThis, key, value);
    }

    @Override
    public void SetStickerID(long stickerID) {
        IStickerNotificationNative.SetStickerID(pThis, stickerID);
    }

    @Override
    public boolean SetUrl(String url) {
        return IStickerNotificationNative.SetUrl(pThis, url);
    }

    @Override
    public long StickerID() {
        return IStickerNotificationNative.StickerID(pThis);
    }

    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(IStickerNotificationNative.Timestamp(pThis));
    }

    @Override
    public String Url() {
        return IStickerNotificationNative.Url(pThis);
    }
}
