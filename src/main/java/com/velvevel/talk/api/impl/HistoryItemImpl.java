/*
 * Wraps a native history item of any kind. Callers can read its common data (author, conversation,
 * id, local metadata, timestamp and ITEM_TYPE) or convert it to a wrapper for a specific kind.
 * Each To... method asks IHistoryItemNative for a handle of that kind and passes it to that kind's
 * one-argument CreateInstance. For the factories shown here (file transfer, friend-request
 * acceptance, geolocation), a zero handle becomes null and the owner flag is false. Type() reports
 * the kind as an ITEM_TYPE.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.ICloudFileNotification;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IConversationRenameNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IFileTransferHistoryItem;
import com.velvevel.talk.api.IFriendRequestAcceptanceHistoryItem;
import com.velvevel.talk.api.IGeoLocation;
import com.velvevel.talk.api.IHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.ISharedContact;
import com.velvevel.talk.api.IStickerNotification;
import com.velvevel.talk.api.datatypes.ITEM_TYPE;
import com.velvevel.talk.api.jni.IHistoryItemNative;

public class HistoryItemImpl extends BaseImpl implements IHistoryItem {

    private HistoryItemImpl(long handle, boolean owner) {
        super(handle, owner);
    }
    
    public static HistoryItemImpl CreateInstance(long handle) {
        return CreateInstance(handle, false);
    }

    @Override
    public IJid AuthorID() {
        return JidImpl.CreateInstance(IHistoryItemNative.AuthorID(pThis));
    }

    @Override
    public IJid ConversationID() {
        return JidImpl.CreateInstance(IHistoryItemNative.ConversationID(pThis));
    }

    @Override
    public String Id() {
        return IHistoryItemNative.Id(pThis);
    }

    @Override
    public String LocalMetadata() {
        // LocalMetadata is returned as the native string, with no parsing here.
        return IHistoryItemNative.LocalMetadata(pThis);
    }

    @Override
    protected void NativeRelease(long handle) {
        // Release receives the handle given to NativeRelease rather than pThis.
        IHistoryItemNative.Release(handle);
    }

    @Override
    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(IHistoryItemNative.Timestamp(pThis));
    }

    @Override
    public ICloudFileNotification ToICloudFileNotification() {
        // Every To... method below follows the same pattern: pThis goes to a native conversion,
        // and the resulting handle is wrapped by the target type's one-argument factory.
        return CloudFileNotificationImpl.CreateInstance(IHistoryItemNative.ToICloudFileNotification(pThis));
    }

    @Override
    public IConversationParticipantsChangeNotification ToIConversationParticipantsChangeNotification() {
        return ConversationParticipantsChangeNotificationImpl.CreateInstance(IHistoryItemNative.ToIConversationParticipantsChangeNotification(pThis));
    }

    @Override
    public IConversationRenameNotification ToIConversationRenameNotification() {
        return ConversationRenameNotificationImpl.CreateInstance(IHistoryItemNative.ToIConversationRenameNotification(pThis));
    }

    @Override
    public IFileTransferHistoryItem ToIFileTransferHistoryItem() {
        // FileTransferHistoryItemImpl.CreateInstance returns null when the native conversion
        // yields 0; otherwise it wraps the handle with owner false.
        return FileTransferHistoryItemImpl.CreateInstance(IHistoryItemNative.ToIFileTransferHistoryItem(pThis));
    }

    @Override
    public IFriendRequestAcceptanceHistoryItem ToIFriendRequestAcceptanceHistoryItem() {
        // As with the file-transfer conversion, a 0 handle here becomes null and any other handle
        // is wrapped without ownership.
        return FriendRequestAcceptanceHistoryItemImpl.CreateInstance(IHistoryItemNative.ToIFriendRequestAcceptanceHistoryItem(pThis));
    }

    @Override
    public IGeoLocation ToIGeoLocation() {
        // GeoLocationImpl.CreateInstance(handle) forwards to CreateInstance(handle, false), so the
        // geolocation view is built without ownership and is null for 0.
        return GeoLocationImpl.CreateInstance(IHistoryItemNative.ToIGeoLocation(pThis));
    }

    @Override
    public IMessage ToIMessage() {
        return MessageImpl.CreateInstance(IHistoryItemNative.ToIMessage(pThis));
    }

    @Override
    public ISharedContact ToISharedContact() {
        return SharedContactImpl.CreateInstance(IHistoryItemNative.ToISharedContact(pThis));
    }

    @Override
    public IStickerNotification ToIStickerNotification() {
        return StickerNotificationImpl.CreateInstance(IHistoryItemNative.ToIStickerNotification(pThis));
    }

    @Override
    public ITEM_TYPE Type() {
        // The native integer kind is mapped to ITEM_TYPE through ITEM_TYPE.get.
        return ITEM_TYPE.get(IHistoryItemNative.Type(pThis));
    }

    /**
     * This is the only factory here that takes an owner flag; a zero handle gives null before any
     * wrapper exists.
     */
    public static HistoryItemImpl CreateInstance(long handle, boolean owner) {
        if (handle == 0) {
            return null;
        }
        return new HistoryItemImpl(handle, owner);
    }

}
