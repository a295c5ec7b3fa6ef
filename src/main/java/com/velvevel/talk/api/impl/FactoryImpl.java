/*
 * Creates and copies native API objects. Each method calls the matching IFactoryNative function
 * with this factory's handle and wraps the returned handle in the matching Impl class. Wrapper
 * arguments become native handles through TypeCast.ToNative before the call. Single-object results
 * are wrapped with true as the BaseImpl flag, while the list copy goes through SubscriptionImpl's
 * one-argument CreateInstance. Overloads take either wrapper objects (IDateTime, IJid) or plain
 * values (timestamps, strings) and reach separate native entry points.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IAddressBookItem;
import com.velvevel.talk.api.IArchiver;
import com.velvevel.talk.api.IChatStateNotificationMessage;
import com.velvevel.talk.api.ICloudFileNotification;
import com.velvevel.talk.api.IContactInfo;
import com.velvevel.talk.api.IConversation;
import com.velvevel.talk.api.IConversationParticipantsChangeNotification;
import com.velvevel.talk.api.IConversationRenameNotification;
import com.velvevel.talk.api.IDateTime;
import com.velvevel.talk.api.IDevice;
import com.velvevel.talk.api.IFactory;
import com.velvevel.talk.api.IField;
import com.velvevel.talk.api.IFollowup;
import com.velvevel.talk.api.IGeoLocation;
import com.velvevel.talk.api.IHideMessage;
import com.velvevel.talk.api.IHistoryItem;
import com.velvevel.talk.api.IHistoryRequest;
import com.velvevel.talk.api.IJid;
import com.velvevel.talk.api.IMessage;
import com.velvevel.talk.api.IOnlineItem;
import com.velvevel.talk.api.IParticipant;
import com.velvevel.talk.api.IPrivacyListItem;
import com.velvevel.talk.api.IPrivateSessionNotification;
import com.velvevel.talk.api.IProxySettings;
import com.velvevel.talk.api.IRosterItem;
import com.velvevel.talk.api.ISetting;
import com.velvevel.talk.api.ISharedContact;
import com.velvevel.talk.api.IStatus;
import com.velvevel.talk.api.IStickerNotification;
import com.velvevel.talk.api.IStreamEncryption;
import com.velvevel.talk.api.ISubscription;
import com.velvevel.talk.api.datatypes.SETTING_TYPE;
import com.velvevel.talk.api.jni.IFactoryNative;
import com.velvevel.talk.api.utils.TypeCast;

import java.util.ArrayList;

public class FactoryImpl extends BaseImpl implements IFactory {

    /**
     * The factory's own handle goes to BaseImpl with the false flag.
     */
    private FactoryImpl(long pThis) {
        super(pThis, false);
    }

    /**
     * Returns null for a zero handle, so callers get a usable factory only when the native side
     * supplied one.
     */
    public static FactoryImpl CreateInstance(long pThis) {

        if (pThis == 0)
            return null;
        return new FactoryImpl(pThis);
    }

    /**
     * Each copy method follows one pattern: the input wrapper becomes a handle via
     * TypeCast.ToNative, the native side produces a new object, and the result is wrapped with
     * true.
     */
    @Override
    public IAddressBookItem CopyIAddressBookItem(IAddressBookItem input) {

        return AddressBookItemImpl.CreateInstance(IFactoryNative.CopyIAddressBookItem(pThis, TypeCast.ToNative(input)), true);
    }

    @Override
    public IContactInfo CopyIContactInfo(IContactInfo input) {

        return ContactInfoImpl.CreateInstance(IFactoryNative.CopyIContactInfo(pThis, TypeCast.ToNative(input)), true);
    }

    @Override
    public IConversation CopyIConversation(IConversation input) {

        return ConversationImpl.CreateInstance(IFactoryNative.CopyIConversation(pThis, TypeCast.ToNative(input)), true);
    }

    /**
     * DeviceImpl.CreateInstance turns a zero handle from the native copy into null.
     */
    @Override
    public IDevice CopyIDevice(IDevice input) {

        return DeviceImpl.CreateInstance(IFactoryNative.CopyIDevice(pThis, TypeCast.ToNative(input)), true);
    }

    @Override
    public IField CopyIField(IField input) {

        return FieldImpl.CreateInstance(IFactoryNative.CopyIField(pThis, TypeCast.ToNative(input)), true);
    }

    @Override
    public IFollowup CopyIFollowup(IFollowup input) {

        return FollowupImpl.CreateInstance(IFactoryNative.CopyIFollowup(pThis, TypeCast.ToNative(input)), true);
    }

    @Override
    public IHistoryItem CopyIHistoryItem(IHistoryItem input) {

        return HistoryItemImpl.CreateInstance(IFactoryNative.CopyIHistoryItem(pThis, TypeCast.ToNative(input)), true);
    }

    /**
     * The copy gets its own wrapper with the true flag and does not share the input wrapper
     * object.
     */
    @Override
    public IJid CopyIJid(IJid input) {

        return JidImpl.CreateInstance(IFactoryNative.CopyIJid(pThis, TypeCast.ToNative(input)), true);
    }

    @Override
    public IOnlineItem CopyIOnlineItem(IOnlineItem input) {

        return OnlineItemImpl.CreateInstance(IFactoryNative.CopyIOnlineItem(pThis, TypeCast.ToNative(input)), true);
    }

    @Override
    public IPrivacyListItem CopyIPrivacyListItem(IPrivacyListItem input) {

        return PrivacyListItemImpl.CreateInstance(IFactoryNative.CopyIPrivacyListItem(pThis, TypeCast.ToNative(input)), true);
    }

    @Override
    public IRosterItem CopyIRosterItem(IRosterItem input) {

        return RosterItemImpl.CreateInstance(IFactoryNative.CopyIRosterItem(pThis, TypeCast.ToNative(input)), true);
    }

    @Override
    public ISubscription CopyISubscription(ISubscription input) {

        return SubscriptionImpl.CreateInstance(IFactoryNative.CopyISubscription(pThis, TypeCast.ToNative(input)), true);
    }

    /**
     * A null list gives null, and an empty list gives a new empty list. Each element is copied in
     * index order with one native call, so output index i matches input index i. With three
     * inputs, there are three native copies and three wrappers. Results use SubscriptionImpl's
     * one-argument CreateInstance, not the two-argument form used by CopyISubscription.
     */
    @Override
    public ArrayList<ISubscription> CopyISubscriptionList(ArrayList<ISubscription> input) {

        if (input == null)
            return null;

        // Presizing to input.size() avoids regrowth, but the list still starts empty and add fills
        // it.
        ArrayList<ISubscription> output = new ArrayList<ISubscription>(input.size());

        for (int i = 0; i < input.size(); i++)
            output.add(
                    SubscriptionImpl.CreateInstance(
                            IFactoryNative.CopyISubscription(pThis, TypeCast.ToNative(input.get(i))))
            );

        return output;
    }

    /**
     * Each no-argument create method asks the native factory for a fresh default object and wraps
     * it with true.
     */
    @Override
    public IAddressBookItem CreateIAddressBookItem() {

        return AddressBookItemImpl.CreateInstance(IFactoryNative.CreateIAddressBookItem(pThis), true);
    }

    /**
     * The filename goes to the native side as given, with no Java-side check.
     */
    @Override
    public IArchiver CreateIArchiver(String filename) {

        return ArchiverImpl.CreateInstance(IFactoryNative.CreateIArchiver(pThis, filename), true);
    }

    @Override
    public IChatStateNotificationMessage CreateIChatStateNotificationMessage() {

        return ChatStateNotificationMessageImpl.CreateInstance(IFactoryNative.CreateIChatStateNotificationMessage(pThis), true);
    }

    @Override
    public ICloudFileNotification CreateICloudFileNotification() {

        return CloudFileNotificationImpl.CreateInstance(IFactoryNative.CreateICloudFileNotification(pThis), true);
    }

    @Override
    public IContactInfo CreateIContactInfo() {
        return ContactInfoImpl.CreateInstance(IFactoryNative.CreateIContactInfo(pThis), true);
    }

    /**
     * Converts the participant list into a handle array and then makes a single native call that
     * also receives the initiator's handle.
     */
    @Override
    public IConversationParticipantsChangeNotification CreateIConversationParticipantsChangeNotification(IJid initiator, ArrayList<IParticipant> participants) {

        // Stays null when no list is given, so the native side receives null. An empty list
        // instead produces a zero-length array.
        long[] participantArray = null;

        if (participants != null) {

            participantArray = new long[participants.size()];
            for (int i = 0; i < participants.size(); i++) {

                // Array order follows list order, so participants [A, B] become {handle of A,
                // handle of B}.
                participantArray[i] = TypeCast.ToNative(participants.get(i));
            }
        }

        return ConversationParticipantsChangeNotificationImpl.CreateInstance(IFactoryNative.CreateIConversationParticipantsChangeNotification(pThis, TypeCast.ToNative(initiator), participantArray), true);
    }

    @Override
    public IConversationRenameNotification CreateIConversationRenameNotification(IJid initiator, String subject) {

        return ConversationRenameNotificationImpl.CreateInstance(IFactoryNative.CreateIConversationRenameNotification(pThis, TypeCast.ToNative(initiator), subject), true);
    }

    /**
     * The no-argument form reaches a native CreateIDateTime overload that takes only the factory
     * handle, unlike the timestamp overloads below.
     */
    @Override
    public IDateTime CreateIDateTime() {
        return DateTimeImpl.CreateInstance(IFactoryNative.CreateIDateTime(pThis), true);
    }

    /**
     * The id and name strings go straight to the native call, and a zero result becomes null
     * through DeviceImpl.CreateInstance.
     */
    @Override
    public IDevice CreateIDevice(String id, String name) {

        return DeviceImpl.CreateInstance(IFactoryNative.CreateIDevice(pThis, id, name), true);
    }

    @Override
    public IField CreateIField() {

        return FieldImpl.CreateInstance(IFactoryNative.CreateIField(pThis), true);
    }

    @Override
    public IFollowup CreateIFollowup() {

        return FollowupImpl.CreateInstance(IFactoryNative.CreateIFollowup(pThis), true);
    }

    @Override
    public IGeoLocation CreateIGeoLocation() {

        return GeoLocationImpl.CreateInstance(IFactoryNative.CreateIGeoLocation(pThis), true);
    }

    /**
     * This wrapper-based overload converts the timestamp with TypeCast.ToNative and reaches
     * CreateIHideMessageDateTime, which differs from the CreateIHideMessageTS entry point used by
     * the long overload.
     */
    @Override
    public IHideMessage CreateIHideMessage(String hiddenMessageId, IDateTime timestamp) {

        return HideMessageImpl.CreateInstance(IFactoryNative.CreateIHideMessageDateTime(pThis, hiddenMessageId, TypeCast.ToNative(timestamp)), true);
    }

    /**
     * The conversation id and both date bounds become handles, while limit and keyword pass
     * through unchanged.
     */
    @Override
    public IHistoryRequest CreateIHistoryRequest(IJid conversationId, IDateTime from, IDateTime to, long limit, String keyword) {

        return HistoryRequestImpl.CreateInstance(IFactoryNative.CreateIHistoryRequest(pThis, TypeCast.ToNative(conversationId), TypeCast.ToNative(from), TypeCast.ToNative(to), limit, keyword), true);
    }

    @Override
    public IJid CreateIJid() {

        return JidImpl.CreateInstance(IFactoryNative.CreateIJid(pThis), true);
    }

    @Override
    public IMessage CreateIMessage() {

        return MessageImpl.CreateInstance(IFactoryNative.CreateIMessage(pThis), true);
    }

    /**
     * The jid wrapper is converted to a handle. The string overload below passes the raw jid text
     * to a different native overload instead.
     */
    @Override
    public IParticipant CreateIParticipant(IJid jid) {

        return ParticipantImpl.CreateInstance(IFactoryNative.CreateIParticipant(pThis, TypeCast.ToNative(jid)), true);
    }

    @Override
    public IPrivacyListItem CreateIPrivacyListItem() {

        return PrivacyListItemImpl.CreateInstance(IFactoryNative.CreateIPrivacyListItem(pThis), true);
    }

    /**
     * Only jid needs conversion, and the id and data strings reach the native side unchanged.
     */
    @Override
    public IPrivateSessionNotification CreateIPrivateSessionNotification(String id, IJid jid, String data) {

        return PrivateSessionNotificationImpl.CreateInstance(IFactoryNative.CreateIPrivateSessionNotification(pThis, id, TypeCast.ToNative(jid), data), true);
    }

    @Override
    public IProxySettings CreateIProxySettings() {

        return ProxySettingsImpl.CreateInstance(IFactoryNative.CreateIProxySettings(pThis), true);
    }

    @Override
    public IRosterItem CreateIRosterItem() {

        return RosterItemImpl.CreateInstance(IFactoryNative.CreateIRosterItem(pThis), true);
    }

    /**
     * type.getValue() runs before the native call, so a null type throws NullPointerException in
     * Java. The timestamp and argID wrappers become handles for CreateISettingDateTime.
     */
    @Override
    public ISetting CreateISetting(SETTING_TYPE type, IDateTime timestamp, IJid argID) {

        return SettingImpl.CreateInstance(IFactoryNative.CreateISettingDateTime(pThis, type.getValue(), TypeCast.ToNative(timestamp), TypeCast.ToNative(argID)), true);
    }

    @Override
    public ISharedContact CreateISharedContact() {

        return SharedContactImpl.CreateInstance(IFactoryNative.CreateISharedContact(pThis), true);
    }

    @Override
    public IStatus CreateIStatus() {

        return StatusImpl.CreateInstance(IFactoryNative.CreateIStatus(pThis), true);
    }

    @Override
    public IStickerNotification CreateIStickerNotification() {

        return StickerNotificationImpl.CreateInstance(IFactoryNative.CreateIStickerNotification(pThis), true);

    }

    @Override
    public IStreamEncryption CreateIStreamEncryption() {

        return StreamEncryptionImpl.CreateInstance(IFactoryNative.CreateIStreamEncryption(pThis), true);
    }

    @Override
    public ISubscription CreateISubscription() {

        return SubscriptionImpl.CreateInstance(IFactoryNative.CreateISubscription(pThis), true);
    }

    @Override
    protected void NativeRelease(long pThis) {

        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The timezone integer passes straight to the native side, and CreateIDateTime(long) supplies
     * 0 for it.
     */
    @Override
    public IDateTime CreateIDateTime(long UnixTimestamp, int timezone) {
        return DateTimeImpl.CreateInstance(IFactoryNative.CreateIDateTime(pThis, UnixTimestamp, timezone), true);
    }

    /**
     * The raw timestamp counterpart of the IDateTime overload, routed to CreateIHideMessageTS.
     */
    @Override
    public IHideMessage CreateIHideMessage(String hiddenMessageId, long timestamp) {

        return HideMessageImpl.CreateInstance(IFactoryNative.CreateIHideMessageTS(pThis, hiddenMessageId, timestamp), true);
    }

    /**
     * The jid text is handed to the native side unparsed, so any validation happens there.
     */
    @Override
    public IJid CreateIJid(String jid) {

        return JidImpl.CreateInstance(IFactoryNative.CreateIJid(pThis, jid), true);
    }

    @Override
    public IParticipant CreateIParticipant(String jidOfParticipant) {

        return ParticipantImpl.CreateInstance(IFactoryNative.CreateIParticipant(pThis, jidOfParticipant), true);
    }

    /**
     * Matches the wrapper overload but takes a raw timestamp and an id string, routed to
     * CreateISettingTs, and a null type likewise throws before the native call.
     */
    @Override
    public ISetting CreateISetting(SETTING_TYPE type, long timestamp, String argID) {

        return SettingImpl.CreateInstance(IFactoryNative.CreateISettingTs(pThis, type.getValue(), timestamp, argID), true);
    }

    /**
     * Delegates with timezone 0, so CreateIDateTime(t) equals CreateIDateTime(t, 0) and also wraps
     * with true.
     */
    @Override
    public IDateTime CreateIDateTime(long UnixTimestamp) {
        return CreateIDateTime(UnixTimestamp, 0);
    }

    /**
     * Boolean settings carry no timestamp or id, so only the enum value and the flag reach
     * CreateISettingBoolean.
     */
    @Override
    public ISetting CreateISetting(SETTING_TYPE type, boolean value) {
        return SettingImpl.CreateInstance(IFactoryNative.CreateISettingBoolean(pThis, type.getValue(), value), true);
    }
}
