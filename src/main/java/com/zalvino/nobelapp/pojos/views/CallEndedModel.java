/*
 * Holds a call's duration in milliseconds, a contact and a number to call, observable by listeners
 * and transferable through an Android Parcel. Each setter stores its value and notifies only when
 * its optional trailing flag is true.
 */
package com.zalvino.nobelapp.pojos.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

public class CallEndedModel extends SimpleObservable<CallEndedModel> implements Parcelable {
    public static final int DURATION_UPDATED = 1;
    public static final int CONTACT_UPDATED = 2;

    private long durationMillis;
    private Contact contact;
    private String numberToCall;

    public CallEndedModel() {}


    public Contact getContact() {
        return contact;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public String getNumberToCall() {
        return numberToCall;
    }

    /**
     * The flag is optional: omitting it or passing false updates silently, and only the first
     * element is read.
     */
    public void setContact(Contact contact, boolean... notifyListeners) {
        this.contact = contact;
        if (notifyListeners.length > 0 && notifyListeners[0]) { notifyObservers(CONTACT_UPDATED); }
    }

    public void setDurationMillis(long durationMillis, boolean... notifyListeners) {
        this.durationMillis = durationMillis;
        if (notifyListeners.length > 0 && notifyListeners[0]) { notifyObservers(DURATION_UPDATED); }
    }

    public void setNumberToCall(String numberToCall, boolean... notifyListeners) {
        this.numberToCall = numberToCall;
        // Reports CONTACT_UPDATED like setContact, so listeners cannot tell from the code which of
        // the two changed.
        if (notifyListeners.length > 0 && notifyListeners[0]) { notifyObservers(CONTACT_UPDATED); }
    }


    // ---- Parcelable ----



    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int pFlags) {
        // Write order must match the Parcel constructor's read order exactly: long, then
        // Parcelable, then string.
        dest.writeLong(durationMillis);
        dest.writeParcelable(contact, pFlags);
        dest.writeString(numberToCall);
    }

    /**
     * A restored instance starts with no listeners, because the listener list is not written to
     * the parcel.
     */
    protected CallEndedModel(Parcel in) {
        durationMillis = in.readLong();
        // Contact's class loader is needed so the nested Parcelable can be recreated.
        contact = in.readParcelable(Contact.class.getClassLoader());
        numberToCall = in.readString();
    }

    public static final Creator<CallEndedModel> CREATOR = new Creator<CallEndedModel>() {
        @Override
        public CallEndedModel createFromParcel(Parcel in) {
            return new CallEndedModel(in);
        }

        @Override
        public CallEndedModel[] newArray(int size) {
            return new CallEndedModel[size];
        }
    };
}
