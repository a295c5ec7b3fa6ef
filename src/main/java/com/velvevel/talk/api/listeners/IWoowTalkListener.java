/*
 * Declares the callbacks for client-wide events: login and logout, presence, history,
 * conversations, contacts, roster, privacy, settings, followups, address book and rooms. Because
 * none of these methods has a default, an implementer must provide every one. Many callbacks carry
 * a long requestId, the same type that IWoowTalkNative.RequestConversationsList takes as its
 * requestId. Collections arrive as ArrayList of API interface types, and several events have a
 * separate failure callback instead of a status flag.
 */
package com.velvevel.talk.api.listeners;

import com.velvevel.talk.api.IAddressBookItem;
import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IConversation;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IEditHideItem;
import com.velvevel.talk.api.IFollowup;
import com.velvevel.talk.api.IHistoryItem;
import com.velvevel.talk.api.IHistoryRequest;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IOnlineItem;
import com.velvevel.talk.api.IPrivacyListItem;
import com.velvevel.talk.api.IPrivateSessionNotification;
import com.velvevel.talk.api.IRoom;
import com.velvevel.talk.api.IRosterItem;
import com.velvevel.talk.api.ISetting;
import com.velvevel.talk.api.IStatus;
import com.velvevel.talk.api.ISubscription;
import com.velvevel.talk.api.datatypes.WOOW_DISCONNECT_REASON;
import com.velvevel.talk.api.datatypes.WOOW_TALK_ERROR_CODE;

import java.util.ArrayList;

public interface IWoowTalkListener {
    /**
     * Called on success with an IJid, while OnLoginFailed reports failure with a
     * WOOW_TALK_ERROR_CODE.
     */
    void 		OnLoginCompleted		( IJid jid );
    void 		OnLoginFailed			( WOOW_TALK_ERROR_CODE statusCode );
    void 		OnPresenceChange		( IStatus status );

    void 		OnLogoutCompleted		();
    /**
     * Kept separate from OnLogoutCompleted: it carries a WOOW_DISCONNECT_REASON, while logout
     * completion carries nothing.
     */
    void 		OnConnectionLost		( WOOW_DISCONNECT_REASON reason );
    void 		OnNotifyAPILogFilesRotation();
    void 		OnReadNotification 		( IDateTime dateTime );

    /**
     * The payload is raw XML text for the implementer to parse; OnWoowXMLNotificationReceived
     * likewise takes an xml String.
     */
    void 		OnWoowNotificationReceived ( String xml );
    void 		OnSystemMessageArrived	( String subject, String body);

    // History

    void 		OnHistoryArrived		( IHistoryRequest request, ArrayList<IHistoryItem> historyItems );
    /**
     * Failure counterpart to OnHistoryArrived; it carries only the IHistoryRequest, so the
     * implementer can match it to the request made.
     */
    void        OnHistoryPageFetchingFailed( IHistoryRequest request);
    void 		OnEditHideItemReceived	( IEditHideItem editHideItem );
    void 		OnEditHideUpdatesReceived	( IJid conversationJid, ArrayList<IEditHideItem> editHideItems );
    /**
     * Carries the conversation id as a long and a completeTimestamp alongside the items, while
     * OnHistoryArrived carries only the request and the items.
     */
    void 	    OnHistoryItemsArrived ( IHistoryRequest request , long conversationId, IDateTime completeTimestamp, ArrayList<IHistoryItem> historyItems );
    void 	    OnConversationListReceived ( ArrayList<IConversation> conversationList, long requestId );
    /**
     * Takes no arguments, so it cannot be matched to a requestId the way
     * OnConversationListReceived can.
     */
    void        OnConversationListFetchingFailed();
    /**
     * One callback covers both cases, and the removed flag tells whether this change to the list
     * is a removal.
     */
    void 	    OnConversationListChanged ( IConversation conversation, boolean removed, IJid jid, long requestId );
    void 	    OnConversationChanged ( IConversation conversation, long requestId);
    void 	    OnConversationInfoReceived ( IConversation conversation);
    void 	    OnConversationParticipantsChanged ( IConversation conversation, long requestId );
    void		OnConversationParticipantsChangeError( IConversationParticipantsChangeNotification notification );
    /**
     * Passes only the count as a long, with no requestId.
     */
    void 	    OnConversationListUnreadCountChanged ( long  unreadCount );
    void        OnPrivateSessionNotificationReceived (IPrivateSessionNotification notification);
    void        OnConversationListMarkAllAsRead( IDateTime dateTime, long requestId);

    //address book
    void		OnContactInfoListReceived	( ArrayList<IContactInfo> contactInfoList, long requestId );
    void		OnContactInfoUpdated		( IContactInfo contactInfo, long requestId );

    // online list
    void		OnOnlineItemArrived			( IOnlineItem onlineItem );
    void        OnPrivateItemReceived       ( IOnlineItem onlineItem );
    void 		OnContactPresencesReceived	( ArrayList<IStatus> contactPresences );

    // Roster
    void		OnRosterArrived				( ArrayList<IRosterItem> rosterItems, ArrayList<String> groups, ArrayList<ISubscription> subscriptions, long requestId );
    void		OnRosterGroupChanged		( String oldGroupName, String newGroupName, long requestId );
    void		OnRosterItemChanged			( IRosterItem ri, long requestId );
    void 		OnGroupOrderUpdated     ( ArrayList<String> groups, long requestId );

    // Push tokens
    void        OnPushTokenRegistrationCompleted(String tokenType, String deviceId, boolean success);

    // Subscriptions
    void        OnSubscriptionReceived ( ISubscription subscription, long requestId );

    // Privacy
    void 		OnPrivacyItemsReceived( ArrayList<IPrivacyListItem> privacyItems, long requestId );
    /**
     * Has the same signature as OnPrivacyItemsReceived, so the implementer can tell a fetch result
     * from an update only by which method is called.
     */
    void 		OnPrivacyItemsUpdated( ArrayList<IPrivacyListItem> privacyItems, long requestId );

    //User settings
    void 		OnUserSettingsReceived( ArrayList<ISetting> userSettings);
    void 		OnUserSettingsUpdated( ArrayList<ISetting> userSettings );
    void 		OnWoowXMLNotificationReceived( String xml );

    //Followup
    void        OnFollowupListReceived( ArrayList<IFollowup> followupList, long requestId);
    void        OnFollowupUpdated( IFollowup followup, long requestId);

    //Heartbeat
    void        OnCheckClientAliveReceived ( IDateTime dateTime, long requestId );

    //Address book
    void 		OnAddressBookReceived( ArrayList<IAddressBookItem> items, long requestId);
    void 		OnAddressBookItemUpdated( IAddressBookItem item, long requestId);

    //Rooms
    void        OnRoomListArrived(ArrayList<IRoom> roomList, long requestId);
    void        OnRoomUpdated(IRoom room, long requestId);
    /**
     * Passes a termination boolean with each room, which OnRoomUpdated does not have.
     */
    void        OnRoomListUpdated(IRoom room, boolean termination, long requestId);

}
