/*
 * Holds a fee reservation's id and the time its validity ends, read by Gson and passed on as a
 * Parcelable. isExpired compares that end time with the device clock.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * FeeReservation holds information about the reservation of a fee.
 */
public class FeeReservation implements Parcelable {

    public static final Parcelable.Creator<FeeReservation> CREATOR =
            new Parcelable.Creator<FeeReservation>() {
                @Override
                public FeeReservation createFromParcel(final Parcel source) {
                    return new FeeReservation(source);
                }

                @Override
                public FeeReservation[] newArray(final int size) {
                    return new FeeReservation[size];
                }
            };

    @SerializedName("id")
    private int id;

    /**
     * Time in milliseconds
     */
    @SerializedName("validUntil")
    private long validUntil;

    public FeeReservation(final int id, final long validUntil) {
        this.id = id;
        this.validUntil = validUntil;
    }

    /**
     * @return true if the current time has reached the end of the validity
     */
    public boolean isExpired() {
        // Equality already counts as expired. For example, with validUntil 1000, a clock reading
        // of 1000 returns true and 999 returns false.
        return System.currentTimeMillis() >= validUntil;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "id: " + id + " | validUntil: " + validUntil;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The id is written before the end time, and the Parcel constructor must read them in that
        // same order.
        dest.writeInt(this.id);
        dest.writeLong(this.validUntil);
    }

    protected FeeReservation(final Parcel in) {
        this.id = in.readInt();
        this.validUntil = in.readLong();
    }
}
