/*
 * Carries the server's answer on whether the transfer service is licensed, plus a title and
 * message for when it is not, and moves it between components as a Parcelable. Only getters are
 * exposed, so the values come either from Gson or from a parcel.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Tells whether money transfer is licensed for the user's region, with the title and message to show when it is not.
 */
public class NoLicenseError implements Parcelable {

    // a missing flag means the service is available
    @SerializedName("licenseAvailable")
    private boolean licenseAvailable = true;
    @SerializedName("licenseTitle")
    private String licenseTitle;
    @SerializedName("licenseMessage")
    private String licenseMessage;

    /**
     * Gson calls this no-arg constructor, so the field initializer runs first and licenseAvailable
     * stays true unless the JSON sets it.
     */
    public NoLicenseError() {
        // Used for GSON
    }

    public String getLicenseMessage() {
        return licenseMessage;
    }

    public String getLicenseTitle() {
        return licenseTitle;
    }

    public boolean isLicenseAvailable() {
        return licenseAvailable;
    }

    @Override
    public String toString() {
        return "licenseAvailable: " + licenseAvailable + " | licenseTitle: " + licenseTitle +
                " | licenseMessage: " + licenseMessage;
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes out as a single byte, 1 for true and 0 for false. The constructor turns
        // any non-zero byte back into true, so the value survives a round trip.
        dest.writeByte((byte) (licenseAvailable ? 1 : 0));
        dest.writeString(licenseTitle);
        dest.writeString(licenseMessage);
    }

    protected NoLicenseError(Parcel in) {
        licenseAvailable = in.readByte() != 0;
        licenseTitle = in.readString();
        licenseMessage = in.readString();
    }

    public static final Creator<NoLicenseError> CREATOR = new Creator<NoLicenseError>() {
        @Override
        public NoLicenseError createFromParcel(Parcel in) {
            return new NoLicenseError(in);
        }

        @Override
        public NoLicenseError[] newArray(int size) {
            return new NoLicenseError[size];
        }
    };
}
