/*
 * Holds one mobile money option, read from JSON by Gson and passed between Android components as a
 * Parcelable. Only the phone number can change after creation. writeToParcel and the Parcel
 * constructor must keep the same field order (id, then name, then phoneNumber), or a read yields
 * shifted values.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A mobile money operator the receiver can be paid through, with the receiver's phone number on it.
 */
public class MobileMoney implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("phoneNumber")
    private String phoneNumber;

    public MobileMoney() {
        // Used for GSON
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Replaces the number; later parcels and toString then carry the new value.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        return "id: " + id + " | name: " + name + " | phoneNumber: " + phoneNumber;
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phoneNumber);
    }

    /**
     * Reads in exactly the order writeToParcel wrote: the int first, then the two strings.
     */
    protected MobileMoney(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phoneNumber = in.readString();
    }

    public static final Creator<MobileMoney> CREATOR = new Creator<MobileMoney>() {
        @Override
        public MobileMoney createFromParcel(Parcel in) {
            return new MobileMoney(in);
        }

        @Override
        public MobileMoney[] newArray(int size) {
            return new MobileMoney[size];
        }
    };
}
