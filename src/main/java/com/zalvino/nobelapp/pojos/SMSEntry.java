/*
 * Pairs a Contact with an SMSMessage so that both travel together in one Parcel, each written as a
 * nested Parcelable.
 */
package com.zalvino.nobelapp.pojos;

import android.os.Parcel;
import android.os.Parcelable;

public class SMSEntry implements Parcelable {

    private Contact contact;
    private SMSMessage sms;


    public static final Creator<SMSEntry> CREATOR = new Creator<SMSEntry>() {
        @Override
		public SMSEntry createFromParcel(Parcel source) {
			return new SMSEntry(source);
		}

		@Override
		public SMSEntry[] newArray(int size) {
			return new SMSEntry[size];
		}
	};

    public SMSEntry() {
        this.contact = null;
        this.sms = null;
    }

	public SMSEntry(Contact contact, SMSMessage sms) {
		this.contact = contact;
		this.sms = sms;
	}

    /**
     * Reads the contact first and the SMS second, matching writeToParcel. Each nested read uses
     * that class's loader so the Parcel can find its CREATOR, and a null field comes back as null.
     */
    private SMSEntry(Parcel parcel) {
		this.contact = parcel.readParcelable(Contact.class.getClassLoader());
		this.sms = parcel.readParcelable(SMSMessage.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

    public Contact getContact() {
        return contact;
    }

    public SMSMessage getSms() {
        return sms;
    }

    public void setContact(Contact contact) {
		this.contact = contact;
	}

    public void setSms(SMSMessage sms) {
        this.sms = sms;
    }

    @Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null contact or sms is written as a null marker, which readParcelable turns back into
		// null.
		dest.writeParcelable(this.contact, 0);
		dest.writeParcelable(this.sms, 0);
	}

}
