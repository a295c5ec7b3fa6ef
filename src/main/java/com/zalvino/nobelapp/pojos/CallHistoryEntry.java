/*
 * Represents one row of the call history list, built by one of two constructors: either calls to a
 * number with their count and receipt, or a billed entry with a duration and cost. As a
 * ContactListItem it supplies the section title for its day by comparing its stored day stamp, in
 * seconds, with today's stamp from CallHistoryManager. Two entries are equal when their phone
 * numbers match, and entries travel between components as a Parcelable.
 */
package com.zalvino.nobelapp.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.interfaces.ContactListItem;
import com.zalvino.nobelapp.managers.CallHistoryManager;
import com.zalvino.nobelapp.util.DisplayUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Contains the information about the call history.
 */
public class CallHistoryEntry implements Parcelable, ContactListItem, Comparable<CallHistoryEntry> {
    private String receiptId;
    private String phoneNumber;
    private long date;
    private int timesCalled;
    private String duration;
    private String cost;
    /**
     * A day value in seconds: getHeaderTitle treats 86400 as one day and multiplies the stamp by
     * 1000 to get milliseconds.
     */
    private int dayStamp;

    /**
     * Returns the rate cost.
     * @return String
     */
    public String getCost() {
        return cost;
    }

    /**
     * Returns the date.
     * @return long
     */
    public long getDate() {
        return date;
    }

    /**
     * Returns the day stamp.
     * @return int
     */
    public int getDayStamp() {
        return dayStamp;
    }

    /**
     * Returns the duration.
     * @return String
     */
    public String getDuration() {
        return duration;
    }

    @Override
    public String getHeaderTitle(final String permission) {
        // current time is required for determining the time stamp of today
        final long now = System.currentTimeMillis();

        final int timeStamp = getDayStamp();
        // Today's stamp comes from the same CallHistoryManager.toDayStamp conversion, so equal
        // stamps mean the same day.
        final int todayTimeStamp = CallHistoryManager.toDayStamp(now);

        if (todayTimeStamp == timeStamp) { // check "today"
            return NobelAppApplication.getInstance().getString(R.string.today);
        } else if (todayTimeStamp - 86400 == timeStamp) { // check "yesterday"
            return NobelAppApplication.getInstance().getString(R.string.yesterday);
        }

        final Calendar calendar = Calendar.getInstance();
        // Multiplying by 1000L makes the product a long. In int arithmetic, a stamp such as
        // 1,700,000,000 times 1000 would pass the int maximum of 2,147,483,647 and wrap.
        calendar.setTimeInMillis(timeStamp * 1000L);
        final Date date = calendar.getTime();
        return DisplayUtil.formatRelativeDate(date, true);
    }

    @Override
    public boolean isHeader() {
        // A history entry is never a section header row.
        return false;
    }

    /**
     * Returns the phone number.
     * @return String
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Returns the receipt id.
     * @return String
     */
    public String getReceiptId() {
        return receiptId;
    }

    /**
     * Returns the times calls.
     * @return int
     */
    public int getTimesCalled() {
        return timesCalled;
    }

    /**
     * Increments the times calls.
     */
    public void incTimesCalled() {
        // The count is written to the parcel, so it survives passing the entry between components.
        timesCalled++;
    }

    /**
     * Sets the date.
     * @param date long
     */
    public void setDate(final long date) {
        this.date = date;
    }

    /**
     * Sets the phone number.
     * @param phoneNumber String
     */
    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Written in the order receiptId, phoneNumber, date, dayStamp, timesCalled, duration,
        // cost; the Parcel constructor reads in the same order.
        dest.writeString(this.receiptId);
        dest.writeString(this.phoneNumber);
        dest.writeLong(this.date);
        dest.writeInt(this.dayStamp);
        dest.writeInt(this.timesCalled);
        dest.writeString(this.duration);
        dest.writeString(this.cost);
    }

    /**
     * For repeated calls to one number; duration and cost stay null.
     */
    public CallHistoryEntry(final String receiptId, final String phoneNumber, final long date,
                            final int dayStamp, final int timesCalled) {
        this.receiptId = receiptId;
        this.phoneNumber = phoneNumber;
        this.date = date;
        this.dayStamp = dayStamp;
        this.timesCalled = timesCalled;
    }

    /**
     * For billed entries; receiptId and phoneNumber stay null and timesCalled stays 0.
     */
    public CallHistoryEntry(final long date, final String duration, final int dayStamp, final String cost) {
        this.date = date;
        this.dayStamp = dayStamp;
        this.duration = duration;
        this.cost = cost;
    }

    private CallHistoryEntry(final Parcel in) {
        this.receiptId = in.readString();
        this.phoneNumber = in.readString();
        this.date = in.readLong();
        this.dayStamp = in.readInt();
        this.timesCalled = in.readInt();
        this.duration = in.readString();
        this.cost = in.readString();
    }

    @Override
    public int compareTo(final CallHistoryEntry callHistoryEntry) {
        return 0;
    }

    public static final Parcelable.Creator<CallHistoryEntry> CREATOR = new Parcelable.Creator<CallHistoryEntry>() {

        @Override
        public CallHistoryEntry createFromParcel(final Parcel source) {
            return new CallHistoryEntry(source);
        }

        @Override
        public CallHistoryEntry[] newArray(final int size) {
            return new CallHistoryEntry[size];
        }
    };

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CallHistoryEntry)) {
            return false;
        }

        // Only the phone number is compared, using the null-safe TextUtils.equals. Two entries
        // with null numbers, such as those built by the duration-and-cost constructor, are
        // therefore equal.
        return TextUtils.equals(((CallHistoryEntry) obj).getPhoneNumber(), getPhoneNumber());
    }
}
