/*
 * Wraps a native online item so callers can view it as one concrete kind. Type reports that kind
 * as an ITEM_TYPE. Each To* method asks IOnlineItemNative for the matching pointer and wraps it
 * with that type's factory, and the shared accessors read author, conversation, id and timestamp.
 * Instances come from CreateInstance, which returns null for a zero address, and NativeRelease
 * frees the item through IOnlineItemNative.Release.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IChatStateNotificationMessage;
import com.velvevel.talk.api.ICloudFileNotification;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IConversationRenameNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IFileTransferHistoryItem;
import com.velvevel.talk.api.IFriendRequestAcceptanceHistoryItem;
import com.velvevel.talk.api.IGeoLocation;
import com.velvevel.talk.api.IHideMessage;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.IOnlineItem;
import com.velvevel.talk.api.ISeen;
import com.velvevel.talk.api.ISharedContact;
import com.velvevel.talk.api.IStickerNotification;
import com.velvevel.talk.api.datatypes.ITEM_TYPE;
import com.velvevel.talk.api.jni.IOnlineItemNative;

import java.util.ArrayList;

public class OnlineItemImpl extends BaseImpl implements IOnlineItem
{
    /*
     *  Constructor
     */
    private OnlineItemImpl(long pAddr, boolean shouldRelease)
    {
        // Private, so CreateInstance is the only way to build one, and it rejects zero addresses.
        super(pAddr, shouldRelease);
    }

    @Override
    protected void NativeRelease(long pAddr)
    {
        IOnlineItemNative.Release(pAddr);
    }

    @Override
    public IJid AuthorID()
    {
        return JidImpl.CreateInstance(IOnlineItemNative.AuthorID(pThis));
    }

    @Override
    public IJid ConversationID()
    {
        return JidImpl.CreateInstance(IOnlineItemNative.ConversationID(pThis));
    }

    @Override
    public String Id()
    {
        return IOnlineItemNative.Id(pThis);
    }

    @Override
    public IDateTime Timestamp()
    {
        return DateTimeImpl.CreateInstance(IOnlineItemNative.Timestamp(pThis));
    }

    @Override
    public IChatStateNotificationMessage ToIChatStateNotificationMessage()
    {
        return ChatStateNotificationMessageImpl.CreateInstance(IOnlineItemNative.ToIChatStateNotificationMessage(pThis));
    }

    @Override
    public ICloudFileNotification ToICloudFileNotification()
    {
        return CloudFileNotificationImpl.CreateInstance(IOnlineItemNative.ToICloudFileNotification(pThis));
    }

    @Override
    public IConversationParticipantsChangeNotification ToIConversationParticipantsChangeNotification()
    {
        return ConversationParticipantsChangeNotificationImpl.CreateInstance(IOnlineItemNative.ToIConversationParticipantsChangeNotification(pThis));
    }

    @Override
    public IConversationRenameNotification ToIConversationRenameNotification()
    {
        return ConversationRenameNotificationImpl.CreateInstance(IOnlineItemNative.ToIConversationRenameNotification(pThis));
    }

    @Override
    public IFileTransferHistoryItem ToIFileTransferHistoryItem()
    {
        return FileTransferHistoryItemImpl.CreateInstance(IOnlineItemNative.ToIFileTransferHistoryItem(pThis));
    }

    @Override
    public IFriendRequestAcceptanceHistoryItem ToIFriendRequestAcceptanceHistoryItem()
    {
        return FriendRequestAcceptanceHistoryItemImpl.CreateInstance(IOnlineItemNative.ToIFriendRequestAcceptanceHistoryItem(pThis));
    }

    @Override
    public IGeoLocation ToIGeoLocation()
    {
        return GeoLocationImpl.CreateInstance(IOnlineItemNative.ToIGeoLocation(pThis));
    }

    @Override
    public ArrayList<IHideMessage> ToIHideMessages()
    {
        ArrayList<IHideMessage> messageList = new ArrayList<IHideMessage>();

        // Each pointer in the native array becomes its own wrapper; an empty array gives an empty
        // list.
        long[] list = IOnlineItemNative.ToIHideMessages(pThis);

        for( long pMessage : list )
        {
            messageList.add(HideMessageImpl.CreateInstance(pMessage));
        }

        return messageList;
    }

    @Override
    public IMessage ToIMessage()
    {
        // MessageImpl.CreateInstance returns null when native code gives a zero pointer, so this
        // can return null; otherwise the wrapper is built with shouldRelease false.
        return MessageImpl.CreateInstance(IOnlineItemNative.ToIMessage(pThis));
    }

    @Override
    public ISeen ToISeen()
    {
        return SeenImpl.CreateInstance(IOnlineItemNative.ToISeen(pThis));
    }

    @Override
    public ISharedContact ToISharedContact()
    {
        return SharedContactImpl.CreateInstance(IOnlineItemNative.ToISharedContact(pThis));
    }

    @Override
    public IStickerNotification ToIStickerNotification()
    {
        return StickerNotificationImpl.CreateInstance(IOnlineItemNative.ToIStickerNotification(pThis));
    }

    @Override
    public ITEM_TYPE Type()
    {
        // Maps the native int code to ITEM_TYPE; callers can use it to choose the matching To*
        // conversion.
        return ITEM_TYPE.get(IOnlineItemNative.Type(pThis));
    }

    public static OnlineItemImpl CreateInstance(long pAddr)
    {
        // Defaults shouldRelease to false.
        return CreateInstance(pAddr, false);
    }

    public static OnlineItemImpl CreateInstance(long pAddr, boolean shouldRelease)
    {
        // Zero means there is no native item, so null is returned instead of a wrapper.
        if (pAddr == 0L)
        {
            return null;
        }

        OnlineItemImpl instance = new OnlineItemImpl(pAddr, shouldRelease);

        return instance;
    }

}
