/*
 * Describes a selectable region by name, short name, partition and whether a country must also be
 * chosen. Gson reads it from JSON, and it is passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, and CREATOR connects
 * the two.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Region implements Parcelable{

    @SerializedName("name")
    private String name;

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("partition")
    private String partition;

    @SerializedName("needCountrySelection")
    private boolean needCountrySelection;

    public Region(String name, String shortName, String partition, boolean needCountrySelection) {
        this.name = name;
        this.shortName = shortName;
        this.partition = partition;
        this.needCountrySelection = needCountrySelection;
    }

    public String getName() {
        return name;
    }

    public String getPartition() {
        return partition;
    }

    public String getShortName() {
        return shortName;
    }

    /**
     * Exposes the needCountrySelection JSON flag under a different accessor name.
     */
    public boolean hasCountrySelection() {
        return needCountrySelection;
    }

    public static final Parcelable.Creator<Region> CREATOR =
            new Creator<Region>() {

                @Override
                public Region createFromParcel(Parcel in) {
                    return new Region(in);
                }

                @Override
                public Region[] newArray(int size) {
                    return new Region[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeString(this.shortName);
        parcel.writeString(this.partition);
        // The flag goes out as a single byte, 1 for true and 0 for false, which matches the
        // readByte check in the Parcel constructor.
        parcel.writeByte((byte) (this.needCountrySelection ? 1 : 0));
    }

    protected Region(Parcel parcel) {
        this.name = parcel.readString();
        this.shortName = parcel.readString();
        this.partition = parcel.readString();
        // Only a byte of exactly 1 restores true, so the 0 written for false reads back as false.
        this.needCountrySelection = parcel.readByte() == 1;
    }
}
