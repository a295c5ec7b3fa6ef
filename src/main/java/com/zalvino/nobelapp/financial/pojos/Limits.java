/*
 * Holds a transfer's minimum and maximum amounts for the sending side and the receiving side, read
 * by Gson from the four amount keys and passed between components as a Parcelable.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The minimum and maximum amounts of a transfer, on the sending and on the receiving side.
 */
public class Limits implements Parcelable {

    /**
     * Gson leaves any key missing from the response at 0.0, so a zero maximum can mean the key was
     * absent.
     */
    @SerializedName("minAmountFrom")
    private double minAmountFrom;
    @SerializedName("maxAmountFrom")
    private double maxAmountFrom;
    @SerializedName("minAmountTo")
    private double minAmountTo;
    @SerializedName("maxAmountTo")
    private double maxAmountTo;

    public Limits() {
        // Used for GSON
    }

    /**
     * The getters return the raw values; nothing here keeps a minimum below its maximum.
     */
    public double getMaxAmountFrom() {
        return maxAmountFrom;
    }

    public double getMaxAmountTo() {
        return maxAmountTo;
    }

    public double getMinAmountFrom() {
        return minAmountFrom;
    }

    public double getMinAmountTo() {
        return minAmountTo;
    }

    @Override
    public String toString() {
        return "minAmountFrom: " + minAmountFrom + " | maxAmountFrom: " + maxAmountFrom +
                " | minAmountTo: " + minAmountTo + " | maxAmountTo: " + maxAmountTo;
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order minFrom, maxFrom, minTo, maxTo must match the reads in the Parcel
        // constructor, since a parcel stores values by position only.
        dest.writeDouble(minAmountFrom);
        dest.writeDouble(maxAmountFrom);
        dest.writeDouble(minAmountTo);
        dest.writeDouble(maxAmountTo);
    }

    protected Limits(Parcel in) {
        minAmountFrom = in.readDouble();
        maxAmountFrom = in.readDouble();
        minAmountTo = in.readDouble();
        maxAmountTo = in.readDouble();
    }

    public static final Creator<Limits> CREATOR = new Creator<Limits>() {
        @Override
        public Limits createFromParcel(Parcel in) {
            return new Limits(in);
        }

        @Override
        public Limits[] newArray(int size) {
            return new Limits[size];
        }
    };
}
