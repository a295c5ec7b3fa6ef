/*
 * Holds one name/value pair, filled by Gson or from a parcel and written as two strings, name then
 * value. The Parcel constructor reads them back in that same order.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A name/value parameter of a Truevo (3-D Secure) request.
 */
public class Parameter implements Parcelable {

    /**
     * Fields are public, so callers may set them directly. No getter or setter stands between them
     * and the parcel.
     */
    @SerializedName("name")
    public String name;
    @SerializedName("value")
    public String value;

    public Parameter() {
        // Used for GSON
    }

    // Parcelable implementation

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    protected Parameter(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
        @Override
        public Parameter createFromParcel(Parcel in) {
            return new Parameter(in);
        }

        @Override
        public Parameter[] newArray(int size) {
            return new Parameter[size];
        }
    };
}
