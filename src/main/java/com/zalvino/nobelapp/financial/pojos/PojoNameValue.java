/*
 * Holds a labelled value with an optional sort index and an optional list of DynamicField
 * sub-fields, built in code through its constructors or by Gson, and passed as a Parcelable. An
 * index of -1 marks no index; the two-argument constructor delegates with -1. Parts are the only
 * member that can be replaced after construction, through setParts.
 */
package com.zalvino.nobelapp.financial.pojos;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A name/value pair: an option of a dynamic field (with its sort index and optional sub-fields),
 * a fee type or any other labelled value shown in a picker.
 */
public class PojoNameValue implements Parcelable {

    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;
    @SerializedName("index")
    private int index = -1;
    @SerializedName("parts")
    private List<DynamicField> parts;

    public PojoNameValue(String name, String value) {
        this(name, value, -1);
    }

    public PojoNameValue(String name, String value, int index) {
        this.name = name;
        this.value = value;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public List<DynamicField> getParts() {
        return parts;
    }

    public String getValue() {
        return value;
    }

    public void setParts(List<DynamicField> parts) {
        this.parts = parts;
    }

    @Override
    public String toString() {
        // Parts are left out of the text, so two values that differ only in their sub-fields print
        // the same.
        return "name: " + name + " | value: " + value + " | index: " + index;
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
        dest.writeInt(index);
        // writeTypedList accepts a null parts list, and the constructor's createTypedArrayList
        // then returns null, so null survives a round trip. Otherwise each DynamicField is written
        // through its own writeToParcel.
        dest.writeTypedList(parts);
    }

    protected PojoNameValue(Parcel in) {
        name = in.readString();
        value = in.readString();
        index = in.readInt();
        ArrayList<DynamicField> list = in.createTypedArrayList(DynamicField.CREATOR);
        parts = list;
    }

    public static final Creator<PojoNameValue> CREATOR = new Creator<PojoNameValue>() {
        @Override
        public PojoNameValue createFromParcel(Parcel in) {
            return new PojoNameValue(in);
        }

        @Override
        public PojoNameValue[] newArray(int size) {
            return new PojoNameValue[size];
        }
    };
}
