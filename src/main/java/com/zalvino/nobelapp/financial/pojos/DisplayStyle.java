/*
 * Carries a display index and a group name read from JSON, readable only through getters since the
 * class has no setters, and passes between components as a Parcelable.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DisplayStyle implements Parcelable {
    @SerializedName("index")
    private int index;

    @SerializedName("group")
    private String group;

    public DisplayStyle() { }

    public String getGroup() { return group; }

    public int getIndex() { return index; }

    @Override
    public String toString() { return ("{ index: " + index + " | group: " + group + " }"); }

    /*
    ==============================================
    Parcelable implementation.
    ==============================================
    */

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes index and then group; the protected constructor reads them in that order, so the
        // two must change together.
        dest.writeInt(index);
        dest.writeString(group);
    }

    /**
     * Because it is protected rather than private, subclasses can also call this constructor, and
     * it is bound by the same field order.
     */
    protected DisplayStyle(Parcel in) {
        index = in.readInt();
        group = in.readString();
    }

    public static final Creator<DisplayStyle> CREATOR = new Creator<DisplayStyle>() {
        @Override
        public DisplayStyle createFromParcel(Parcel in) { return new DisplayStyle(in); }

        @Override
        public DisplayStyle[] newArray(int size) { return new DisplayStyle[size]; }
    };
}
