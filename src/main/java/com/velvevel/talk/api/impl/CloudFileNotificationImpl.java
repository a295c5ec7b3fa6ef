/*
 * Presents a native cloud file notification as ICloudFileNotification. Metadata such as name, MIME
 * type, hash, URLs, size, dimensions and duration is read and written directly on the native
 * object behind the handle. Nothing is cached on the Java side, so each call reflects the native
 * state at that moment. Jids and timestamps come back as fresh wrappers, and a zero handle passed
 * to the factories yields null instead of an instance.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.ICloudFileNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.jni.ICloudFileNotificationNative;
import com.velvevel.talk.api.utils.TypeCast;

public class CloudFileNotificationImpl extends BaseImpl implements ICloudFileNotification
{

    private CloudFileNotificationImpl(long ptr, boolean disposable)
    {
        super(ptr, disposable);
    }

    public static CloudFileNotificationImpl CreateInstance(long ptr)
    {
        // Follows the same zero-to-null rule as the two-argument factory, with the disposable flag
        // fixed at false.
        return CreateInstance(ptr, false);
    }

    @Override
    public IJid AuthorID()
    {
        return JidImpl.CreateInstance(ICloudFileNotificationNative.AuthorID(pThis));
    }

    @Override
    public IJid ConversationID()
    {
        return JidImpl.CreateInstance(ICloudFileNotificationNative.ConversationID(pThis));
    }

    @Override
    public long Duration()
    {
        // Duration, size, width and height are plain longs from native code; no unit or range is
        // enforced here.
        return ICloudFileNotificationNative.Duration(pThis);
    }

    @Override
    public String Hash()
    {
        return ICloudFileNotificationNative.Hash(pThis);
    }

    @Override
    public long Height()
    {
        return ICloudFileNotificationNative.Height(pThis);
    }

    @Override
    public String Id()
    {
        return ICloudFileNotificationNative.Id(pThis);
    }

    @Override
    public String MimeType()
    {
        return ICloudFileNotificationNative.MimeType(pThis);
    }

    @Override
    public String Name()
    {
        return ICloudFileNotificationNative.Name(pThis);
    }

    @Override
    protected void NativeRelease(long ptr)
    {
        // Frees the handle given as the argument by forwarding it to the native Release call.
        ICloudFileNotificationNative.Release(ptr);
    }

    @Override
    public boolean SetConversationID(IJid jid)
    {
        // The Jid reaches native code as a handle through TypeCast.ToNative.
        return ICloudFileNotificationNative.SetConversationID(pThis, TypeCast.ToNative(jid));
    }

    /**
     * The numeric setters return nothing, while the string and Jid setters return the native
     * call's boolean result.
     */
    @Override
    public void SetDuration(long d)
    {
        ICloudFileNotificationNative.SetDuration(pThis, d);
    }

    @Override
    public boolean SetHash(String hash)
    {
        return ICloudFileNotificationNative.SetHash(pThis, hash);
    }

    @Override
    public void SetHeight(long h)
    {
        ICloudFileNotificationNative.SetHeight(pThis, h);
    }

    @Override
    public boolean SetId(String id)
    {
        return ICloudFileNotificationNative.SetId(pThis, id);
    }

    @Override
    public boolean SetMimeType(String type)
    {
        return ICloudFileNotificationNative.SetMimeType(pThis, type);
    }

    @Override
    public boolean SetName(String name)
    {
        return ICloudFileNotificationNative.SetName(pThis, name);
    }

    @Override
    public void SetSize(long size)
    {
        ICloudFileNotificationNative.SetSize(pThis, size);
    }

    @Override
    public boolean SetThumbnailUrl(String url)
    {
        return ICloudFileNotificationNative.SetThumbnailUrl(pThis, url);
    }

    @Override
    public boolean SetUrl(String url)
    {
        return ICloudFileNotificationNative.SetUrl(pThis, url);
    }

    @Override
    public void SetWidth(long w)
    {
        ICloudFileNotificationNative.SetWidth(pThis, w);
    }

    @Override
    public long Size()
    {
        return ICloudFileNotificationNative.Size(pThis);
    }

    @Override
    public String ThumbnailUrl()
    {
        return ICloudFileNotificationNative.ThumbnailUrl(pThis);
    }

    @Override
    public IDateTime Timestamp()
    {
        // Creates a new DateTimeImpl wrapper on each call, so two calls return distinct objects.
        return DateTimeImpl.CreateInstance(ICloudFileNotificationNative.Timestamp(pThis));
    }

    @Override
    public String Url()
    {
        return ICloudFileNotificationNative.Url(pThis);
    }

    @Override
    public long Width()
    {
        return ICloudFileNotificationNative.Width(pThis);
    }

    public static CloudFileNotificationImpl CreateInstance(long ptr, boolean disposable)
    {
        // A zero handle means there is no object, so null is returned instead of a wrapper.
        return (ptr == 0L) ? null : new CloudFileNotificationImpl(ptr, disposable);
    }
}
