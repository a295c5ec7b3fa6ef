/*
 * Holds one bank branch's id, name and IFSC code, filled by Gson from the "id", "name" and "ifsc"
 * keys and passed between Android components as a Parcelable through CREATOR.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A branch of a receiving bank, as listed by the bank branch request ("branchList").
 */
public class BankBranch implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("ifsc")
    private String ifsc;

    /**
     * Gson fills the fields by reflection, so any key missing from the response leaves its field
     * null.
     */
    public BankBranch() {
        // Used for GSON
    }

    public String getId() {
        return id;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "id: " + id + " | name: " + name + " | ifsc: " + ifsc;
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, name, ifsc must match the reads in the Parcel constructor, because a
        // parcel keeps values by position only.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(ifsc);
    }

    protected BankBranch(Parcel in) {
        id = in.readString();
        name = in.readString();
        ifsc = in.readString();
    }

    public static final Creator<BankBranch> CREATOR = new Creator<BankBranch>() {
        @Override
        public BankBranch createFromParcel(Parcel in) {
            return new BankBranch(in);
        }

        @Override
        public BankBranch[] newArray(int size) {
            return new BankBranch[size];
        }
    };
}
