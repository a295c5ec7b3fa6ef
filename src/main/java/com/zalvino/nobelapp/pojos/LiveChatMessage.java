/*
 * Holds one live chat message and moves it between three forms: JSON through Gson's SerializedName
 * keys, database rows through createContentValues and createFromCursor, and Android Parcels
 * through writeToParcel and the private Parcel constructor that CREATOR calls. The id field is
 * stored in the database under the sender_id column. An unset string stays null and an unset date
 * stays -1, and the database map leaves such values out. Messages sort by date through compareTo
 * and count as equal when their message text matches ignoring case.
 */
package com.zalvino.nobelapp.pojos;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.AppUtils;

public class LiveChatMessage implements Parcelable, Comparable<LiveChatMessage> {

    private static final String TAG = LiveChatMessage.class.getSimpleName();

    @SerializedName("id")
    private String id = null;

    @SerializedName("message")
    private String message = null;

    @SerializedName("status")
    private String status = null;

    @SerializedName("direction")
    private String direction = null;

    @SerializedName("thread")
    private String threadId = null;

    /**
     * -1 marks the date as unset, and createContentValues leaves the date column out while it is
     * -1.
     */
    @SerializedName("date")
    private long timeStamp = -1;

    /**
     * These two fields are neither put into the database map nor written to the Parcel, so they
     * live only with this in-memory object.
     */
    private String temp_id;
    private TEMP_STATUS temp_status;

    //Returns a map of values so they are prepared to be written into the DB. CAUTION: Only returns the values set in this object (i.e., not null).
    public static ContentValues createContentValues(LiveChatMessage liveChatMessage){
        ContentValues map = new ContentValues();
        if(!AppUtils.isBlank(liveChatMessage.getId())){
            map.put("sender_id",liveChatMessage.getId());
        }
        if(!AppUtils.isBlank(liveChatMessage.getMessage())){
            map.put("message",liveChatMessage.getMessage());
        }
        if(!AppUtils.isBlank(liveChatMessage.getStatus())){
            map.put("status",liveChatMessage.getStatus());
        }
        if(!AppUtils.isBlank(liveChatMessage.getDirection())){
            map.put("direction",liveChatMessage.getDirection());
        }
        if(!AppUtils.isBlank(liveChatMessage.getThreadId())){
            map.put("thread",liveChatMessage.getThreadId());
        }
        // Example: an object with only message "hi" and date 1000 set yields a map holding just
        // message and date, so a row written from it carries only those two columns.
        if(liveChatMessage.getTimeStampAsMillies() != -1){
            map.put("date",liveChatMessage.getTimeStampAsMillies());
        }
        return map;
    }

    /**
     * Returns null for a null cursor; otherwise it reads the row the cursor is currently on, which
     * the caller must have moved to. A column missing from the projection gives getColumnIndex a
     * negative result, and that field then keeps its default of null or -1.
     */
    public static LiveChatMessage createFromCursor(Cursor liveChatMessageCursor) {
        if(liveChatMessageCursor != null){
            LiveChatMessage liveChatMessage = new LiveChatMessage();

            // The sender_id column fills the id field, the reverse of the mapping in
            // createContentValues.
            int idIndex = liveChatMessageCursor.getColumnIndex("sender_id");
            if(idIndex >= 0){
                liveChatMessage.setId(liveChatMessageCursor.getString(idIndex));
            }

            int includeCoinsIndex = liveChatMessageCursor.getColumnIndex("message");
            if(includeCoinsIndex >= 0){
                liveChatMessage.setMessage(liveChatMessageCursor.getString(includeCoinsIndex));
            }

            int statusIndex = liveChatMessageCursor.getColumnIndex("status");
            if(statusIndex >= 0){
                liveChatMessage.setStatus(liveChatMessageCursor.getString(statusIndex));
            }

            int directionIndex = liveChatMessageCursor.getColumnIndex("direction");
            if(directionIndex >= 0){
                liveChatMessage.setDirection(liveChatMessageCursor.getString(directionIndex));
            }

            int threadIndex = liveChatMessageCursor.getColumnIndex("thread");
            if(threadIndex >= 0){
                liveChatMessage.setThreadId(liveChatMessageCursor.getString(threadIndex));
            }
            int dateIndex = liveChatMessageCursor.getColumnIndex("date");
            if (dateIndex >= 0) {
                liveChatMessage.setTimeStamp(liveChatMessageCursor.getLong(dateIndex));
            }
            return liveChatMessage;
        }
        return null;
    }


    /**
     * Android uses CREATOR to rebuild instances from a Parcel; it hands each Parcel to the private
     * constructor that reads the fields back.
     */
    public static final Creator<LiveChatMessage> CREATOR = new Creator<LiveChatMessage>() {
        @Override
		public LiveChatMessage createFromParcel(Parcel source) {
			return new LiveChatMessage(source);
		}

		@Override
		public LiveChatMessage[] newArray(int size) {
			return new LiveChatMessage[size];
		}
	};

    public LiveChatMessage() {
    }

    @Override
    public boolean equals(Object o) {
        // Equality looks only at the message text, lowercased, so two messages with different ids
        // but texts "Hi" and "hi" are equal.
        if(o != null && o instanceof LiveChatMessage){
            LiveChatMessage liveChatMessageOther = (LiveChatMessage) o;
            return this.getMessage().toLowerCase().equals(liveChatMessageOther.getMessage().toLowerCase());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getMessage().hashCode();
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: id, message, status,
     * direction, threadId, then timeStamp. Changing the order in one method without the other
     * would put values into the wrong fields.
     */
    private LiveChatMessage(Parcel parcel) {
        this.id = parcel.readString();
        this.message = parcel.readString();
        this.status = parcel.readString();
        this.direction = parcel.readString();
        this.threadId = parcel.readString();
        this.timeStamp = parcel.readLong();
    }

    public String getDirection() {
        return direction;
    }

    /**
     * Only a direction equal to USER_TO_SYSTEM, ignoring case, maps to that constant; any other
     * text, including null, gives SYSTEM_TO_USER.
     */
    public DIRECTION getDirectionAsEnum() {
        if (DIRECTION.USER_TO_SYSTEM.name().equalsIgnoreCase(direction)) {
            return DIRECTION.USER_TO_SYSTEM;
        }
        return DIRECTION.SYSTEM_TO_USER;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getTempId() {
        return temp_id;
    }

    /**
     * PENDING and SENT pass through unchanged, while a null temp_status falls through to FAILED.
     */
    public TEMP_STATUS getTempStatusAsEnum() {
        return (temp_status == TEMP_STATUS.PENDING) ? TEMP_STATUS.PENDING : (temp_status == TEMP_STATUS.SENT) ? TEMP_STATUS.SENT : TEMP_STATUS.FAILED;
    }

    public TEMP_STATUS getTemp_status() {
        return temp_status;
    }

    public String getThreadId() {
        return threadId;
    }

    public long getTimeStampAsMillies() {
        return timeStamp;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMessage(String messageToDisplay) {
        this.message = messageToDisplay;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTempId(String temp_id) {
        this.temp_id = temp_id;
    }

    public void setTemp_status(TEMP_STATUS temp_status) {
        this.temp_status = temp_status;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setTimeStamp(long timeStampInMillies) {
        this.timeStamp = timeStampInMillies;
    }

    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.message);
		dest.writeString(this.status);
		dest.writeString(this.direction);
		dest.writeString(this.threadId);
		dest.writeLong(this.timeStamp);
	}

    public enum STATUS{
        ACTIVE,
        READ,
        DELETED
    }

    public enum DIRECTION{
        USER_TO_SYSTEM,
        SYSTEM_TO_USER
    }

    @Override
    public int compareTo(LiveChatMessage o) {
        // Sorts by date in ascending order, so an unset date of -1 comes before any real one;
        // Long.compare gives the sign without subtracting the two longs.
        return Long.compare(this.getTimeStampAsMillies(), o.getTimeStampAsMillies());
    }

    public enum TEMP_STATUS{
        PENDING,
        SENT,
        FAILED
    }

    /**
     * Sets every field that is persisted or parcelled; temp_id and temp_status stay null.
     */
    public LiveChatMessage(String id, String message, String status, String direction, String threadId, long timeStamp){
        this.id = id;
        this.message = message;
        this.status = status;
        this.direction = direction;
        this.threadId = threadId;
        this.timeStamp = timeStamp;
    }
}
