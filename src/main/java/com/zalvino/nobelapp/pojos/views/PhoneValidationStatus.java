/*
 * Tracks phone validation attempts: the request type to use next (SMS, IVR or NONE), the last
 * number used and per-type attempt counts. incrementAttempt moves from SMS to IVR after two SMS
 * attempts and from IVR to NONE after two IVR attempts. The object travels through an Android
 * Parcel, and Gson maps the names "0", "1" and "2" onto the enum constants.
 */
package com.zalvino.nobelapp.pojos.views;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PhoneValidationStatus implements Parcelable {
    public static final String TAG = PhoneValidationStatus.class.getSimpleName();

    @SuppressWarnings("unused")
    public enum PhoneValidationType {
        @SerializedName("0") SMS(0),
        @SerializedName("1") IVR(1),
        @SerializedName("2") NONE(2);

        /**
         * For each constant the value equals both its ordinal and its serialized name.
         */
        private final int value;

        PhoneValidationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private PhoneValidationType nextRequestType;
    private String lastNumberUsed;
    private int smsAttempts;
    private int ivrAttempts;

    /**
     * ivrAttempts is not a parameter and starts at 0.
     */
    public PhoneValidationStatus(String lastNumberUsed, PhoneValidationType nextRequestType, int smsAttempts) {
        this.lastNumberUsed = lastNumberUsed;
        this.nextRequestType = nextRequestType;
        this.smsAttempts = smsAttempts;
    }

    /**
     * Always returns 60, independent of any instance state.
     */
    public static int getWaitTimeTillNextRequest() {
        return 60;
    }

    public int getIvrAttempts() {
        return ivrAttempts;
    }

    public String getLastNumberUsed() {
        return lastNumberUsed;
    }

    public PhoneValidationType getNextRequestType() {
        return nextRequestType;
    }

    public int getSmsAttempts() {
        return smsAttempts;
    }

    /**
     * Starting at SMS with 0 attempts: the first call makes smsAttempts 1; the second makes it 2,
     * switches to IVR and resets both counters to 0. Two more calls raise ivrAttempts to 2 and
     * switch to NONE. With NONE or a null type, nothing changes.
     */
    public void incrementAttempt() {
        if (nextRequestType == PhoneValidationType.SMS) {
            smsAttempts++;
            if (smsAttempts >= 2) {
                nextRequestType = PhoneValidationType.IVR;
                smsAttempts = 0;
                ivrAttempts = 0;
            }
        } else if (nextRequestType == PhoneValidationType.IVR) {
            ivrAttempts++;
            if (ivrAttempts >= 2) {
                // ivrAttempts stays at 2 after NONE is reached, since it is not reset here.
                nextRequestType = PhoneValidationType.NONE;
            }
        }
    }

    public void setLastNumberUsed(String lastNumberUsed) {
        this.lastNumberUsed = lastNumberUsed;
    }

    public void setNextRequestType(PhoneValidationType nextRequestType) {
        this.nextRequestType = nextRequestType;
    }

    @Override
    public String toString() {
        // nextRequestType must be non-null here, because name() is called on it.
        return "lastNumberUsed: " + lastNumberUsed + " | nextRequestType: " + nextRequestType.name() + " | smsAttempts: " + smsAttempts + " | ivrAttempts: " + ivrAttempts + " | ";
    }


    // ---- Parcelable ----



    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lastNumberUsed);
        // The enum is stored by ordinal, with -1 for null; the Parcel constructor maps it back, so
        // reordering the constants would change what existing parcels decode to.
        dest.writeInt(nextRequestType == null ? -1 : nextRequestType.ordinal());
        dest.writeInt(smsAttempts);
        dest.writeInt(ivrAttempts);
    }

    /**
     * Reads in exactly the order writeToParcel writes: number string, type ordinal, SMS count, IVR
     * count.
     */
    protected PhoneValidationStatus(Parcel in) {
        lastNumberUsed = in.readString();
        int tmpNextRequestType = in.readInt();
        // E.g. 1 decodes to IVR and -1 back to null.
        nextRequestType = tmpNextRequestType == -1 ? null : PhoneValidationType.values()[tmpNextRequestType];
        smsAttempts = in.readInt();
        ivrAttempts = in.readInt();
    }

    public static final Creator<PhoneValidationStatus> CREATOR = new Creator<PhoneValidationStatus>() {
        @Override
        public PhoneValidationStatus createFromParcel(Parcel in) { return new PhoneValidationStatus(in); }
        @Override
        public PhoneValidationStatus[] newArray(int size) { return new PhoneValidationStatus[size]; }
    };
}
