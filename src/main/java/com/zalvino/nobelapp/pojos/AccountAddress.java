/*
 * Holds a postal address that Gson fills from JSON and that travels between components as a
 * Parcelable, and builds a one-line text form of it.
 */
package com.zalvino.nobelapp.pojos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * Holds address information.
 */
public class AccountAddress implements Parcelable {
    @SerializedName("addressLine")
    private String addressLine;
    @SerializedName("zipCode")
    private String zipCode;
    @SerializedName("region")
    private String region;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;

    public String getAddressLine() {
        return addressLine;
    }

    public void setAddressLine(final String addressLine) {
        this.addressLine = addressLine;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(final String zipCode) {
        this.zipCode = zipCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(final String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(final String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    /**
     * Joins the non-empty parts in the order address line, city, region, zip code, country, each
     * followed by ", " except the country. If the country is empty the text keeps the last
     * separator: addressLine "1 Main St" and city "Springfield" alone give "1 Main St,
     * Springfield, ". When every part is null or empty the result is "".
     */
    public String getFormattedAddress() {
        final StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(addressLine)) {
            builder.append(addressLine);
            builder.append(", ");
        }

        if (!TextUtils.isEmpty(city)) {
            builder.append(city);
            builder.append(", ");
        }

        if (!TextUtils.isEmpty(region)) {
            builder.append(region);
            builder.append(", ");
        }

        if (!TextUtils.isEmpty(zipCode)) {
            builder.append(zipCode);
            builder.append(", ");
        }

        if (!TextUtils.isEmpty(country)) {
            builder.append(country);
        }

        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The parcel order is addressLine, zipCode, region, city, country, which differs from the
        // field order; the Parcel constructor must read in exactly this order.
        dest.writeString(this.addressLine);
        dest.writeString(this.zipCode);
        dest.writeString(this.region);
        dest.writeString(this.city);
        dest.writeString(this.country);
    }

    /**
     * A no-argument constructor, so callers such as BillingInfo.createAddress can build an address
     * and fill it through the setters.
     */
    public AccountAddress() {
    }

    protected AccountAddress(final Parcel in) {
        this.addressLine = in.readString();
        this.zipCode = in.readString();
        this.region = in.readString();
        this.city = in.readString();
        this.country = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances and arrays; Account reads its nested address
     * through it.
     */
    public static final Parcelable.Creator<AccountAddress> CREATOR = new Parcelable.Creator<AccountAddress>() {
        @Override
        public AccountAddress createFromParcel(final Parcel source) {
            return new AccountAddress(source);
        }

        @Override
        public AccountAddress[] newArray(final int size) {
            return new AccountAddress[size];
        }
    };
}
