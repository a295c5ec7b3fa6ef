/*
 * Holds one SMS request and converts it between Gson JSON, database rows through
 * createContentValues and createFromCursor, and Parcels through writeToParcel and the private
 * constructor behind CREATOR. The message text uses the JSON key text but the database column
 * message, and the id is stored in the sender_id column. Unset strings are null and an unset
 * request date is -1, and the database map leaves both out. Messages order by request date and
 * count as equal when their text matches ignoring case, with hashCode kept consistent with that
 * rule.
 */
package com.zalvino.nobelapp.pojos;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zalvino.nobelapp.util.AppUtils;

public class SMSMessage implements Parcelable, Comparable<SMSMessage> {

    @SerializedName("id")
    private String id = null;

    @SerializedName("text")
    private String message = null;

    @SerializedName("status")
    private String status = null;

    /**
     * -1 means no request date, and createContentValues skips the column in that case.
     */
    @SerializedName("request_date")
    private long requestDate = -1;

    @SerializedName("destination")
	private String destination = null;

    //Returns a map of values so they are prepared to be written into the DB. CAUTION: Only returns the values set in this object (i.e., not null).
    public static ContentValues createContentValues(SMSMessage smsMessage){
        // A null argument gives null rather than an empty map. Example: id "7", status "SENT" and
        // request date -1 produce a map with only sender_id and status.
        if(smsMessage == null) return null;
        ContentValues map = new ContentValues();
        if(!AppUtils.isBlank(smsMessage.getId())){
            map.put("sender_id",smsMessage.getId());
        }
        if(!AppUtils.isBlank(smsMessage.getMessageToDisplay())){
            map.put("message",smsMessage.getMessageToDisplay());
        }
        if(!AppUtils.isBlank(smsMessage.getStatus())){
            map.put("status",smsMessage.getStatus());
        }
        if(smsMessage.getRequestDate() != -1){
            map.put("request_date",smsMessage.getRequestDate());
        }
        if(!AppUtils.isBlank(smsMessage.getDestination())){
            map.put("destination",smsMessage.getDestination());
        }

        return map;
    }

    /**
     * Returns null for a null cursor; otherwise it reads the cursor's current row. A column absent
     * from the projection has a negative index and leaves its field at null or -1.
     */
    public static SMSMessage createFromCursor(Cursor smsMessageCursor){
        if(smsMessageCursor != null){
            SMSMessage smsMessage = new SMSMessage();

            int idIndex = smsMessageCursor.getColumnIndex("sender_id");
            if(idIndex >= 0){
                smsMessage.setId(smsMessageCursor.getString(idIndex));
            }

            int includeCoinsIndex = smsMessageCursor.getColumnIndex("message");
            if(includeCoinsIndex >= 0){
                smsMessage.setMessageToDisplay(smsMessageCursor.getString(includeCoinsIndex));
            }

            int statusIndex = smsMessageCursor.getColumnIndex("status");
            if(statusIndex >= 0){
                smsMessage.setStatus(smsMessageCursor.getString(statusIndex));
            }

            int requestDateIndex = smsMessageCursor.getColumnIndex("request_date");
            if(requestDateIndex >= 0){
                smsMessage.setRequestDate(smsMessageCursor.getLong(requestDateIndex));
            }

            int destinationIndex = smsMessageCursor.getColumnIndex("destination");
            if(destinationIndex >= 0){
                smsMessage.setDestination(smsMessageCursor.getString(destinationIndex));
            }

            return smsMessage;
        }
        return null;
    }

    public static final Creator<SMSMessage> CREATOR = new Creator<SMSMessage>() {
        @Override
		public SMSMessage createFromParcel(Parcel source) {
			return new SMSMessage(source);
		}

		@Override
		public SMSMessage[] newArray(int size) {
			return new SMSMessage[size];
		}
	};

	public SMSMessage(){
	}

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so a null argument returns false. Two null texts are
        // equal, exactly one null text is unequal, and otherwise the lowercased texts are
        // compared.
        if(o instanceof SMSMessage){
            SMSMessage smsMessageOther = (SMSMessage) o;
            String mine = this.getMessageToDisplay();
            String other = smsMessageOther.getMessageToDisplay();
            if(mine == null || other == null) return mine == other;
            return mine.toLowerCase().equals(other.toLowerCase());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the lowercased text, so "Hi" and "hi", which equals treats as equal, share one
        // hash code; null text hashes to 0.
        return getMessageToDisplay() == null ? 0 : getMessageToDisplay().toLowerCase().hashCode();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: id, message, status, request
     * date, destination.
     */
    private SMSMessage(Parcel parcel) {
        this.id = parcel.readString();
        this.message = parcel.readString();
        this.status = parcel.readString();
        this.requestDate = parcel.readLong();
        this.destination = parcel.readString();
    }

    public String getDestination() {
		return destination;
	}

    public String getId() {
        return id;
    }

    public String getMessageToDisplay() {
        return message;
    }

    public long getRequestDate(){
        return requestDate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Compares ignoring case, so "sent" gives SENT, while any status other than pending or sent,
     * for example "error", maps to FAILED.
     */
    public STATUS getStatusAsEnum() {
        return (status.equalsIgnoreCase(STATUS.PENDING.name())) ? STATUS.PENDING
                        : (status.equalsIgnoreCase(STATUS.SENT.name())) ? STATUS.SENT
                                : STATUS.FAILED;
    }

    public void setDestination(String destination) {
		this.destination = destination;
	}

    public void setId(String id) {
        this.id = id;
    }

    public void setMessageToDisplay(String messageToDisplay) {
        this.message = messageToDisplay;
    }

    public void setRequestDate(long requestDate) {
        this.requestDate = requestDate;
    }

    public void setStatus(String status) {
        this.status = status;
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
		dest.writeLong(this.requestDate);
		dest.writeString(this.destination);
	}


    public enum STATUS{
        PENDING,
        SENT,
        FAILED
    }

    @Override
    public int compareTo(SMSMessage o) {
        // Sorts by request date in ascending order, so a message with the unset date -1 sorts
        // first.
        return Long.compare(this.getRequestDate(), o.getRequestDate());
    }

    public SMSMessage(String id, String message, String status, long requestDate, String destination){
        this.id = id;
        this.message = message;
        this.status = status;
        this.requestDate = requestDate;
        this.destination = destination;
    }
}
