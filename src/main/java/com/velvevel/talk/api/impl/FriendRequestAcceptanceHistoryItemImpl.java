/*
 * Gives read-only access to a native friend-request acceptance history item: author, conversation,
 * id, timestamp and subscription type, each read through IFriendRequestAcceptanceHistoryItemNative
 * with pThis. Instances come only from CreateInstance, which returns null for a zero handle. The
 * private constructor always passes false as the owner flag.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IFriendRequestAcceptanceHistoryItem;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.datatypes.SUBSCRIPTION_TYPE;
import com.velvevel.talk.api.jni.IFriendRequestAcceptanceHistoryItemNative;

public class FriendRequestAcceptanceHistoryItemImpl extends BaseImpl implements IFriendRequestAcceptanceHistoryItem {
    
    private FriendRequestAcceptanceHistoryItemImpl(long handle) {
        super(handle, false);
    }
    
    public static FriendRequestAcceptanceHistoryItemImpl CreateInstance(long handle) {
        if (handle == 0) {
            return null;
        }
        return new FriendRequestAcceptanceHistoryItemImpl(handle);
    }

    public IJid AuthorID() {
        // Jid and timestamp results are new wrappers built by the JidImpl and DateTimeImpl
        // factories from the handles the native calls return.
        return JidImpl.CreateInstance(IFriendRequestAcceptanceHistoryItemNative.AuthorID(pThis));
    }

    public IJid ConversationID() {
        return JidImpl.CreateInstance(IFriendRequestAcceptanceHistoryItemNative.ConversationID(pThis));
    }

    public String Id() {
        return IFriendRequestAcceptanceHistoryItemNative.Id(pThis);
    }

    protected void NativeRelease(long handle) {
        throw new UnsupportedOperationException("Not supported yet."); 
    }

    public IDateTime Timestamp() {
        return DateTimeImpl.CreateInstance(IFriendRequestAcceptanceHistoryItemNative.Timestamp(pThis));
    }

    public SUBSCRIPTION_TYPE Type() {
        // The native integer result is turned into a SUBSCRIPTION_TYPE by SUBSCRIPTION_TYPE.get,
        // so what an unlisted integer maps to depends on that lookup.
        return SUBSCRIPTION_TYPE.get(IFriendRequestAcceptanceHistoryItemNative.Type(pThis));
    }
    
}
