/*
 * Carries an application update notice, read from JSON by Gson into private fields, and passed
 * between components as a Parcelable. It has only getters, and its one declared constructor is
 * private and reads from a parcel.
 */
package com.zalvino.nobelapp.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Holds application update information.
 */
public final class AppUpdateObj implements Parcelable {

    /**
     * Type of update.
     */
    public static final String TYPE_UPDATE = "UPDATE";

    @SerializedName("id")
    private int id;
    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;
    @SerializedName("isMandatory")
    private boolean isMandatory;

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    /** Private constructor. */
    private AppUpdateObj(final Parcel in) {
        id = in.readInt();
        type = in.readString();
        title = in.readString();
        body = in.readString();
        // Only a byte equal to 1 reads as true; writeToParcel writes 1 or 0, so a round trip keeps
        // the flag.
        isMandatory = (in.readByte() == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Written in the same order the private constructor reads: id, type, title, body, then the
        // flag byte.
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeByte((byte) (isMandatory ? 1 : 0));
    }

    /**
     * This creator is the only caller of the private constructor.
     */
    public static final Creator<AppUpdateObj> CREATOR = new Creator<AppUpdateObj>() {
        @Override
        public AppUpdateObj createFromParcel(final Parcel in) {
            return new AppUpdateObj(in);
        }

        @Override
        public AppUpdateObj[] newArray(final int size) {
            return new AppUpdateObj[size];
        }
    };
}
